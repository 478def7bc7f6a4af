package com.zalvira.music.smartplayer.mediaprovider.local;

/** A path on this device's storage. */
public class LocalMediaPath {
    private final String mPath;

    public LocalMediaPath(String path) {
        mPath = path;
    }

    public String path() {
        return mPath;
    }
}
