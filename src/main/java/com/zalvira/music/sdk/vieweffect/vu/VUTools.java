package com.zalvira.music.sdk.vieweffect.vu;

/**
 * The decoder's peak-level frames (the audio engine SmartAv loads produces them).
 */
public class VUTools {
    /** The next frame (a VUData), or null when none is ready. */
    public static native Object nativeGetNextData();

    /** Whether the engine is producing frames for the playing stream. */
    public static native boolean checkValidState();

    /** Moves the frame cursor to ms, after a seek or when the frames fell behind. */
    public static native void nativeModifypts(int ms);
}
