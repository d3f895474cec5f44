/*
 * Wraps one image path so an order's image list can travel inside an MDOrders parcel. The Parcel
 * constructor reads back the single string that writeToParcel writes.
 */
package com.obdetro.tempraturesensor.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of an order: path is the image's URL ({"path": url}).
 */
public class MDImages implements Parcelable {

    String path;

    /**
     * Gson builds the object through this constructor before setting path.
     */
    public MDImages() {
    }

    protected MDImages(Parcel in) {
        this.path = in.readString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
    }

    /**
     * MDOrders uses this CREATOR with createTypedArrayList to rebuild its images list.
     */
    public static final Parcelable.Creator<MDImages> CREATOR = new Parcelable.Creator<MDImages>() {
        public MDImages createFromParcel(Parcel source) {
            return new MDImages(source);
        }

        public MDImages[] newArray(int size) {
            return new MDImages[size];
        }
    };
}
