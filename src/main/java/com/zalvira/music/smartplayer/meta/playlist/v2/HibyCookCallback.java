package com.zalvira.music.smartplayer.meta.playlist.v2;

/** The result of reading a track's full details; opId < 0 when it failed. */
public interface HibyCookCallback {
    void onResult(int opId, AudioInfo merge, CookedAudioInfo cookedResult);
}
