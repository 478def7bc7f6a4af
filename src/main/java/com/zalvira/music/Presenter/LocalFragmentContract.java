/*
 * Declares the calls the local library presenter makes on its screen: rebuilding tabs and pages,
 * marking and switching the selected page, and exposing the pager.
 */
package com.zalvira.music.Presenter;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/** The local library's view, as its presenter drives it. */
public interface LocalFragmentContract {

    interface LocalView {
        void clearMenu();

        void setMenuItems(List<Integer> stringIds, List<Boolean> noSong);

        void updateFragmentDatas(List<Fragment> fragments);

        void updateSelectPosition(int position);

        void setCurrentPage(int position);

        ViewPager getViewPager();
    }
}
