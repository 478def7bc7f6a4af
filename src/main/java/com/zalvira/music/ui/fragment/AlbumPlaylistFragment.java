package com.zalvira.music.ui.fragment;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** The albums page. */
public class AlbumPlaylistFragment extends LocalPageFragment {

    @Override
    protected String groupOf(AudioInfo audio) {
        return orUnknown(audio.album());
    }
}
