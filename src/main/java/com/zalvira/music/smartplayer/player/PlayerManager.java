/*
 * Bridges the playback engine to screens and services. The private constructor, run once through
 * getInstance, attaches one SmartPlayer listener that relays each engine event to every registered
 * SamplePlayerStateListener, always naming the local player as the source, and one SmartAv
 * listener that records the MQA light and sample rate for the getters. Transport and the playing
 * audio go through currentPlayer(), which is always the local player; playlist, state, mode and
 * position are read straight from SmartPlayer.
 */
package com.zalvira.music.smartplayer.player;

import com.zalvira.music.sdk.MediaPlayer;
import com.zalvira.music.sdk.SmartAv;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.PlayMode;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The active player and its transport, for the screens and services: the local player (this
 * device), and the MQA state the engine reports.
 */
public class PlayerManager {
    private static PlayerManager sInstance;
    private final LocalPlayer mLocalPlayer = new LocalPlayer();
    /**
     * Copy-on-write, so a listener may register or unregister while an event is being relayed
     * without disturbing the loop in progress.
     */
    private final List<SamplePlayerStateListener> mStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a value written by the MQA listener is seen by readers on other threads.
     */
    private volatile int mMmqLight;
    private volatile int mMmqSampleRate;

    /**
     * Built lazily on the first call; synchronized so that concurrent first calls still create one
     * instance and attach the engine listeners only once.
     */
    public static synchronized PlayerManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerManager();
        }
        return sInstance;
    }

    private PlayerManager() {
        SmartPlayer.getInstance().addOnPlayerStateListener(new SmartPlayer.SimplePlayerStateListener() {
            @Override
            public void onAudioStarted(String uuid) {
                for (SamplePlayerStateListener listener : mStateListeners) {
                    // The audio is read at event time through currentPlayingAudio, so listeners
                    // get what the local player reports now rather than a value carried by the
                    // event.
                    listener.onAudioStarted(mLocalPlayer, currentPlayingAudio());
                }
            }

            @Override
            public void onMetaAvailable(AudioItem item) {
                for (SamplePlayerStateListener listener : mStateListeners) {
                    listener.onMetaAvailable(mLocalPlayer, currentPlayingAudio());
                }
            }

            @Override
            public void onPause() {
                for (SamplePlayerStateListener listener : mStateListeners) {
                    listener.onPause(mLocalPlayer);
                }
            }

            @Override
            public void onResume() {
                for (SamplePlayerStateListener listener : mStateListeners) {
                    listener.onResume(mLocalPlayer);
                }
            }

            @Override
            public void onStop() {
                for (SamplePlayerStateListener listener : mStateListeners) {
                    listener.onStop(mLocalPlayer);
                }
            }

            @Override
            public void onPlayModeChanged(PlayMode mode) {
                for (SamplePlayerStateListener listener : mStateListeners) {
                    listener.onPlayModeChanged(mLocalPlayer, mode);
                }
            }
        });
        SmartAv.getInstance().addMmqEventListener(new SmartAv.SmartAvMmqEventListener() {
            @Override
            public void onFsChanged(int mmqFs) {
                mMmqSampleRate = mmqFs;
            }

            // Activation and original-rate events are received but nothing is recorded for them.
            @Override
            public void onActivedChanged(int actived) {
            }

            @Override
            public void onLightChanged(int light) {
                mMmqLight = light;
            }

            @Override
            public void onOrfsChanged(int orfs, String orfsdecode) {
            }

            @Override
            public void onOrfsStringChanged(String orfsString) {
            }
        });
    }

    public IPlayer currentPlayer() {
        return mLocalPlayer;
    }

    /** No remote (HiByLink) player is active here: playback is on this device. */
    public boolean isHibyLink() {
        return false;
    }

    public AudioInfo currentPlayingAudio() {
        return currentPlayer().currentPlayingAudio();
    }

    public Playlist currentPlaylist() {
        return SmartPlayer.getInstance().getCurrentPlayingList();
    }

    public String currentPlaylistName() {
        Playlist playlist = currentPlaylist();
        // Null when the engine has no current list.
        return playlist == null ? null : playlist.name();
    }

    public MediaPlayer.PlayerState currentPlayState() {
        return SmartPlayer.getInstance().state();
    }

    public PlayMode currentPlayMode() {
        return SmartPlayer.getInstance().playMode();
    }

    public void nextPlayMode() {
        // Reads the current mode and sets its successor, so repeated calls step through the modes
        // in the order PlayMode.next gives.
        SmartPlayer.getInstance().setPlayMode(currentPlayMode().next());
    }

    public int currentPosition() {
        return SmartPlayer.getInstance().position();
    }

    public boolean isPlaying() {
        return currentPlayer().isPlaying();
    }

    public void play() {
        currentPlayer().playOrPause(true);
    }

    public void playOrPause(boolean play) {
        currentPlayer().playOrPause(play);
    }

    /** The MQA light the engine reports for the playing track (1 or 2 for MQA). */
    public int getCurrnetPlayingMusicLightValue() {
        return mMmqLight;
    }

    public int getCurrnetMmqSampleRate() {
        return mMmqSampleRate;
    }

    public void registerStateListener(SamplePlayerStateListener listener) {
        // The contains check keeps a listener from being added twice, so registering it again
        // still delivers each event to it once.
        if (!mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
        }
    }

    public void unregisterStateListener(SamplePlayerStateListener listener) {
        // Removing a listener that was never registered does nothing.
        mStateListeners.remove(listener);
    }
}
