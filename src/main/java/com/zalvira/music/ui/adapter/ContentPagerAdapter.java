/*
 * Holds the pager's fragment pages and reports which one became the shown page. setFragments swaps
 * the whole list and notifies the pager; with POSITION_NONE for every page and ids taken from
 * fragment identity, the pager drops its old pages and asks getItem for the new fragments.
 * setPrimaryItem keeps the shown fragment in currentFragment for getCurrentFragment and calls the
 * listener only when that fragment changes.
 */
package com.zalvira.music.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pager over a list of pages that can be replaced as a whole. */
public class ContentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private Fragment currentFragment;
    private FragmentChangeListener fragmentChangeListener;

    public ContentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        // The caller's list is copied, so later changes to it do not change the pages until
        // setFragments is called.
        this.fragments.addAll(fragments);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        notifyDataSetChanged();
    }

    public void setFragmentChangeListener(FragmentChangeListener listener) {
        fragmentChangeListener = listener;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /** Each page is known by its fragment, so a replaced list brings in the new fragments. */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as gone on notifyDataSetChanged, so all pages are removed and rebuilt
        // from the current list.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // setPrimaryItem can be called again for the same page; comparing by reference makes the
        // listener fire once per change of page.
        if (object != currentFragment) {
            currentFragment = (Fragment) object;
            if (fragmentChangeListener != null) {
                fragmentChangeListener.FragmentHasChange();
            }
        }
    }

    public interface FragmentChangeListener {
        void FragmentHasChange();
    }
}
