package com.zalvira.music.ui.widgets;

import android.app.Activity;

/** Closes its screen when the user swipes it away (SlidingFinishFrameForLToRLayout). */
public class SlidingFinishListener implements SlidingFinishFrameForLToRLayout.SlidingFinishListener {

    private final Activity activity;

    public SlidingFinishListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish(boolean isViewPager) {
        activity.finish();
    }
}
