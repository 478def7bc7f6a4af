/*
 * Relays each click on the view it is attached to to the held activity's onKeyboardClick with that
 * view, so the activity decides what the click does.
 */
package com.zalvira.music.online.tidal;

import android.view.View;

import com.zalvira.music.onlinesource.tidal.TidalSearchActivity;

/** Forwards a click to TidalSearchActivity.onKeyboardClick. */
public class SearchEditTextClickListener implements View.OnClickListener {
    private final TidalSearchActivity activity;

    public SearchEditTextClickListener(TidalSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onKeyboardClick(v);
    }
}
