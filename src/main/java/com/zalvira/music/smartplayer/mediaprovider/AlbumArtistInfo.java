/*
 * Adds nothing to MediaCollection. The type alone marks the group, and the name and tracks pass
 * straight through to it.
 */
package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.util.List;

/** The tracks of one album artist. */
public class AlbumArtistInfo extends MediaCollection {
    public AlbumArtistInfo(String name, List<AudioInfo> audios) {
        super(name, audios);
    }
}
