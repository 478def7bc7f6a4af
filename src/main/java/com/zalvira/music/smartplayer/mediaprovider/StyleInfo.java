package com.zalvira.music.smartplayer.mediaprovider;

/** A genre of the library, with its tracks. */
public class StyleInfo extends MediaCollection {
    public StyleInfo(String name) {
        super(name);
    }
}
