/*
 * Lets Gson fill an order line and lets MDOrders carry it in a parcel, writing the six strings and
 * reading them back in one fixed sequence. Every field has a setter, so a screen can change a line
 * after parsing, such as recording a chosen return reason's id and title. The new values travel
 * with the next parcel written.
 */
package com.obdetro.tempraturesensor.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product line of an order. qty and price are strings, shown as they are. return_reason holds
 * the chosen reason's id and return_reason_title its text.
 */
public class MDProduct implements Parcelable {

    /**
     * Gson matches each field by its exact name, so renaming one stops that key from being read.
     */
    String id;
    String item;
    String qty;
    String price;
    String return_reason;
    String return_reason_title;

    /**
     * Gson creates the object through this constructor before setting fields.
     */
    public MDProduct() {
    }

    /**
     * Reads the six strings in the order writeToParcel writes them.
     */
    protected MDProduct(Parcel in) {
        this.id = in.readString();
        this.item = in.readString();
        this.qty = in.readString();
        this.price = in.readString();
        this.return_reason = in.readString();
        this.return_reason_title = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReturn_reason() {
        return return_reason;
    }

    public void setReturn_reason(String return_reason) {
        this.return_reason = return_reason;
    }

    public String getReturn_reason_title() {
        return return_reason_title;
    }

    public void setReturn_reason_title(String return_reason_title) {
        this.return_reason_title = return_reason_title;
    }

    /**
     * 0 means no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.item);
        dest.writeString(this.qty);
        dest.writeString(this.price);
        dest.writeString(this.return_reason);
        dest.writeString(this.return_reason_title);
    }

    /**
     * MDOrders rebuilds its products list through this CREATOR. newArray only allocates an empty
     * array of the given size.
     */
    public static final Parcelable.Creator<MDProduct> CREATOR = new Parcelable.Creator<MDProduct>() {
        public MDProduct createFromParcel(Parcel source) {
            return new MDProduct(source);
        }

        public MDProduct[] newArray(int size) {
            return new MDProduct[size];
        }
    };
}
