package com.zalvira.music.smartplayer.meta.playlist.v2;

/** What reading a track's file adds to its AudioInfo. */
public class CookedAudioInfo {
    private final AudioDetail mDetail;

    public CookedAudioInfo(AudioDetail detail) {
        mDetail = detail;
    }

    public AudioDetail detail() {
        return mDetail;
    }
}
