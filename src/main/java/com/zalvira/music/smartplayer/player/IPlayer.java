package com.zalvira.music.smartplayer.player;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** A player the app controls: the local one, or a remote one. */
public interface IPlayer {
    boolean isPlaying();

    /** true plays (resumes), false pauses. */
    void playOrPause(boolean play);

    void playNext();

    void playPrevious();

    void seekTo(int ms);

    AudioInfo currentPlayingAudio();
}
