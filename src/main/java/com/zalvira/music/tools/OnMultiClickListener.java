package com.zalvira.music.tools;

import android.os.SystemClock;
import android.view.View;

/** A click listener that ignores clicks coming faster than one per half second. */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onMultiClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onMultiClick(view);
        }
    }
}
