package com.zalvira.music.smartplayer.mediaprovider.local;

/** A place in the device's storage. */
public class LocalMediaPath {
    private final String mPath;

    public LocalMediaPath(String path) {
        mPath = path;
    }

    public String path() {
        return mPath;
    }
}
