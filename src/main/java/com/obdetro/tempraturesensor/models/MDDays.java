package com.obdetro.tempraturesensor.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the Availability day strip: short weekday name ("Mon"), month name, day of month
 * ("05") and isCheck, "1" for the selected day and "0" otherwise.
 */
public class MDDays implements Parcelable {

    String day;
    String month;
    String date;
    String isCheck;

    public MDDays() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them.
     */
    protected MDDays(Parcel in) {
        this.day = in.readString();
        this.month = in.readString();
        this.date = in.readString();
        this.isCheck = in.readString();
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(this.day);
        dest.writeString(this.month);
        dest.writeString(this.date);
        dest.writeString(this.isCheck);
    }

    public static final Parcelable.Creator<MDDays> CREATOR = new Parcelable.Creator<MDDays>() {
        public MDDays createFromParcel(Parcel source) {
            return new MDDays(source);
        }

        public MDDays[] newArray(int size) {
            return new MDDays[size];
        }
    };
}
