/*
 * Passes a click, with its view, to the genre screen's onBackButtonClick. The listener holds the
 * activity for as long as it lives.
 */
package com.zalvira.music.online.tidal;

import android.view.View;

import com.zalvira.music.onlinesource.tidal.TidalGenresActivity;

/** Forwards a click to TidalGenresActivity.onBackButtonClick. */
public class BackButtonListener implements View.OnClickListener {
    private final TidalGenresActivity activity;

    public BackButtonListener(TidalGenresActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackButtonClick(v);
    }
}
