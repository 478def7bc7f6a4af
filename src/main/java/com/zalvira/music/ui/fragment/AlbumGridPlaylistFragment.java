package com.zalvira.music.ui.fragment;

import com.zalvira.music.R;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** The albums page as a grid (the library menu's choice). */
public class AlbumGridPlaylistFragment extends LocalPageFragment {

    @Override
    protected String groupOf(AudioInfo audio) {
        return orUnknown(audio.album());
    }

    @Override
    protected int layoutRes() {
        return R.layout.fragment_local_page_grid;
    }
}
