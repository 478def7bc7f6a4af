package com.zalvira.uatlib;

/** Stand-in for the UAT library's native settings (see UATlib); it keeps what it is given. */
public class UATlibJNI {
    private static final UATlibJNI sInstance = new UATlibJNI();
    private int mMaxKbps;
    private boolean mLowLatency;

    public static UATlibJNI getInstance() {
        return sInstance;
    }

    public void native_uatlib_set_max_kbps(int kbps) {
        mMaxKbps = kbps;
    }

    public void setLowLatency(boolean lowLatency) {
        mLowLatency = lowLatency;
    }
}
