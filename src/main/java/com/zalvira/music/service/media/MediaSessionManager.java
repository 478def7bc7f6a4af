/*
 * Owns the one MediaSession, created on the first getInstance call. Transport commands (play,
 * pause, stop, skip, seek, queue item) go straight to PlayerManager or SmartPlayer. Play and
 * queue-item commands are then also passed to the Callback. Custom actions, play-from-id and
 * play-from-search go only to the Callback and are dropped while none is set. The owner pushes
 * state in through setPlaying, setErrorMessage and updatePosition, and each call rebuilds the
 * whole PlaybackState, including the play-mode and sleep-timer custom actions.
 */
package com.zalvira.music.service.media;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;

import com.zalvira.music.R;
import com.zalvira.music.service.timer.SleepTimer;
import com.zalvira.music.smartplayer.InitUtil;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.player.PlayerManager;

import java.util.List;

/**
 * The media session other apps and devices control playback through: transport goes to the
 * player, the rest (custom actions, play from an id or a search, queue items) to the Callback.
 */
public class MediaSessionManager {
    /**
     * These custom action ids are published in the playback state and come back through
     * onCustomAction.
     */
    public static final String ACTION_SLEEP_TIMER = "com.zalvira.music.timing.stop";
    public static final String ACTION_PLAY_MODE = "com.zalvira.music.play.mode";
    private static MediaSessionManager sInstance;
    private final MediaSession mSession;
    /**
     * May be null. Every forward checks it first, so a command with no callback set is ignored.
     */
    private Callback mCallback;
    private boolean mPlaying;
    private String mErrorMessage;

    public interface Callback {
        void onPlay();

        void onCustomAction(String action, Bundle extras);

        void onPlayFromMediaId(String mediaId, Bundle extras);

        void onSkipToQueueItem(long id);

        void onPlayFromSearch(String query, Bundle extras);
    }

    /**
     * Synchronized, so two threads calling at once cannot create two sessions.
     */
    public static synchronized MediaSessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediaSessionManager();
        }
        return sInstance;
    }

    /**
     * Built with the application context, so the session outlives any single activity.
     */
    private MediaSessionManager() {
        mSession = new MediaSession(InitUtil.getApplicationContext(), "ZalviraMusic");
        mSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                PlayerManager.getInstance().play();
                if (mCallback != null) {
                    mCallback.onPlay();
                }
            }

            @Override
            public void onPause() {
                // Stop does the same as pause here.
                PlayerManager.getInstance().playOrPause(false);
            }

            @Override
            public void onStop() {
                PlayerManager.getInstance().playOrPause(false);
            }

            @Override
            public void onSkipToNext() {
                PlayerManager.getInstance().currentPlayer().playNext();
            }

            @Override
            public void onSkipToPrevious() {
                PlayerManager.getInstance().currentPlayer().playPrevious();
            }

            @Override
            public void onSeekTo(long position) {
                // The session position is a long in ms and is cast to int for seekTo. The state is
                // republished at once so controllers show the new position.
                PlayerManager.getInstance().currentPlayer().seekTo((int) position);
                updatePlaybackState();
            }

            @Override
            public void onSkipToQueueItem(long id) {
                Playlist playlist = PlayerManager.getInstance().currentPlaylist();
                if (playlist != null) {
                    // The queue item id is used as the index into the current playlist.
                    SmartPlayer.getInstance().play(playlist, (int) id);
                }
                if (mCallback != null) {
                    mCallback.onSkipToQueueItem(id);
                }
            }

            @Override
            public void onCustomAction(String action, Bundle extras) {
                if (mCallback != null) {
                    mCallback.onCustomAction(action, extras);
                }
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                if (mCallback != null) {
                    mCallback.onPlayFromMediaId(mediaId, extras);
                }
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                if (mCallback != null) {
                    mCallback.onPlayFromSearch(query, extras);
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public MediaSession.Token getSessionToken() {
        return mSession.getSessionToken();
    }

    /**
     * Controllers and media buttons reach the session only while it is active.
     */
    public void activate() {
        mSession.setActive(true);
    }

    public void deactivate() {
        mSession.setActive(false);
    }

    public void setMetadata(MediaMetadata metadata) {
        mSession.setMetadata(metadata);
    }

    public void setQueue(List<MediaSession.QueueItem> queue) {
        mSession.setQueue(queue);
    }

    public void setQueueTitle(String title) {
        mSession.setQueueTitle(title);
    }

    /**
     * A new play state clears any error, so an error shows only until the next play or pause
     * change.
     */
    public void setPlaying(boolean playing) {
        mPlaying = playing;
        mErrorMessage = null;
        updatePlaybackState();
    }

    /** Shows an error (e.g. nothing found) until the play state changes. */
    public void setErrorMessage(String message) {
        mErrorMessage = message;
        updatePlaybackState();
    }

    public void updatePosition() {
        updatePlaybackState();
    }

    public void updatePlaybackState() {
        SmartPlayer player = SmartPlayer.getInstance();
        // The error takes precedence, so with a message set the state is STATE_ERROR even while
        // mPlaying is true. Otherwise it is playing or paused.
        int state = mErrorMessage != null ? PlaybackState.STATE_ERROR : mPlaying ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
        // The label always includes the minutes, which are 0 when no timer is set.
        int sleepMinutes = SleepTimer.getMinutes();
        String sleepLabel = InitUtil.getApplicationContext().getString(R.string.session_sleep_timer, sleepMinutes);
        // Position is 0 when no track is loaded. Speed is 1 while playing and 0 otherwise, so
        // controllers advance the position only during playback. The play-mode label is picked by
        // the mode's ordinal, so player_play_modes must list the modes in enum order.
        PlaybackState.Builder builder = new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_SEEK_TO
                        | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID | PlaybackState.ACTION_PLAY_FROM_SEARCH | PlaybackState.ACTION_SKIP_TO_QUEUE_ITEM)
                .setState(state, player.getCurrentPlayingAudioInfo() == null ? 0 : player.position(), mPlaying ? 1f : 0f)
                .addCustomAction(ACTION_PLAY_MODE, InitUtil.getApplicationContext().getResources()
                        .getStringArray(R.array.player_play_modes)[player.playMode().ordinal()], android.R.drawable.ic_menu_rotate)
                .addCustomAction(ACTION_SLEEP_TIMER, sleepLabel, android.R.drawable.ic_lock_idle_alarm);
        // Error text is attached only alongside the error state.
        if (mErrorMessage != null) {
            builder.setErrorMessage(mErrorMessage);
        }
        mSession.setPlaybackState(builder.build());
    }
}
