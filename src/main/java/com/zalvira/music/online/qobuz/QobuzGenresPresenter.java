/*
 * Shows the genre tapped on the genre list: its name in the title bar and two tabs, featured
 * albums and featured playlists, each page requesting its own path.
 */
package com.zalvira.music.online.qobuz;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.zalvira.music.Presenter.TabPresenter;
import com.zalvira.music.online.PlaylistContract;
import com.zalvira.music.ui.fragment.OnlineListFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/** The Qobuz genre page: the genre last tapped (a sticky genre item) with its albums and playlists in tabs. */
public class QobuzGenresPresenter extends TabPresenter {

    public void attach(Activity activity, PlaylistContract.PlaylistCallback view) {
        bind(activity, view);
        // Precondition: the genre list posted the tapped item as a sticky event before this screen
        // opened; the event is read here, not removed.
        QobuzGenreListBean.GenresBean.ItemsBean genre = EventBus.getDefault().getStickyEvent(QobuzGenreListBean.GenresBean.ItemsBean.class);
        view.updateHeader(null, null, genre.getName());
        List<Fragment> pages = new ArrayList<>();
        List<Integer> labels = new ArrayList<>();
        for (String kind : new String[]{"albums", "playlists"}) {
            OnlineListFragment page = QobuzPages.page(kind);
            // For genre id g1 this gives "album/getFeatured?genre_id=g1" on the albums tab and
            // "playlist/getFeatured?genre_id=g1" on the playlists tab.
            String path = (kind.equals("albums") ? "album" : "playlist") + "/getFeatured?genre_id=" + genre.getId();
            page.setRequest(QobuzPages.request(kind, path, genre.getName()));
            pages.add(page);
            labels.add(QobuzPages.label(kind));
        }
        showTabs(pages, labels);
    }
}
