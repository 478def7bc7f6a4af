package com.zalvira.music.smartplayer.mediaprovider;

/** Media that starts playing by itself. */
public interface PlayableMedia {
    void play();
}
