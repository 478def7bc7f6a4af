package com.zalvira.music.smartplayer.mediaprovider;

/** An album of the library, with its tracks. */
public class AlbumInfo extends MediaCollection {
    public AlbumInfo(String name) {
        super(name);
    }
}
