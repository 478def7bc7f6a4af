package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.util.List;

/** The tracks of one style (genre). */
public class StyleInfo extends MediaCollection {
    public StyleInfo(String name, List<AudioInfo> audios) {
        super(name, audios);
    }
}
