package com.zalvira.music.smartplayer.mediaprovider;

/** An artist of the library, with its tracks. */
public class ArtistInfo extends MediaCollection {
    public ArtistInfo(String name) {
        super(name);
    }
}
