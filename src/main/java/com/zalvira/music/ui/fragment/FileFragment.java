package com.zalvira.music.ui.fragment;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** The folders page: the library's songs by the folder they lie in. */
public class FileFragment extends LocalPageFragment {

    @Override
    protected String groupOf(AudioInfo audio) {
        return fileOf(audio).getParent();
    }
}
