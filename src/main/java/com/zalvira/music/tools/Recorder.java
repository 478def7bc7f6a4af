package com.zalvira.music.tools;

/** Set when the files behind the folder playlists change, so the next play rebuilds its list. */
public class Recorder {
    public static boolean Playlist_update = false;

    public static void setPlaylistNotUpdate() {
        Playlist_update = false;
    }
}
