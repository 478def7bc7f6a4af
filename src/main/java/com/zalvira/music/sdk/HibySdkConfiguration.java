/*
 * Holds the two settings that are passed to HibyMusicSdk.init and read back through config(). The
 * no-arg constructor leaves them false and 0.
 */
package com.zalvira.music.sdk;

public class HibySdkConfiguration {
    public boolean supportDstDecode;
    public int deviceType;

    public HibySdkConfiguration() {

    }

    public HibySdkConfiguration(boolean supportDstDecode, int deviceType) {
        this.supportDstDecode = supportDstDecode;
        this.deviceType = deviceType;
    }
}
