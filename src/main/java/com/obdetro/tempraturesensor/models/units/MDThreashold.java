package com.obdetro.tempraturesensor.models.units;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Temperature range of a unit in transit. Both limits are numeric strings, as the server sends
 * them ("lower_limit", "upper_limit").
 */
public class MDThreashold implements Parcelable {

    String lower_limit;
    String upper_limit;

    public MDThreashold() {
    }

    protected MDThreashold(Parcel in) {
        this.lower_limit = in.readString();
        this.upper_limit = in.readString();
    }

    public String getLower_limit() {
        return lower_limit;
    }

    public String getUpper_limit() {
        return upper_limit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(this.lower_limit);
        dest.writeString(this.upper_limit);
    }

    public static final Parcelable.Creator<MDThreashold> CREATOR = new Parcelable.Creator<MDThreashold>() {
        public MDThreashold createFromParcel(Parcel source) {
            return new MDThreashold(source);
        }

        public MDThreashold[] newArray(int size) {
            return new MDThreashold[size];
        }
    };
}
