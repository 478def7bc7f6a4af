/*
 * Builds the four result tabs of a Tidal search, and for each new search text gives every tab a
 * fresh request. KINDS, pages and the label list passed to showTabs are matched by index, so all
 * three must keep the same order.
 */
package com.zalvira.music.online.tidal;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.smartinterview.my.R;
import com.zalvira.music.online.SearchActivityPresenter;
import com.zalvira.music.ui.fragment.AlbumPlaylistFragment;
import com.zalvira.music.ui.fragment.AllSongPlaylistFragment;
import com.zalvira.music.ui.fragment.ArtistPlaylistFragment;
import com.zalvira.music.ui.fragment.OnlineListFragment;
import com.zalvira.music.ui.fragment.StylePlaylistFragment;

import java.util.Arrays;
import java.util.List;

/** Tidal search: songs, artists, playlists and albums that match the text, one tab each. */
public class TidalSearchPresenter extends SearchActivityPresenter {
    private static final String[] KINDS = {"tracks", "artists", "playlists", "albums"};
    private final List<OnlineListFragment> pages = Arrays.asList(new AllSongPlaylistFragment(), new ArtistPlaylistFragment(),
            new StylePlaylistFragment(), new AlbumPlaylistFragment());

    @Override
    protected void showResultPages() {
        showTabs(Arrays.<Fragment>asList(pages.toArray(new Fragment[0])),
                Arrays.asList(R.string.tidal_tab_tracks, R.string.tidal_tab_artists, R.string.tab_tidal_style, R.string.tidal_tab_albums));
    }

    @Override
    protected void search(String text) {
        for (int i = 0; i < KINDS.length; i++) {
            // The text is URL-encoded, so "a b&c" becomes "a%20b%26c" and cannot add extra query
            // parameters or break the path.
            String path = "search/" + KINDS[i] + "?query=" + Uri.encode(text);
            // Index 3, "albums", needs the album request type; the search text doubles as the list
            // title.
            pages.get(i).setRequest(i == 3 ? new TidalAlbumPageRequest(path, text) : new TidalPageRequest(path, text));
        }
    }
}
