package com.zalvira.music.smartplayer.contentprovider;

import com.zalvira.music.smartplayer.contentprovider.filescan.IScanFile;

/** The content side of the player: the library scan and the names of the built-in playlists. */
public interface IContentProviderRealize {
    IScanFile getScanFile();

    String getFavPlaylistName();

    String getRecentPlaylistName();
}
