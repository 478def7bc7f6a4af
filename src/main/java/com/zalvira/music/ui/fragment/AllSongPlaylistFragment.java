package com.zalvira.music.ui.fragment;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** The all-songs page. */
public class AllSongPlaylistFragment extends LocalPageFragment {

    @Override
    protected String groupOf(AudioInfo audio) {
        return null;
    }
}
