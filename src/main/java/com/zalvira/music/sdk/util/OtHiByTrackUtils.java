/*
 * Static native hooks for creating, writing to, starting, ending, releasing and destroying a
 * track, and for reading consumed position and latency.
 */
package com.zalvira.music.sdk.util;

public class OtHiByTrackUtils {
    public native static int createTrack(int rate, int channels, int format, int flags);

    public native static int write(byte[] buf, int size);

    public native static int streamStart();

    public native static int streamEnd();

    public native static int release();

    public native static int destruct();

    public native static long nowConsumed(long[] timeInfo);

    public native static int latency();

}
