/*
 * Fills the favourites screen: a header with only the title bar text, then one tab per
 * QobuzPages.KINDS entry, each listing one kind of the user's favourites.
 */
package com.zalvira.music.online.qobuz;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.smartinterview.my.R;
import com.zalvira.music.Presenter.TabPresenter;
import com.zalvira.music.online.PlaylistContract;
import com.zalvira.music.ui.fragment.OnlineListFragment;

import java.util.ArrayList;
import java.util.List;

/** The user's Qobuz favourites: songs, artists, playlists (the user's own among them) and albums in tabs. */
public class QobuzFavouritePresenter extends TabPresenter {

    public void attach(Activity activity, PlaylistContract.PlaylistCallback view) {
        bind(activity, view);
        String title = activity.getString(R.string.qobuz_favourites);
        // No display name or avatar: both are null.
        view.updateHeader(null, null, title);
        List<Fragment> pages = new ArrayList<>();
        List<Integer> labels = new ArrayList<>();
        for (String kind : QobuzPages.KINDS) {
            OnlineListFragment page = QobuzPages.page(kind);
            // The paths differ only in their type, e.g.
            // "favorite/getUserFavorites?type=playlists"; every page's request carries the screen
            // title.
            page.setRequest(QobuzPages.request(kind, "favorite/getUserFavorites?type=" + kind, title));
            pages.add(page);
            labels.add(QobuzPages.label(kind));
        }
        showTabs(pages, labels);
    }
}
