package com.zalvira.music.plugin.render;

/** A PCM sink the native player writes to (a renderer plug-in). */
public interface AudioRender {
    boolean audioCreate(int streamType, int sampleRate, int channelOut);

    void audioStart();

    void audioPause();

    void audioStop();

    void clearBuffer();

    int getPlaybackPosition();

    void setFrameCount(int frameCount);

    void audioDestroy();
}
