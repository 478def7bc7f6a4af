/*
 * Passes a click, with its view, to the favourites screen's onBackClick. The listener holds the
 * activity for as long as it lives.
 */
package com.zalvira.music.online.tidal;

import android.view.View;

import com.zalvira.music.onlinesource.tidal.TidalFavInfoActivity;

/** Forwards a click to TidalFavInfoActivity.onBackClick. */
public class FavBackClickListener implements View.OnClickListener {
    private final TidalFavInfoActivity activity;

    public FavBackClickListener(TidalFavInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackClick(v);
    }
}
