/*
 * Holds one repair report as plain strings plus a list of MDFault entries, and lets Android pass
 * it between components as a Parcelable. The Parcel constructor and writeToParcel must stay in
 * step: each handles the same string fields in the same order, since a Parcel carries no field
 * names.
 */
package com.obdetro.tempraturesensor.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MDReportRepair implements Parcelable {
    String id;
    String mac_reg;
    String title;
    String type_id;
    String type_name;
    String comment;
    /**
     * Starts as an empty ArrayList, so getFaultsList returns a list rather than null until
     * setFaultsList replaces it. The setter stores the caller's own list, so later changes the
     * caller makes show through here.
     */
    List<MDFault> faultsList = new ArrayList<>();

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel; newArray only allocates an
     * array of null slots.
     */
    public static final Parcelable.Creator<MDReportRepair> CREATOR = new Parcelable.Creator<MDReportRepair>() {
        public MDReportRepair createFromParcel(Parcel source) {
            return new MDReportRepair(source);
        }

        public MDReportRepair[] newArray(int size) {
            return new MDReportRepair[size];
        }
    };

    public MDReportRepair() {
    }

    protected MDReportRepair(Parcel in) {
        this.id = in.readString();
        this.mac_reg = in.readString();
        this.title = in.readString();
        this.type_id = in.readString();
        this.type_name = in.readString();
        this.comment = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMac_reg() {
        return mac_reg;
    }

    public void setMac_reg(String mac_reg) {
        this.mac_reg = mac_reg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<MDFault> getFaultsList() {
        return faultsList;
    }

    public void setFaultsList(List<MDFault> faultsList) {
        this.faultsList = faultsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must also be read at the same position in the Parcel constructor,
        // or every later field shifts.
        dest.writeString(this.id);
        dest.writeString(this.mac_reg);
        dest.writeString(this.title);
        dest.writeString(this.type_id);
        dest.writeString(this.type_name);
        dest.writeString(this.comment);
    }
}
