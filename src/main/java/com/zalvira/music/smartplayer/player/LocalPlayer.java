/*
 * Adapts the SmartPlayer singleton to IPlayer: it keeps no state of its own, and each call is
 * forwarded to SmartPlayer.getInstance() at the moment it is made, with MY_ID telling this player
 * apart from other modules.
 */
package com.zalvira.music.smartplayer.player;

import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.xmodule.IXModule;

/** The player of this device, on SmartPlayer. */
public class LocalPlayer implements IPlayer, IXModule {
    public static final String MY_ID = "local_player";

    @Override
    public String myId() {
        return MY_ID;
    }

    @Override
    public boolean isPlaying() {
        return SmartPlayer.getInstance().isPlaying();
    }

    @Override
    public void playOrPause(boolean play) {
        // The flag picks between two engine calls, so true resumes and false pauses.
        if (play) {
            SmartPlayer.getInstance().resume();
        } else {
            SmartPlayer.getInstance().pause();
        }
    }

    @Override
    public void playNext() {
        SmartPlayer.getInstance().playNext();
    }

    @Override
    public void playPrevious() {
        SmartPlayer.getInstance().playPrevious();
    }

    @Override
    public void seekTo(int ms) {
        SmartPlayer.getInstance().seek(ms);
    }

    @Override
    public AudioInfo currentPlayingAudio() {
        return SmartPlayer.getInstance().getCurrentPlayingAudioInfo();
    }
}
