/*
 * Carries a headset name through a Parcel, written and read back as one string.
 */
package com.savitech_ic.lhdclib;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the LHDC library's headset (see LHDCLib). */
public class LHDCDevice implements Parcelable {
    private final String mName;

    public LHDCDevice(String name) {
        mName = name;
    }

    public String getDeviceName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
    }

    public static final Creator<LHDCDevice> CREATOR = new Creator<LHDCDevice>() {
        public LHDCDevice createFromParcel(Parcel in) {
            return new LHDCDevice(in.readString());
        }

        public LHDCDevice[] newArray(int size) {
            return new LHDCDevice[size];
        }
    };
}
