package com.zalvira.music.online.sony.event;

/** Sticky event for the downloaded-album screen: the album to show, or one of its tracks that was deleted. */
public class SonyAlbumEvent {
    /** The data is a SonyAlbumListBean. */
    public static final int TYPE_ALBUM_LOADED = 1;
    /** The data is the deleted SonyLocalAudioInfo. */
    public static final int TYPE_TRACK_DELETED = 2;

    private final int type;
    private final Object data;

    public SonyAlbumEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
