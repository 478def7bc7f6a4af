/*
 * Reuses the full-screen player unchanged and only lets its window appear over the lock screen and
 * wake the display.
 */
package com.zalvira.music.Activity.Activity3;

import android.os.Bundle;

import com.zalvira.music.Activity.AudioPlayActivity;

/** The player shown over the lock screen. */
public class HiByScreenActivity extends AudioPlayActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        setTurnScreenOn(true);
    }
}
