/*
 * Lets an order parsed by Gson travel between screens as a Parcelable. writeToParcel writes the
 * twenty-four strings and then the four typed lists, and the protected constructor reads them back
 * in the same sequence, so that sequence is the parcel format. Each list is rebuilt through its
 * element type's CREATOR, with the nested MDMedia supplying the one for media. Only status and
 * not_present have setters.
 */
package com.obdetro.tempraturesensor.models.units;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdetro.tempraturesensor.models.MDImages;
import com.obdetro.tempraturesensor.models.MDProduct;
import com.obdetro.tempraturesensor.models.MDUnits;

import java.util.ArrayList;

/**
 * Parcelable order. Gson fills it from the server's order JSON, whose keys are the field names
 * below. Every scalar is kept as a string (not_present is "0" or "1"); products, images, media and
 * units are lists, and a list missing from the JSON stays null.
 */
public class MDOrders implements Parcelable {

    /**
     * Gson matches every field by its exact name, including decription, so renaming a field stops
     * its key from being read.
     */
    String id;
    /**
     * status has a setter, so on a copy a screen has changed it may differ from the server's
     * value.
     */
    String status;
    String lat;
    String lng;
    String ref_no;
    String order_value;
    String customer_name;
    String customer_mobile;
    String customer_email;
    String customer_postcode;
    String customer_address_line_1;
    String customer_address_line_2;
    String customer_city;
    String customer_town;
    String customer_county;
    String customer_country;
    String decription;
    String comment;
    String print_name;
    String not_present;
    String delivery_date;
    String delivery_time;
    String complete_datetime;
    String driver_id;
    /**
     * Each list holds Parcelable elements whose CREATOR the constructor needs to rebuild it.
     */
    ArrayList<MDProduct> products;
    ArrayList<MDImages> images;
    ArrayList<MDMedia> media;
    /**
     * MDUnits must be Parcelable with a CREATOR, which the constructor uses.
     */
    ArrayList<MDUnits> units;

    /**
     * Gson creates orders through this constructor before setting fields.
     */
    public MDOrders() {
    }

    /**
     * Reads the twenty-four strings, then the four lists, in the order writeToParcel writes them.
     * Any change must be made in both methods.
     */
    protected MDOrders(Parcel in) {
        // Each read consumes the next value, so a missing or extra read shifts every later field.
        this.id = in.readString();
        this.status = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
        this.ref_no = in.readString();
        this.order_value = in.readString();
        this.customer_name = in.readString();
        this.customer_mobile = in.readString();
        this.customer_email = in.readString();
        this.customer_postcode = in.readString();
        this.customer_address_line_1 = in.readString();
        this.customer_address_line_2 = in.readString();
        this.customer_city = in.readString();
        this.customer_town = in.readString();
        this.customer_county = in.readString();
        this.customer_country = in.readString();
        this.decription = in.readString();
        this.comment = in.readString();
        this.print_name = in.readString();
        this.not_present = in.readString();
        this.delivery_date = in.readString();
        this.delivery_time = in.readString();
        this.complete_datetime = in.readString();
        this.driver_id = in.readString();
        // A list written as null reads back as null.
        this.products = in.createTypedArrayList(MDProduct.CREATOR);
        this.images = in.createTypedArrayList(MDImages.CREATOR);
        this.media = in.createTypedArrayList(MDMedia.CREATOR);
        this.units = in.createTypedArrayList(MDUnits.CREATOR);
    }

