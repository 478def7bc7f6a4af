/*
 * Passes a click, with its view, to the search screen's onBackClick. The listener holds the
 * activity for as long as it lives.
 */
package com.zalvira.music.online.tidal;

import android.view.View;

import com.zalvira.music.onlinesource.tidal.TidalSearchActivity;

/** Forwards a click to TidalSearchActivity.onBackClick. */
public class BackButtonClickListener implements View.OnClickListener {
    private final TidalSearchActivity activity;

    public BackButtonClickListener(TidalSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackClick(v);
    }
}
