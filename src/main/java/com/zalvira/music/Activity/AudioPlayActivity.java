/*
 * Shows the current track, a seek bar with elapsed and total time, and buttons for previous, next,
 * play/pause and play mode, all acting through the player manager. The player state listener posts
 * refresh to the main thread on each start, pause, resume, stop or mode change. A separate ticker
 * repeats every 500 ms between onResume and onPause to move the seek bar and the time text. The
 * listener is added in onCreate and removed in onDestroy.
 */
package com.zalvira.music.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvira.music.R;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.PlayMode;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.player.PlayerManager;

import java.util.Locale;

/** The full-screen player: the playing track, its position, transport and play mode. */
public class AudioPlayActivity extends AppCompatActivity {
    /**
     * Main-looper handler, so work posted from the player listener runs on the UI thread, where
     * views may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView titleView;
    private TextView artistView;
    private TextView positionView;
    private SeekBar seekBar;
    private Button playButton;
    private Button modeButton;

    private final SmartPlayer.SimplePlayerStateListener playerListener = new SmartPlayer.SimplePlayerStateListener() {
        @Override
        public void onAudioStarted(String uuid) {
            handler.post(AudioPlayActivity.this::refresh);
        }

        @Override
        public void onPause() {
            handler.post(AudioPlayActivity.this::refresh);
        }

        @Override
        public void onResume() {
            handler.post(AudioPlayActivity.this::refresh);
        }

        @Override
        public void onStop() {
            handler.post(AudioPlayActivity.this::refresh);
        }

        @Override
        public void onPlayModeChanged(PlayMode mode) {
            handler.post(AudioPlayActivity.this::refresh);
        }
    };

    /**
     * Reschedules itself after each run; onPause removes it, so it stops while the screen is not
     * in the foreground.
     */
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            showPosition();
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);
        titleView = findViewById(R.id.audio_play_title);
        artistView = findViewById(R.id.audio_play_artist);
        positionView = findViewById(R.id.audio_play_position);
        seekBar = findViewById(R.id.audio_play_seek);
        playButton = findViewById(R.id.audio_play_play);
        modeButton = findViewById(R.id.audio_play_mode);
        PlayerManager manager = PlayerManager.getInstance();
        findViewById(R.id.audio_play_previous).setOnClickListener(v -> manager.currentPlayer().playPrevious());
        findViewById(R.id.audio_play_next).setOnClickListener(v -> manager.currentPlayer().playNext());
        // Passes the opposite of the current state: a playing track is paused, a paused one
        // resumes.
        playButton.setOnClickListener(v -> manager.playOrPause(!manager.isPlaying()));
        modeButton.setOnClickListener(v -> manager.nextPlayMode());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks only once the user lets go, not on each progress change while dragging;
                // progress is in milliseconds, the unit of duration.
                manager.currentPlayer().seekTo(bar.getProgress());
            }
        });
        SmartPlayer.getInstance().addOnPlayerStateListener(playerListener);
        // First fill, so the screen is correct before any player event arrives.
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(positionTicker);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(positionTicker);
    }

    @Override
    protected void onDestroy() {
        SmartPlayer.getInstance().removeOnPlayerStateListener(playerListener);
        super.onDestroy();
    }

    private void refresh() {
        PlayerManager manager = PlayerManager.getInstance();
        AudioInfo audio = manager.currentPlayingAudio();
        titleView.setText(audio == null ? getString(R.string.no_song_play) : audio.displayName());
        artistView.setText(audio == null ? "" : audio.artist());
        playButton.setText(manager.isPlaying() ? R.string.widget_pause : R.string.widget_play);
        // Picks the label by the mode's ordinal, so the string array must list the modes in the
        // enum's order.
        modeButton.setText(getResources().getStringArray(R.array.player_play_modes)[manager.currentPlayMode().ordinal()]);
        showPosition();
    }

    private void showPosition() {
        SmartPlayer player = SmartPlayer.getInstance();
        // With no track both values are 0, and a negative position is clamped to 0.
        int position = player.getCurrentPlayingAudioInfo() == null ? 0 : Math.max(0, player.position());
        int duration = player.getCurrentPlayingAudioInfo() == null ? 0 : player.duration();
        // Max is set before progress, because SeekBar clamps progress to the current max.
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(position);
        // Milliseconds to m:ss: 185000 gives 185000/60000 = 3 and 185000/1000 % 60 = 5, so "3:05".
        positionView.setText(String.format(Locale.US, "%d:%02d / %d:%02d", position / 60000, position / 1000 % 60, duration / 60000, duration / 1000 % 60));
    }
}
