/*
 * Adds nothing to MediaCollection. Where.done groups on the "Artist" column when asked for this
 * type and builds one per artist value.
 */
package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.util.List;

/** The tracks of one artist. */
public class ArtistInfo extends MediaCollection {
    public ArtistInfo(String name, List<AudioInfo> audios) {
        super(name, audios);
    }
}