    /**
     * 0 means no file descriptors are declared.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: strings first, then the typed lists.
        dest.writeString(this.id);
        dest.writeString(this.status);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeString(this.ref_no);
        dest.writeString(this.order_value);
        dest.writeString(this.customer_name);
        dest.writeString(this.customer_mobile);
        dest.writeString(this.customer_email);
        dest.writeString(this.customer_postcode);
        dest.writeString(this.customer_address_line_1);
        dest.writeString(this.customer_address_line_2);
        dest.writeString(this.customer_city);
        dest.writeString(this.customer_town);
        dest.writeString(this.customer_county);
        dest.writeString(this.customer_country);
        dest.writeString(this.decription);
        dest.writeString(this.comment);
        dest.writeString(this.print_name);
        dest.writeString(this.not_present);
        dest.writeString(this.delivery_date);
        dest.writeString(this.delivery_time);
        dest.writeString(this.complete_datetime);
        dest.writeString(this.driver_id);
        // writeTypedList writes the size, or -1 for a null list, then each element behind a null
        // marker through its own writeToParcel. createTypedArrayList reads the same shape, so e.g.
        // two products become the count 2 followed by each product's marker and six strings.
        dest.writeTypedList(this.products);
        dest.writeTypedList(this.images);
        dest.writeTypedList(this.media);
        dest.writeTypedList(this.units);
    }

    /**
     * id has no setter, so it stays as parsed or unparcelled.
     */
    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    /**
     * One of only two setters. The change reaches another screen only in a parcel written after
     * it.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getRef_no() {
        return ref_no;
    }

    public String getOrder_value() {
        return order_value;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_mobile() {
        return customer_mobile;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public String getCustomer_postcode() {
        return customer_postcode;
    }

    public String getCustomer_address_line_1() {
        return customer_address_line_1;
    }

    public String getCustomer_address_line_2() {
        return customer_address_line_2;
    }

    public String getCustomer_city() {
        return customer_city;
    }

    public String getCustomer_town() {
        return customer_town;
    }

    public String getCustomer_county() {
        return customer_county;
    }

    public String getCustomer_country() {
        return customer_country;
    }

    public String getDecription() {
        return decription;
    }

    public String getComment() {
        return comment;
    }

    public String getPrint_name() {
        return print_name;
    }

    public String getNot_present() {
        return not_present;
    }

    /**
     * Expects "0" or "1" as text, the same form parsing produces.
     */
    public void setNot_present(String not_present) {
        this.not_present = not_present;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public String getComplete_datetime() {
        return complete_datetime;
    }

    public String getDriver_id() {
        return driver_id;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this order. It is null when the
     * JSON or parcel had none.
     */
    public ArrayList<MDProduct> getProducts() {
        return products;
    }

    public ArrayList<MDImages> getImages() {
        return images;
    }

    /**
     * The same list as the field, and null when no media key or parcelled list existed.
     */
    public ArrayList<MDMedia> getMedia() {
        return media;
    }

    public ArrayList<MDUnits> getUnits() {
        return units;
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances.
     */
    public static final Parcelable.Creator<MDOrders> CREATOR = new Parcelable.Creator<MDOrders>() {
        // Builds through the Parcel constructor, so the field order there decides what is read.
        public MDOrders createFromParcel(Parcel source) {
            return new MDOrders(source);
        }

        // Only allocates. Each slot is null until filled.
        public MDOrders[] newArray(int size) {
            return new MDOrders[size];
        }
    };

    /**
     * One media entry of an order ({"image": url}). The first one's image is what MainActivity
     * sends to the paired Bluetooth device.
     */
    public static class MDMedia implements Parcelable {

        /**
         * A null image parcels and unparcels as null.
         */
        String image;

        /**
         * Used by Gson when it builds each media entry.
         */
        public MDMedia() {
        }

        /**
         * Reads back the single string writeToParcel writes.
         */
        protected MDMedia(Parcel in) {
            this.image = in.readString();
        }

        public String getImage() {
            return image;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.image);
        }

        /**
         * The MDOrders Parcel constructor rebuilds the media list through this CREATOR.
         */
        public static final Parcelable.Creator<MDMedia> CREATOR = new Parcelable.Creator<MDMedia>() {
            public MDMedia createFromParcel(Parcel source) {
                return new MDMedia(source);
            }

            public MDMedia[] newArray(int size) {
                return new MDMedia[size];
            }
        };
    }
}
