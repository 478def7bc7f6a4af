/*
 * Passes a click on the playlist categories' retry button, with its view, to the activity's
 * onRetryButtonClick. The listener keeps the activity for as long as it lives.
 */
package com.zalvira.music.online.sony;

import android.view.View;

import com.zalvira.music.onlinesource.sonyhires.SonyPlayListCategoryActivity;

/** The retry button of the playlist categories' offline panel. */
public class SonyPlayListRetryClickListener implements View.OnClickListener {
    private final SonyPlayListCategoryActivity activity;

    public SonyPlayListRetryClickListener(SonyPlayListCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onRetryButtonClick(view);
    }
}
