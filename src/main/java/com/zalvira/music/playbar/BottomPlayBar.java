/*
 * Builds a now-playing bar and keeps it in step with the player. The constructor inflates the view
 * and wires a tap to open the player and the button to toggle playback. It then registers a state
 * listener and fills the bar once; after that, each player event reruns resume on the UI thread.
 * The owner places getView in its layout and calls release when done, which unregisters the
 * listener and detaches the view.
 */
package com.zalvira.music.playbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvira.music.R;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.tools.Util;

/**
 * The mini now-playing bar a screen adds to its bottom container: a tap on the bar opens the
 * player, the button plays or pauses.
 */
public class BottomPlayBar {

    private final Activity activity;
    private final View view;
    private final ImageButton playPauseButton;
    private final TextView titleView;
    private final TextView artistView;
    /** Player callbacks may come off the main thread; the bar is brought up to date on it. */
    private final SmartPlayer.SimplePlayerStateListener playerStateListener = new SmartPlayer.SimplePlayerStateListener() {
        @Override
        public void onAudioStarted(String uuid) {
            update();
        }

        @Override
        public void onPause() {
            update();
        }

        @Override
        public void onResume() {
            update();
        }

        @Override
        public void onStop() {
            update();
        }

        private void update() {
            activity.runOnUiThread(BottomPlayBar.this::resume);
        }
    };

    public BottomPlayBar(Activity activity) {
        this.activity = activity;
        // A throwaway FrameLayout supplies layout parameters for inflating without attaching, and
        // the owner adds the view itself.
        view = LayoutInflater.from(activity).inflate(R.layout.bottom_play_bar, new FrameLayout(activity), false);
        playPauseButton = view.findViewById(R.id.play_bar_play_pause);
        titleView = view.findViewById(R.id.play_bar_title);
        artistView = view.findViewById(R.id.play_bar_artist);
        view.setOnClickListener(v -> activity.startActivity(Util.getAudioPlayIntent(activity)));
        playPauseButton.setOnClickListener(v -> playOrPause());
        SmartPlayer.getInstance().addOnPlayerStateListener(playerStateListener);
        // Fills the bar at once, rather than waiting for the first player event.
        resume();
    }

    public View getView() {
        return view;
    }

    /** Brings the bar up to date with playback. */
    public void resume() {
        AudioInfo audio = PlayerManager.getInstance().currentPlayingAudio();
        // With nothing playing, the title shows a placeholder string and the artist line is
        // cleared.
        titleView.setText(audio == null ? activity.getString(R.string.play_bar_nothing_playing) : audio.displayName());
        artistView.setText(audio == null ? null : audio.artist());
        boolean playing = PlayerManager.getInstance().isPlaying();
        playPauseButton.setImageResource(playing ? R.drawable.play_bar_pause : R.drawable.play_bar_play);
    }

    /** Takes the bar off its screen. */
    public void release() {
        // Until this runs, the player keeps a reference to the listener and so to this bar and its
        // activity.
        SmartPlayer.getInstance().removeOnPlayerStateListener(playerStateListener);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    private void playOrPause() {
        // Passes the opposite of the current state: while playing this gives false, while paused
        // it gives true.
        PlayerManager.getInstance().playOrPause(!PlayerManager.getInstance().isPlaying());
    }
}
