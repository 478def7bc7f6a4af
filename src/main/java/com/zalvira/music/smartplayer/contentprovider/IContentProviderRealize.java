package com.zalvira.music.smartplayer.contentprovider;

import com.zalvira.music.smartplayer.contentprovider.filescan.IScanFile;

/** The library's content: its scanner and the names of its built-in playlists. */
public interface IContentProviderRealize {
    IScanFile getScanFile();

    String getFavPlaylistName();

    String getRecentPlaylistName();
}
