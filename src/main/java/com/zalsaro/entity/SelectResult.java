/*
 * Wraps one chosen string value as a Parcelable, so it can be passed through intents.
 */
package com.zalsaro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry chosen on the search page: its value (an address).
 */
public class SelectResult implements Parcelable {
    private final String value;

    public SelectResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the value, and createFromParcel reads it back with readString. Any field
        // added later must be written and read in the same order on both sides.
        dest.writeString(value);
    }

    public static final Creator<SelectResult> CREATOR = new Creator<SelectResult>() {
        @Override
        public SelectResult createFromParcel(Parcel in) {
            return new SelectResult(in.readString());
        }

        @Override
        public SelectResult[] newArray(int size) {
            return new SelectResult[size];
        }
    };
}
