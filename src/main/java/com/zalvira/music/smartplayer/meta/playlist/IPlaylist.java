package com.zalvira.music.smartplayer.meta.playlist;

/** A named list of tracks. */
public interface IPlaylist {
    int size();

    String name();

    interface PlaylistItemInfo {
        /** Keys of what a track knows beyond its tags. */
        enum MetaKey {
            AUDIO_PATH, COVER_URI
        }
    }
}
