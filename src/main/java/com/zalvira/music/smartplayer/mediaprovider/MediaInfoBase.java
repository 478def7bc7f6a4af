package com.zalvira.music.smartplayer.mediaprovider;

/** An entry that belongs to a named list. */
public class MediaInfoBase implements IMediaInfo {
    private final String mOwnerName;

    public MediaInfoBase(String ownerName) {
        mOwnerName = ownerName;
    }

    public String ownerName() {
        return mOwnerName;
    }
}
