/*
 * Bundles one unit in transit with its order, its threshold and a list of temperature readings, so
 * the whole group can pass between Android components as one Parcelable. The unit fields are
 * strings, order and threashold are nested Parcelables, and tempratures is a typed list, each
 * written with its own Parcel call. Writing and reading follow the same sequence, strings first,
 * then order, threshold and the list, so both sides must be edited together.
 */
package com.obdetro.tempraturesensor.models.units;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MDInTransitOrderUnits implements Parcelable {

    String id;
    String title;
    String mac;
    String battery_life;
    String active;
    String assigned_to_cat;
    String engaged_by_order_id;
    String created_on;
    String created_by;
    String modified_on;
    String modified_by;
    String deleted;
    String deleted_by;
    /**
     * Defaults to an empty string for objects built with the no-argument constructor; after
     * unparceling it holds whatever was written, which is null if it was set to null.
     */
    String boxTemperature = "";
    /**
     * MDOrders, MDThreashold and MDTempratures must implement Parcelable, since writeParcelable
     * and writeTypedList accept only such types.
     */
    MDOrders order;
    MDThreashold threashold;
    List<MDTempratures> tempratures;

    public MDInTransitOrderUnits() {
    }

    protected MDInTransitOrderUnits(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.mac = in.readString();
        this.battery_life = in.readString();
        this.active = in.readString();
        this.assigned_to_cat = in.readString();
        this.engaged_by_order_id = in.readString();
        this.created_on = in.readString();
        this.created_by = in.readString();
        this.modified_on = in.readString();
        this.modified_by = in.readString();
        this.deleted = in.readString();
        this.deleted_by = in.readString();
        this.boxTemperature = in.readString();
        // readParcelable needs a class loader to find the concrete class named in the parcel, so
        // the one that loaded MDOrders is used; an order written as null comes back as null.
        this.order = in.readParcelable(MDOrders.class.getClassLoader());
        this.threashold = in.readParcelable(MDThreashold.class.getClassLoader());
        // Rebuilds each element with the MDTempratures CREATOR; a list written as null comes back
        // as null, and an empty list comes back as a new empty ArrayList.
        this.tempratures = in.createTypedArrayList(MDTempratures.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.mac);
        dest.writeString(this.battery_life);
        dest.writeString(this.active);
        dest.writeString(this.assigned_to_cat);
        dest.writeString(this.engaged_by_order_id);
        dest.writeString(this.created_on);
        dest.writeString(this.created_by);
        dest.writeString(this.modified_on);
        dest.writeString(this.modified_by);
        dest.writeString(this.deleted);
        dest.writeString(this.deleted_by);
        dest.writeString(this.boxTemperature);
        // flags are passed through so the nested objects see the same write context, such as
        // PARCELABLE_WRITE_RETURN_VALUE.
        dest.writeParcelable(this.order, flags);
        dest.writeParcelable(this.threashold, flags);
        // writeTypedList writes each element through its own writeToParcel without a per-element
        // class name, so the reader must know the type, which the constructor supplies through
        // MDTempratures.CREATOR.
        dest.writeTypedList(this.tempratures);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getBattery_life() {
        return battery_life;
    }

    public void setBattery_life(String battery_life) {
        this.battery_life = battery_life;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getAssigned_to_cat() {
        return assigned_to_cat;
    }

    public void setAssigned_to_cat(String assigned_to_cat) {
        this.assigned_to_cat = assigned_to_cat;
    }

    public String getEngaged_by_order_id() {
        return engaged_by_order_id;
    }

    public void setEngaged_by_order_id(String engaged_by_order_id) {
        this.engaged_by_order_id = engaged_by_order_id;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getModified_on() {
        return modified_on;
    }

    public void setModified_on(String modified_on) {
        this.modified_on = modified_on;
    }

    public String getModified_by() {
        return modified_by;
    }

    public void setModified_by(String modified_by) {
        this.modified_by = modified_by;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getDeleted_by() {
        return deleted_by;
    }

    public void setDeleted_by(String deleted_by) {
        this.deleted_by = deleted_by;
    }

    public String getBoxTemperature() {
        return boxTemperature;
    }

    public void setBoxTemperature(String boxTemperature) {
        this.boxTemperature = boxTemperature;
    }

    public MDOrders getOrder() {
        return order;
    }

    public void setOrder(MDOrders order) {
        this.order = order;
    }

    public MDThreashold getThreashold() {
        return threashold;
    }

    public void setThreashold(MDThreashold threashold) {
        this.threashold = threashold;
    }

    /**
     * Returns the stored list itself, which can be null because this field has no default value.
     */
    public List<MDTempratures> getTempratures() {
        return tempratures;
    }

    public void setTempratures(List<MDTempratures> tempratures) {
        this.tempratures = tempratures;
    }

    /**
     * Android calls createFromParcel to rebuild the object, and it delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<MDInTransitOrderUnits> CREATOR = new Parcelable.Creator<MDInTransitOrderUnits>() {
        public MDInTransitOrderUnits createFromParcel(Parcel source) {
            return new MDInTransitOrderUnits(source);
        }

        public MDInTransitOrderUnits[] newArray(int size) {
            return new MDInTransitOrderUnits[size];
        }
    };
}
