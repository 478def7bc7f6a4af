/*
 * Lays out Tidal tab pages for subclasses. attachTo stores the view and hands the activity to
 * bind, and showPages reads the activity field for tab titles. In showPages, each kind name picks
 * a label, a fragment type and a request for the list at path plus "/" plus kind.
 */
package com.zalvira.music.online.tidal;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.smartinterview.my.R;
import com.zalvira.music.Presenter.TabPresenter;
import com.zalvira.music.online.PlaylistContract;
import com.zalvira.music.ui.fragment.AlbumPlaylistFragment;
import com.zalvira.music.ui.fragment.ArtistPlaylistFragment;
import com.zalvira.music.ui.fragment.OnlineListFragment;
import com.zalvira.music.ui.fragment.SongListFragment;
import com.zalvira.music.ui.fragment.StylePlaylistFragment;

import java.util.ArrayList;
import java.util.List;

/** The Tidal tabbed pages: one page per kind of list under a path of the service. */
abstract class TidalTabPresenter extends TabPresenter {
    protected PlaylistContract.PlaylistCallback view;

    protected void attachTo(Activity activity, PlaylistContract.PlaylistCallback view) {
        this.view = view;
        bind(activity, view);
    }

    /** One page for each kind ("tracks", "artists", "playlists", "albums") of the lists under path. */
    protected void showPages(String path, String... kinds) {
        List<Fragment> fragments = new ArrayList<>();
        List<Integer> labels = new ArrayList<>();
        for (String kind : kinds) {
            // Any kind other than "tracks", "artists" or "playlists" falls through to the albums
            // label and fragment.
            int label = kind.equals("tracks") ? R.string.tidal_tab_tracks : kind.equals("artists") ? R.string.tidal_tab_artists
                    : kind.equals("playlists") ? R.string.tab_tidal_style : R.string.tidal_tab_albums;
            OnlineListFragment page = kind.equals("tracks") ? new SongListFragment() : kind.equals("artists") ? new ArtistPlaylistFragment()
                    : kind.equals("playlists") ? new StylePlaylistFragment() : new AlbumPlaylistFragment();
            String title = activity.getString(label);
            // For path "artists/7" and kind "albums", the page gets a TidalAlbumPageRequest at
            // "artists/7/albums", titled with the tab label's text.
            page.setRequest(kind.equals("albums") ? new TidalAlbumPageRequest(path + "/" + kind, title) : new TidalPageRequest(path + "/" + kind, title));
            fragments.add(page);
            labels.add(label);
        }
        // fragments and labels were filled in the same loop, so their indexes match tab for tab.
        showTabs(fragments, labels);
    }
}
