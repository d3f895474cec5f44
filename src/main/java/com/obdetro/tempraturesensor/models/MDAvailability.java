package com.obdetro.tempraturesensor.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A driver's availability for one day name. Gson reads it from get_availability and writes it as
 * the add_availability body with the field names as keys. available and allDay are 0 or 1;
 * start and end are times, null when no range is set.
 */
public class MDAvailability implements Parcelable {

    String name;
    String start;
    String end;
    int available;
    int allDay;

    public MDAvailability() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected MDAvailability(Parcel in) {
        this.name = in.readString();
        this.start = in.readString();
        this.end = in.readString();
        this.available = in.readInt();
        this.allDay = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(this.name);
        dest.writeString(this.start);
        dest.writeString(this.end);
        dest.writeInt(this.available);
        dest.writeInt(this.allDay);
    }

    public static final Parcelable.Creator<MDAvailability> CREATOR = new Parcelable.Creator<MDAvailability>() {
        public MDAvailability createFromParcel(Parcel source) {
            return new MDAvailability(source);
        }

        public MDAvailability[] newArray(int size) {
            return new MDAvailability[size];
        }
    };
}
