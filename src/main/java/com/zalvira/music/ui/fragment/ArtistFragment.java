/*
 * Shows Sony artist search results, where each result is a plain artist-name string that serves
 * both as the row text and as the "ARTISTS" extra for the album list screen.
 */
package com.zalvira.music.ui.fragment;

import android.content.Intent;

import com.zalvira.music.onlinesource.sonyhires.SonyArtistAlbumListActivity;

/** The Sony search's artists: a row opens the artist's albums. */
public class ArtistFragment extends SearchResultFragment {
    @Override
    public String getKind() {
        return "artists";
    }

    @Override
    protected String label(Object result) {
        // An artist result is already its name, so the row text is the result itself.
        return (String) result;
    }

    @Override
    protected void open(Object result) {
        startActivity(new Intent(getActivity(), SonyArtistAlbumListActivity.class).putExtra("ARTISTS", (String) result));
    }
}
