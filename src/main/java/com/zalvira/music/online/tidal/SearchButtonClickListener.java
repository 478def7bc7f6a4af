/*
 * Passes each click on the view it is set on straight to the held activity's onSearchClick, with
 * the clicked view, and keeps no state itself.
 */
package com.zalvira.music.online.tidal;

import android.view.View;

import com.zalvira.music.onlinesource.tidal.TidalSearchActivity;

/** Forwards a click to TidalSearchActivity.onSearchClick. */
public class SearchButtonClickListener implements View.OnClickListener {
    private final TidalSearchActivity activity;

    public SearchButtonClickListener(TidalSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onSearchClick(v);
    }
}
