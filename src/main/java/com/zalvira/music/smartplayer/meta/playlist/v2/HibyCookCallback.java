package com.zalvira.music.smartplayer.meta.playlist.v2;

/** The result of reading a track's full tags; opId >= 0 means they were read. */
public interface HibyCookCallback {
    void onResult(int opId, AudioInfo merge, CookedAudioInfo cookedResult);
}
