package com.zalvira.music.smartplayer.event;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** Getting an online track ready to play (its stream address) failed. */
public class CookErrorEvent {
    private final AudioInfo audioInfo;

    public CookErrorEvent(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }
}
