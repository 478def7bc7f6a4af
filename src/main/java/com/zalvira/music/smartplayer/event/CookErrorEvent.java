package com.zalvira.music.smartplayer.event;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** Posted when an online track could not be prepared for playing. */
public class CookErrorEvent {
    private final AudioInfo mAudioInfo;

    public CookErrorEvent(AudioInfo audioInfo) {
        mAudioInfo = audioInfo;
    }

    public AudioInfo getAudioInfo() {
        return mAudioInfo;
    }
}
