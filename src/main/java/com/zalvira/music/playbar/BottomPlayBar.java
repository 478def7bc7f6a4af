package com.zalvira.music.playbar;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.zalvira.music.R;
import com.zalvira.music.tools.Util;

/**
 * The mini now-playing bar a screen adds to its bottom container: a tap on the bar opens the
 * player, the button plays or pauses.
 */
public class BottomPlayBar {

    private final Activity activity;
    private final View view;
    private final ImageButton playPauseButton;

    public BottomPlayBar(Activity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.bottom_play_bar, new FrameLayout(activity), false);
        playPauseButton = view.findViewById(R.id.play_bar_play_pause);
        view.setOnClickListener(v -> activity.startActivity(Util.getAudioPlayIntent(activity)));
        playPauseButton.setOnClickListener(v -> playOrPause());
        resume();
    }

    public View getView() {
        return view;
    }

    /** Brings the bar up to date with playback. */
    public void resume() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        boolean playing = audioManager != null && audioManager.isMusicActive();
        playPauseButton.setImageResource(playing ? R.drawable.play_bar_pause : R.drawable.play_bar_play);
    }

    /** Takes the bar off its screen. */
    public void release() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /** Sends play/pause to the active media session, as a headset button does. */
    private void playOrPause() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        }
    }
}
