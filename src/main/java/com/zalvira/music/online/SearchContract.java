package com.zalvira.music.online;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvira.music.Presenter.TabPresenter;

import java.util.List;

/**
 * The view side of the online search screens: the search text, the result tabs and pages.
 */
public interface SearchContract {

    interface SearchView extends TabPresenter.TabView {
        String getSearchString();

        void cleanSearchEditText();

        ViewPager getViewPager();

        void updateSearchEditTextString(String text);

        void updateMenuView(List<Integer> stringResIds);

        void updateSelectPosition(int position);

        void openDrawer();

        void updateFragmentDatas(List<Fragment> fragments);
    }
}
