package com.zalvira.music.smartplayer.player;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.xmodule.IXModule;

/**
 * The player of a HiByLink server this app controls: the link client reports the server's state
 * here, and the transport goes back to the server through the link's Control.
 */
public class HibyLinkPlayer implements IPlayer, IXModule {
    public static final String MY_ID = "hibylink_player";
    private final Control mControl;
    private volatile boolean mPlaying;
    private volatile AudioInfo mAudio;

    /** The link's commands to the server. */
    public interface Control {
        void playOrPause(boolean play);

        void playNext();

        void playPrevious();

        void seekTo(int ms);
    }

    public HibyLinkPlayer(Control control) {
        mControl = control;
    }

    /** What the server reports: whether it plays, and which track. */
    public void onRemoteState(boolean playing, AudioInfo audio) {
        mPlaying = playing;
        mAudio = audio;
    }

    @Override
    public String myId() {
        return MY_ID;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void playOrPause(boolean play) {
        mControl.playOrPause(play);
    }

    @Override
    public void playNext() {
        mControl.playNext();
    }

    @Override
    public void playPrevious() {
        mControl.playPrevious();
    }

    @Override
    public void seekTo(int ms) {
        mControl.seekTo(ms);
    }

    @Override
    public AudioInfo currentPlayingAudio() {
        return mAudio;
    }
}
