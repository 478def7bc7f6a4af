/*
 * Wraps the SDK's MediaPlayer singleton: playRealIndex starts a track of a Playlist, using its
 * AudioItem's start offset and length so one track of a larger file can play alone. The SDK's
 * stream events come back through the listener set up in the constructor, and the end of a stream
 * leads to playAfterEnd, which chooses the next index by play mode. The playlist and the current
 * track are shared state. Seek, position and duration read them to turn player times into times
 * within the track. Each state change is passed on to the registered OnPlayerStateListeners.
 */
package com.zalvira.music.smartplayer;

import com.zalvira.music.sdk.HibyMusicSdk;
import com.zalvira.music.sdk.HibySdkConfiguration;
import com.zalvira.music.sdk.MediaPlayer;
import com.zalvira.music.sdk.SmartAv;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.PlayMode;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfoBase;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The playback facade: plays the tracks of a playlist on the SDK's MediaPlayer, moves on at the
 * end of a track as the play mode says, and tells the registered listeners. Listeners may be
 * called off the main thread.
 */
public class SmartPlayer {
    /**
     * Stays null until the first getInstance call, so getInstanceWithoutCheckNull can return null
     * before then.
     */
    private static SmartPlayer sInstance;
    private final MediaPlayer mMediaPlayer;
    /**
     * A copy-on-write list lets a listener add or remove listeners while a callback loop is still
     * iterating, and each loop sees a fixed snapshot.
     */
    private final List<OnPlayerStateListener> mListeners = new CopyOnWriteArrayList<>();
    private final Random mRandom = new Random();
    private Playlist mPlaylist;
    /**
     * Set by playRealIndex and cleared by setStopAndPlaylistNull; the stream callbacks, seek,
     * position and duration all read it.
     */
    private AudioInfo mCurrentAudio;
    private PlayMode mPlayMode = PlayMode.ORDER;

