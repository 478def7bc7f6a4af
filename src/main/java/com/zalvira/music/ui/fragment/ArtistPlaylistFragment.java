package com.zalvira.music.ui.fragment;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** The artists page. */
public class ArtistPlaylistFragment extends LocalPageFragment {

    @Override
    protected String groupOf(AudioInfo audio) {
        return orUnknown(audio.artist());
    }
}
