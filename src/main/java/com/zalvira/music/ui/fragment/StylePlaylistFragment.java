package com.zalvira.music.ui.fragment;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** The styles (genres) page. */
public class StylePlaylistFragment extends LocalPageFragment {

    @Override
    protected String groupOf(AudioInfo audio) {
        return orUnknown(audio.style());
    }
}
