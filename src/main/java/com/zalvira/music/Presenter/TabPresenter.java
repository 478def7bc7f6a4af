package com.zalvira.music.Presenter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvira.music.ui.widgets.MenuItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the presenters of the tabbed screens: it hands the pages and tab labels to the view,
 * keeps the tab row and the pager in step, and moves the D-pad focus along the tabs (TV builds).
 * The tab maps are keyed by the tabs' resolved label text.
 */
public abstract class TabPresenter {
    protected Activity activity;
    protected TabView tabView;
    /** String resource ids of the tab labels, in page order. */
    protected List<Integer> tabLabels = new ArrayList<>();

    /** The view side every tabbed screen has. */
    public interface TabView {
        ViewPager getViewPager();

        void updateFragmentDatas(List<Fragment> fragments);

        void updateMenuView(List<Integer> stringResIds);

        void updateSelectPosition(int position);
    }

    protected void bind(Activity activity, TabView view) {
        this.activity = activity;
        this.tabView = view;
        view.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabView.updateSelectPosition(position);
            }
        });
    }

    /** Shows the pages with their tab labels (string resource ids). */
    protected void showTabs(List<Fragment> fragments, List<Integer> labels) {
        tabLabels = new ArrayList<>(labels);
        tabView.updateFragmentDatas(fragments);
        tabView.updateMenuView(new ArrayList<>(labels));
    }

    private int indexOf(String label) {
        for (int i = 0; i < tabLabels.size(); i++) {
            if (activity.getString(tabLabels.get(i)).equals(label)) {
                return i;
            }
        }
        return -1;
    }

    private void focusTab(HashMap<String, MenuItemView> menuItems, int index) {
        if (index >= 0 && index < tabLabels.size()) {
            MenuItemView item = menuItems.get(activity.getString(tabLabels.get(index)));
            if (item != null) {
                item.requestFocus();
            }
        }
    }

    /** A tab got the focus: its page is shown. */
    public void setCurrentView(HashMap<String, MenuItemView> menuItems, String label) {
        int index = indexOf(label);
        if (index >= 0) {
            tabView.getViewPager().setCurrentItem(index);
        }
    }

    public void setRightViewGetFocus(HashMap<String, MenuItemView> menuItems, String label) {
        focusTab(menuItems, indexOf(label) + 1);
    }

    public void setLeftViewGetFocus(HashMap<String, MenuItemView> menuItems, String label) {
        focusTab(menuItems, indexOf(label) - 1);
    }

    /** The page changed to one of the known kinds (fragmentKey not null): its tab takes the focus. */
    public void setViewGetFocus(HashMap<String, MenuItemView> menuItems, String fragmentKey) {
        if (fragmentKey != null) {
            focusTab(menuItems, tabView.getViewPager().getCurrentItem());
        }
    }

    /** A tap on a tab shows its page. */
    public void initMenuListener(HashMap<String, MenuItemView> menuItems) {
        for (final String label : menuItems.keySet()) {
            menuItems.get(label).setOnClickListener(v -> setCurrentView(menuItems, label));
        }
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
