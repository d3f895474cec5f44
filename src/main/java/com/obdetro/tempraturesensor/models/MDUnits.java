/*
 * Describes one sensor unit and its category temperature limits, all kept as strings, and serves
 * two roles: a Parcelable for passing between Android components and a Searchable item for the
 * search dialog library. The dialog reads getTitle, which builds a combined label, while
 * getUnitTitle and setTitle work on the plain title field. The Parcel constructor and
 * writeToParcel handle the same eighteen strings in the same order, so they must be changed
 * together.
 */
package com.obdetro.tempraturesensor.models;

import android.os.Parcel;
import android.os.Parcelable;

import ir.mirrajabi.searchdialog.core.Searchable;

public class MDUnits implements Parcelable, Searchable {

    /**
     * Every field is a String, including battery_life and the temperature limits, so any numeric
     * use needs parsing by the caller.
     */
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
    String battery_changedate;

    /**
     * unit_id is a separate field from id, and both are parceled; its accessors sit above its
     * declaration, which Java allows because fields are visible throughout the class.
     */
    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    /**
     * These three category fields are set only through their setters or the Parcel constructor,
     * and getTitle reads all of them.
     */
    String category_name;
    String category_temp_lower_limit;
    String category_temp_upper_limit;
    String unit_id;

    public MDUnits() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch assigns values to
     * the wrong fields instead of failing.
     */
    protected MDUnits(Parcel in) {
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
        this.battery_changedate = in.readString();
        this.category_name = in.readString();
        this.category_temp_lower_limit = in.readString();
        this.category_temp_upper_limit = in.readString();
        this.unit_id = in.readString();
    }

    /**
     * Implements Searchable, so this label is what the dialog shows and matches against. For
     * example, mac "AA:BB", title "Box1", category "Frozen" and limits "-20" and "-18" give "AA:BB
     * - Box1(Frozen -20 to -18)". Any null field appears as the text "null". The plain title is
     * read through getUnitTitle.
     */
    @Override
    public String getTitle() {
        return mac+" - " +title+"(" + category_name + " " + category_temp_lower_limit + " to " + category_temp_upper_limit + ")";
    }

    /**
     * Returns the bare title, unlike getTitle, which wraps it with the mac and category details
     * for the search dialog.
     */
    public String getUnitTitle() {
        return title;
    }

    /**
     * Sets the plain title, which then appears in the middle of the getTitle label.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors or other special objects.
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
        dest.writeString(this.battery_changedate);
        dest.writeString(this.category_name);
        dest.writeString(this.category_temp_lower_limit);
        dest.writeString(this.category_temp_upper_limit);
        // unit_id is written last, so new fields should be appended both here and at the end of
        // the Parcel constructor.
        dest.writeString(this.unit_id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getBattery_changedate() {
        return battery_changedate;
    }

    public void setBattery_changedate(String battery_changedate) {
        this.battery_changedate = battery_changedate;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_temp_lower_limit() {
        return category_temp_lower_limit;
    }

    public void setCategory_temp_lower_limit(String category_temp_lower_limit) {
        this.category_temp_lower_limit = category_temp_lower_limit;
    }

    public String getCategory_temp_upper_limit() {
        return category_temp_upper_limit;
    }

    public void setCategory_temp_upper_limit(String category_temp_upper_limit) {
        this.category_temp_upper_limit = category_temp_upper_limit;
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor, and
     * newArray returns an array of nulls.
     */
    public static final Creator<MDUnits> CREATOR = new Creator<MDUnits>() {
        public MDUnits createFromParcel(Parcel source) {
            return new MDUnits(source);
        }

        public MDUnits[] newArray(int size) {
            return new MDUnits[size];
        }
    };
}
