package com.zalvira.music.smartplayer.mediaprovider;

/** An item that belongs to a named list (its owner). */
public abstract class MediaInfoBase implements IMediaInfo {
    private final String mOwnerName;

    protected MediaInfoBase(String ownerName) {
        mOwnerName = ownerName;
    }

    public String ownerName() {
        return mOwnerName;
    }
}