    /** Made on first use, which must be on a thread with a Looper (the SDK's handlers bind to it). */
    public static synchronized SmartPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new SmartPlayer();
        }
        return sInstance;
    }

    public static SmartPlayer getInstanceWithoutCheckNull() {
        return sInstance;
    }

    private SmartPlayer() {
        // The SDK is initialised here, before MediaPlayer.getInstance is taken, so init runs once,
        // when the singleton is first built.
        HibyMusicSdk.init(InitUtil.getApplicationContext(), new HibySdkConfiguration(false, HibyMusicSdk.DEVICE_TYPE_UNKNOWN));
        mMediaPlayer = MediaPlayer.getInstance();
        mMediaPlayer.addMediaEventListener(new MediaPlayer.SimpleMediaEventListener() {
            @Override
            public void onStreamStart(String path) {
                // Read once into a local so that, even if the field is cleared between the check
                // and its use, no null reaches the listeners.
                AudioInfo audio = mCurrentAudio;
                if (audio == null) {
                    return;
                }
                for (OnPlayerStateListener listener : mListeners) {
                    listener.onAudioStarted(audio.uuid());
                }
                // Only AudioInfoBase tracks carry an AudioItem, so other kinds report the start
                // but no metadata.
                if (audio instanceof AudioInfoBase) {
                    for (OnPlayerStateListener listener : mListeners) {
                        listener.onMetaAvailable(((AudioInfoBase) audio).audioItem());
                    }
                }
            }

            @Override
            public void onStreamEnd() {
                for (OnPlayerStateListener listener : mListeners) {
                    listener.onAudioComplete();
                }
                // Listeners hear the completion before the next track is chosen, so
                // onAudioComplete comes before the next track's callbacks.
                playAfterEnd();
            }

            @Override
            public void onError(int err) {
                notifyError(err);
            }
        });
    }

    public void addOnPlayerStateListener(OnPlayerStateListener listener) {
        // Null and already-registered listeners are ignored, so no listener is called twice for
        // one event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnPlayerStateListener(OnPlayerStateListener listener) {
        mListeners.remove(listener);
    }

    public Playlist getCurrentPlayingList() {
        return mPlaylist;
    }

    public AudioInfo getCurrentPlayingAudioInfo() {
        return mCurrentAudio;
    }

    public void setPlaylist(Playlist playlist) {
        // The same object again sends no updatePlaylist, and neither does null when no playlist is
        // set.
        if (playlist == mPlaylist) {
            return;
        }
        mPlaylist = playlist;
        for (OnPlayerStateListener listener : mListeners) {
            listener.updatePlaylist();
        }
    }

    /** Plays track realIndex of the playlist, from startMs into the track. */
    public void playRealIndex(Playlist playlist, int realIndex, int startMs) {
        // A null playlist or an index outside it returns without telling listeners of any error.
        if (playlist == null || realIndex < 0 || realIndex >= playlist.size()) {
            return;
        }
        setPlaylist(playlist);
        playlist.setPosition(realIndex);
        mCurrentAudio = playlist.get(realIndex);
        AudioItem item = ((AudioInfoBase) mCurrentAudio).audioItem();
        // A track with a positive index and length stops at its end in the file, e.g. start 60000
        // and length 180000 give stop 240000. Any other track passes -1.
        int stop = item.index > 0 && item.length > 0 ? item.startLocation + item.length : -1;
        int err = mMediaPlayer.play(item.path, item.startLocation + startMs, stop, item.index, null, null);
        // By this point the playlist position and mCurrentAudio already point at the new track
        // even though playing it failed.
        if (err != 0) {
            notifyError(err);
        }
    }

    private void notifyError(int err) {
        for (OnPlayerStateListener listener : mListeners) {
            listener.onError(err);
        }
    }

    /** At the end of a track: the same one (SINGLE), the next one (ORDER stops after the last). */
    private void playAfterEnd() {
        Playlist playlist = mPlaylist;
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        int position = playlist.getPosition();
        switch (mPlayMode) {
            case SINGLE:
                play(playlist, position);
                break;
            case ORDER:
                // ORDER stops after the last track: with 3 tracks at position 2, 2 + 1 is not
                // below 3, so stop() is called.
                if (position + 1 < playlist.size()) {
                    play(playlist, position + 1);
                } else {
                    stop();
                }
                break;
            default:
                // RANDOM and any other mode move by one through move(), which picks a random index
                // when the mode is RANDOM.
                playNext();
        }
    }

    public void playNext() {
        move(1);
    }

    public void playPrevious() {
        move(-1);
    }

    private void move(int step) {
        Playlist playlist = mPlaylist;
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        int size = playlist.size();
        // Outside RANDOM the step wraps around: at position 0 of 5, step -1 gives (0 - 1 + 5) % 5
        // = 4. At position -1 (none), step 1 gives 0.
        int index = mPlayMode == PlayMode.RANDOM ? mRandom.nextInt(size) : (playlist.getPosition() + step + size) % size;
        play(playlist, index);
    }

    /** An online track plays through its own play(), which asks for its stream address first. */
    public void play(Playlist playlist, int index) {
        // An index outside the list does nothing.
        if (index < 0 || index >= playlist.size()) {
            return;
        }
        AudioInfo audio = playlist.get(index);
        if (audio.isCloudAudio()) {
            audio.play();
        } else {
            // A local track always starts from the beginning of its own part of the file.
            playRealIndex(playlist, index, 0);
        }
    }

    public void pause() {
        mMediaPlayer.pause();
        // Listeners hear onPause only when the player really ended up in PAUSE, so pausing while
        // stopped sends nothing.
        if (mMediaPlayer.getState() == MediaPlayer.PlayerState.PAUSE) {
            for (OnPlayerStateListener listener : mListeners) {
                listener.onPause();
            }
        }
    }

    /** Resumes a paused track, or plays the current one again once it has stopped. */
    public void resume() {
        if (mMediaPlayer.getState() == MediaPlayer.PlayerState.PAUSE) {
            mMediaPlayer.resume();
            for (OnPlayerStateListener listener : mListeners) {
                listener.onResume();
            }
        } else if (!mMediaPlayer.isPlayingOrpreparing() && mPlaylist != null && mPlaylist.getPosition() >= 0) {
            play(mPlaylist, mPlaylist.getPosition());
        }
    }

    public void stop() {
        mMediaPlayer.stop();
        for (OnPlayerStateListener listener : mListeners) {
            listener.onStop();
        }
    }

    public void setStopAndPlaylistNull() {
        // stop() tells listeners first; then the track is cleared, and setPlaylist(null) sends
        // updatePlaylist only if a playlist was set.
        stop();
        mCurrentAudio = null;
        setPlaylist(null);
    }

    /** Moves to ms into the current track. */
    public void seek(int ms) {
        // Times given within the track become file times: seek(5000) on a track starting at 60000
        // seeks the player to 65000.
        mMediaPlayer.seek(startOfCurrent() + ms);
    }

    /** The position in the current track, in ms. */
    public int position() {
        // The reverse of seek: the player at 75000 on a track starting at 60000 gives 15000.
        return mMediaPlayer.getPosition() - startOfCurrent();
    }

    public int duration() {
        AudioInfo audio = mCurrentAudio;
        // A track with a positive index reports its own length; any other, or no track, takes the
        // whole stream's duration from the player.
        return audio instanceof AudioInfoBase && ((AudioInfoBase) audio).audioItem().index > 0
                ? ((AudioInfoBase) audio).audioItem().length : mMediaPlayer.getDuration();
    }

    private int startOfCurrent() {
        AudioInfo audio = mCurrentAudio;
        // Without a current AudioInfoBase the offset is 0, so times are the player's own.
        return audio instanceof AudioInfoBase ? ((AudioInfoBase) audio).audioItem().startLocation : 0;
    }

    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    public MediaPlayer.PlayerState state() {
        return mMediaPlayer.getState();
    }

    public PlayMode playMode() {
        return mPlayMode;
    }

    public void setPlayMode(PlayMode mode) {
        mPlayMode = mode;
        for (OnPlayerStateListener listener : mListeners) {
            listener.onPlayModeChanged(mode);
        }
    }

    /** Whether a Roon stream holds the output: the engine then reports its sample rate. */
    public boolean isRoonFocusAudio() {
        return SmartAv.getInstance().native_getRoonSampleRate() > 0;
    }

    /** Tells the engine whether the system audio manager may take the output from an MQA stream. */
    public void setMmqFlagForSystemAudioManger(int flag) {
        SmartAv.getInstance().native_setIntAttr("mmq_system_audio_manager", flag);
    }

    public interface OnPlayerStateListener {
        void onAudioStarted(String uuid);

        void onStop();

        void onPause();

        void onResume();

        void onError(int errorCode);

        void onMetaAvailable(AudioItem item);

        void onAudioComplete();

        void onPlayModeChanged(PlayMode mode);

        void updatePlaylist();
    }

    /**
     * Every callback does nothing, so a subclass overrides only the events it wants.
     */
    public static class SimplePlayerStateListener implements OnPlayerStateListener {
        public SimplePlayerStateListener() {
        }

        @Override
        public void onAudioStarted(String uuid) {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onMetaAvailable(AudioItem item) {
        }

        @Override
        public void onAudioComplete() {
        }

        @Override
        public void onPlayModeChanged(PlayMode mode) {
        }

        @Override
        public void updatePlaylist() {
        }
    }
}
