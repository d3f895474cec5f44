/*
 * Holds one recorded temperature as a string and carries it between Android components in a
 * Parcel. writeToParcel writes the single field, and the Parcel constructor, reached through
 * CREATOR, reads it back.
 */
package com.obdetro.tempraturesensor.models.units;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recorded temperature of a unit ("temprature", a numeric string).
 */
public class MDTempratures implements Parcelable {

    String temprature;

    public MDTempratures() {
    }

    protected MDTempratures(Parcel in) {
        // This must read exactly what writeToParcel wrote, in the same order, so a new field has
        // to be added to both.
        this.temprature = in.readString();
    }

    public String getTemprature() {
        return temprature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.temprature);
    }

    public static final Parcelable.Creator<MDTempratures> CREATOR = new Parcelable.Creator<MDTempratures>() {
        public MDTempratures createFromParcel(Parcel source) {
            return new MDTempratures(source);
        }

        public MDTempratures[] newArray(int size) {
            return new MDTempratures[size];
        }
    };
}
