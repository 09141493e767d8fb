/*
 * Wraps a single raw integer glucose value as a Parcelable. writeToParcel writes only that int and
 * CREATOR reads it back, so the two must stay in step if fields are added.
 */
package com.fenvevik.devicesync.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A glucose value as the meter stores it (mg/dL). */
public class BloodGlucoseValue implements Parcelable {

    public static final Parcelable.Creator<BloodGlucoseValue> CREATOR = new Creator<BloodGlucoseValue>() {
        @Override
        public BloodGlucoseValue createFromParcel(Parcel source) {
            return new BloodGlucoseValue(source.readInt());
        }

        @Override
        public BloodGlucoseValue[] newArray(int size) {
            return new BloodGlucoseValue[size];
        }
    };

    private final int rawValue;

    public BloodGlucoseValue(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rawValue);
    }
}
