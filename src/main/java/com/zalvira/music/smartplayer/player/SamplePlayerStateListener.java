/*
 * Every callback is an empty default, so a subclass overrides only the events it needs; the player
 * argument is the IPlayer the event came from.
 */
package com.zalvira.music.smartplayer.player;

import android.graphics.Bitmap;

import com.zalvira.music.smartplayer.meta.PlayMode;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

/** What PlayerManager tells of the active player; override the events you need. */
public class SamplePlayerStateListener {
    /**
     * The audio arrives with the event, so a handler need not query the player.
     */
    public void onAudioStarted(IPlayer player, AudioInfo audio) {
    }

    public void onMetaAvailable(IPlayer player, AudioInfo audio) {
    }

    public void onCoverAvailable(IPlayer player, Bitmap cover) {
    }

    public void onPause(IPlayer player) {
    }

    public void onResume(IPlayer player) {
    }

    public void onStop(IPlayer player) {
    }

    public void onPlayModeChanged(IPlayer player, PlayMode mode) {
    }
}
