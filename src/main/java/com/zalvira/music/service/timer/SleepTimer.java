/*
 * Waits sMinutes on the main looper. When the time runs out it resets the minutes to 0 and pauses
 * playback if it is playing.
 */
package com.zalvira.music.service.timer;

import android.os.Handler;
import android.os.Looper;

import com.zalvira.music.smartplayer.player.PlayerManager;

/** Pauses the player when the set number of minutes has passed since start(). */
public class SleepTimer {
    private static final SleepTimer sInstance = new SleepTimer();
    private static int sMinutes;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExpire = () -> {
        sMinutes = 0;
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().playOrPause(false);
        }
    };

    public static SleepTimer getInstance() {
        return sInstance;
    }

    public static void setMinutes(int minutes) {
        sMinutes = minutes;
    }

    public static int getMinutes() {
        return sMinutes;
    }

    public void start() {
        // Any pending expiry is removed first, so a restart never leaves two timers. A value of 0
        // or less only cancels.
        mHandler.removeCallbacks(mExpire);
        if (sMinutes > 0) {
            // Multiplying by a long keeps large minute counts from overflowing int, e.g. 30
            // minutes gives 1,800,000 ms.
            mHandler.postDelayed(mExpire, sMinutes * 60_000L);
        }
    }

    public void cancel() {
        mHandler.removeCallbacks(mExpire);
        sMinutes = 0;
    }
}
