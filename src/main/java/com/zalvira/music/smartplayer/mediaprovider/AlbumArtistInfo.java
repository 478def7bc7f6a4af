package com.zalvira.music.smartplayer.mediaprovider;

/** An album artist of the library, with its tracks. */
public class AlbumArtistInfo extends MediaCollection {
    public AlbumArtistInfo(String name) {
        super(name);
    }
}
