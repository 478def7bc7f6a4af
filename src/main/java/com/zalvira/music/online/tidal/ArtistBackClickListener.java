/*
 * Passes a click, with its view, to the artist screen's onBackClick. The listener holds the
 * activity for as long as it lives.
 */
package com.zalvira.music.online.tidal;

import android.view.View;

import com.zalvira.music.onlinesource.tidal.TidalArtistInfoActivity;

/** Forwards a click to TidalArtistInfoActivity.onBackClick. */
public class ArtistBackClickListener implements View.OnClickListener {
    private final TidalArtistInfoActivity activity;

    public ArtistBackClickListener(TidalArtistInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackClick(v);
    }
}
