/*
 * getView binds the presenter to a view and hooks the pager, so each page change marks its tab and
 * notifies the main window. updateDatas registers for scan events and starts a file scan; each
 * ScanEvent then rebuilds five pages, one per tab, using placeholder pages when the library is
 * empty. Tab taps, labels and D-pad moves become page indices or focus requests through two
 * parallel lists of tab strings and page tags. onFragmentDestroyView unregisters and drops the
 * view.
 */
package com.zalvira.music.Presenter;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.smartinterview.my.R;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.contentprovider.ContentProvider;
import com.zalvira.music.smartplayer.contentprovider.filescan.IScanFile;
import com.zalvira.music.smartplayer.event.ScanEvent;
import com.zalvira.music.smartplayer.medialist.MediaListManager;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;
import com.zalvira.music.tools.MenuListTool;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.fragment.AlbumGridPlaylistFragment;
import com.zalvira.music.ui.fragment.AlbumPlaylistFragment;
import com.zalvira.music.ui.fragment.AllSongPlaylistFragment;
import com.zalvira.music.ui.fragment.ArtistPlaylistFragment;
import com.zalvira.music.ui.fragment.FileFragment;
import com.zalvira.music.ui.fragment.NoSongFragment;
import com.zalvira.music.ui.fragment.StylePlaylistFragment;
import com.zalvira.music.ui.widgets.MenuItemView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the local library (the library scan's, LocalProvider's) into the local library's pages
 * and tab strip, and moves between the tabs: by tap, swipe or TV D-pad.
 */
