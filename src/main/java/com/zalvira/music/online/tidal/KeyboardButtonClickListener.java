/*
 * Passes a click, with its view, to the search screen's onCleanClick. The listener holds the
 * activity for as long as it lives.
 */
package com.zalvira.music.online.tidal;

import android.view.View;

import com.zalvira.music.onlinesource.tidal.TidalSearchActivity;

/** Forwards a click to TidalSearchActivity.onCleanClick. */
public class KeyboardButtonClickListener implements View.OnClickListener {
    private final TidalSearchActivity activity;

    public KeyboardButtonClickListener(TidalSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onCleanClick(v);
    }
}
