/*
 * Keeps no state: it parcels to nothing and unparcels as a new device.
 */
package com.zalvira.uatlib;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the UAT library's headset (see UATlib). */
public class UATlibDevice implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<UATlibDevice> CREATOR = new Creator<UATlibDevice>() {
        public UATlibDevice createFromParcel(Parcel in) {
            return new UATlibDevice();
        }

        public UATlibDevice[] newArray(int size) {
            return new UATlibDevice[size];
        }
    };
}