public class LocalFragmentPresenter {
    public static final String KEY_SORT = "local_sort";
    /**
     * Preference read in show(): the value 1 picks the album grid, any other value the album list.
     */
    public static final String KEY_ALBUM_GRID = "local_album_grid";
    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_DATE = 1;
    /** The tabs, and the page tags (LocalFragment's) standing for them. */
    private static final List<Integer> TABS = Arrays.asList(R.string.all_songs, R.string.album, R.string.singer, R.string.style, R.string.folder);
    /**
     * Entry i here is the page for tab i in TABS, so both lists must keep the same order and
     * length.
     */
    private static final List<String> PAGE_TAGS = Arrays.asList("AllSongPlaylistFragment", "AlbumPlaylistFragment",
            "ArtistPlaylistFragment", "StylePlaylistFragment", "FileFragment");
    private LocalFragmentContract.LocalView view;
    private Activity activity;
    private MainActivityInterface mainActivityInterface;
    /**
     * Kept in a field so onFragmentDestroyView can remove the same listener instance it added.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            view.updateSelectPosition(position);
            notifyMainActivity(position);
        }
    };

    public void getView(LocalFragmentContract.LocalView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        view.getViewPager().addOnPageChangeListener(pageListener);
    }

    public void setMainActivityInterfance(MainActivityInterface mainActivityInterface) {
        this.mainActivityInterface = mainActivityInterface;
    }

    /**
     * Starts a library scan; when a scan ends, the pages and tabs are rebuilt. A scan that runs
     * already is not started again: its end serves.
     */
    public void updateDatas() {
        MenuListTool.getInstance().setLocalNeedRefresh(false);
        SmartPlayer.getInstance();  // brings up the SDK, which reads the files' tags
        // Guarded because EventBus throws when a subscriber registers twice, and updateDatas can
        // run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The start callbacks are empty; the pages change only through onScanEvent.
        ContentProvider.getInstance().getScanFile().scan_start(new IScanFile.ScanStartListener() {
            @Override
            public void onStartReady() {
            }

            @Override
            public void onStartFail() {
            }

            @Override
            public void onTimeOut() {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanEvent(ScanEvent event) {
        // A null view means the fragment's view is gone, so the event is dropped.
        if (view != null) {
            show();
        }
    }

    private void show() {
        // One emptiness test governs all five pages: with no music each becomes a NoSongFragment
        // given its tag, and every tab gets the flag true.
        boolean noSong = MediaListManager.getInstance().getAllMusic().size() == 0;
        boolean albumGrid = ShareprefenceTool.getInstance().getIntShareprefence(KEY_ALBUM_GRID, activity, 0) == 1;
        List<Fragment> fragments = new ArrayList<>();
        List<Boolean> noSongs = new ArrayList<>();
        for (String tag : PAGE_TAGS) {
            Fragment page;
            if (noSong) {
                page = new NoSongFragment();
                Bundle arguments = new Bundle();
                arguments.putString("NoSongTag", tag);
                page.setArguments(arguments);
            } else if (tag.equals("AllSongPlaylistFragment")) {
                page = new AllSongPlaylistFragment();
            } else if (tag.equals("AlbumPlaylistFragment")) {
                // The album tab is the only one with two layouts, chosen by the stored grid flag.
                page = albumGrid ? new AlbumGridPlaylistFragment() : new AlbumPlaylistFragment();
            } else if (tag.equals("ArtistPlaylistFragment")) {
                page = new ArtistPlaylistFragment();
            } else if (tag.equals("StylePlaylistFragment")) {
                page = new StylePlaylistFragment();
            } else {
                page = new FileFragment();
            }
            fragments.add(page);
            noSongs.add(noSong);
        }
        view.clearMenu();
        // A copy of TABS is passed, because a list from Arrays.asList is fixed-size and the view
        // receives it as a plain List.
        view.setMenuItems(new ArrayList<>(TABS), noSongs);
        view.updateFragmentDatas(fragments);
    }

    /** Each tab shows its page when tapped. */
    public void initMenuListener(HashMap<String, MenuItemView> menuItems) {
        for (MenuItemView item : menuItems.values()) {
            // The page index is the position of the item's string id in TABS; for example, the
            // album tab gives page 1.
            item.setOnClickListener(v -> view.setCurrentPage(TABS.indexOf(item.getStringID())));
        }
    }

    /** Shows the page of the tab with this label. */
    public void setCurrentView(HashMap<String, MenuItemView> menuItems, String label) {
        // The map is keyed by each tab's displayed label; an unknown label or a non-tab item
        // changes nothing.
        MenuItemView item = menuItems.get(label);
        if (item != null && TABS.contains(item.getStringID())) {
            view.setCurrentPage(TABS.indexOf(item.getStringID()));
        }
    }

    public void setRightViewGetFocus(HashMap<String, MenuItemView> menuItems, String label) {
        focusNeighbour(menuItems, label, 1);
    }

    public void setLeftViewGetFocus(HashMap<String, MenuItemView> menuItems, String label) {
        focusNeighbour(menuItems, label, -1);
    }

    private void focusNeighbour(Map<String, MenuItemView> menuItems, String label, int step) {
        MenuItemView item = menuItems.get(label);
        // Neighbour index is the tab's index plus step: from album (1), right gives singer (2);
        // from all songs (0), left gives -1, which the range check drops. A missing label also
        // gives -1.
        int index = item == null ? -1 : TABS.indexOf(item.getStringID()) + step;
        if (index >= 0 && index < TABS.size()) {
            // The neighbour is found by its resolved label, so the map keys must be the activity's
            // strings for the tab ids.
            MenuItemView neighbour = menuItems.get(activity.getString(TABS.get(index)));
            if (neighbour != null) {
                neighbour.requestFocus();
            }
        }
    }

    /** The page shown changed: its tab takes the focus (TV). */
    public void setViewGetFocus(HashMap<String, MenuItemView> menuItems, String pageTag) {
        int index = PAGE_TAGS.indexOf(pageTag);
        // Maps the page tag through PAGE_TAGS to the tab at the same index, then to its label; an
        // unknown tag moves no focus.
        MenuItemView item = index < 0 ? null : menuItems.get(activity.getString(TABS.get(index)));
        if (item != null) {
            item.requestFocus();
        }
    }

    public void onFragmentDestroyView() {
        EventBus.getDefault().unregister(this);
        if (view != null) {
            view.getViewPager().removeOnPageChangeListener(pageListener);
        }
        // With the view dropped, scan events and onHiddenChanged do nothing.
        view = null;
    }

    public void onHiddenChanged(boolean hidden) {
        if (view != null) {
            if (hidden) {
                // -1 matches neither song-list page, so hiding reports that no song list shows.
                notifyMainActivity(-1);
            } else {
                notifyMainActivity(view.getViewPager().getCurrentItem());
            }
        }
    }

    /** In landscape, tells the main window whether a song list (all songs, albums) shows. */
    private void notifyMainActivity(int position) {
        // Only positions 0 and 1 count as a song list; in portrait, or with no interface set,
        // nothing is sent.
        if (mainActivityInterface != null && Util.checkIsLanShow(activity)) {
            mainActivityInterface.LocalFragmentChange(position == 0 || position == 1);
        }
    }
}
