package com.zalvira.music.online;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvira.music.Presenter.TabPresenter;

import java.util.List;

/**
 * The view side of the tabbed online pages (artist, favourites, genres): a presenter fills the
 * header, the tab labels and the pages, and follows the pager.
 */
public interface PlaylistContract {

    interface PlaylistCallback extends TabPresenter.TabView {
        ViewPager getViewPager();

        void updateFragmentDatas(List<Fragment> fragments);

        void updateMenuView(List<Integer> stringResIds);

        void updateSelectPosition(int position);

        /** (name shown under the avatar, avatar URL, title bar text) */
        void updateHeader(String displayName, String avatarUrl, String titleBarText);
    }
}
