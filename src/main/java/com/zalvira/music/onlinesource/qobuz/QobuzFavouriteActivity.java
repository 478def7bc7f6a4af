/*
 * Shows a horizontal strip of menu items above a ViewPager of pages, with a bottom play bar in a
 * container below. A QobuzFavouritePresenter is attached in onCreate after the views exist. It
 * supplies the menu string ids through updateMenuView and the pages through updateFragmentDatas.
 * menuItemMap, keyed by each item's title, is the state both sides share for selection and focus.
 * When checkAppIsProductTV is true, menu items also get focus and D-pad listeners that hand
 * navigation to the presenter.
 */
package com.zalvira.music.onlinesource.qobuz;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.horizontalscrollview.CenterLockHorizontalScrollview;
import com.zalvira.music.smartplayer.utils.GetSize;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.ChildViewPager;
import com.zalvira.music.ui.widgets.MarqueeTextView;
import com.zalvira.music.ui.widgets.MenuItemView;
import com.smartinterview.my.R;

import com.zalvira.music.online.qobuz.QobuzFavouritePresenter;
import com.zalvira.music.online.PlaylistContract;
import com.zalvira.music.ui.fragment.RefreshableFragment;
import com.zalvira.music.ui.fragment.TypedFragment;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QobuzFavouriteActivity extends BaseActivity implements PlaylistContract.PlaylistCallback,View.OnClickListener{

    public final static String RESULT_REQUEST_NAME = "Result_Request_Name";

    public final static int FIRST_TAB = 0;
    public final static int SECOND_TAB = 1;
    public final static int THIRD_TAB = 2;
    public final static int FOURTH_TAB = 3;


    /**
     * Built over the initial empty list in initView; updateFragmentDatas later swaps in the
     * presenter's pages.
     */
    private ContentPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private ChildViewPager viewPager;

    private ImageButton searchButton;
    private ImageView menuIcon;
    private MarqueeTextView titleText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView leftLabel;
    private TextView rightLabel;

    private LinearLayout menuLayout;
    public CenterLockHorizontalScrollview centerScrollView;
    private QobuzFavouritePresenter presenter;

    private BottomPlayBar bottomPlayBar;

    public FrameLayout bottomPlayBarContainer;

    /**
     * String resource ids of the menu items in page order; updateSelectPosition indexes it with a
     * pager position, so entry i labels page i.
     */
    private List<Integer> menuIds = new ArrayList<>();

    /**
     * Menu views keyed by their resolved title and also passed to the presenter. It is never
     * cleared, so a later updateMenuView overwrites entries with the same title and leaves the
     * others in place.
     */
    private HashMap<String, MenuItemView> menuItemMap = new HashMap<String, MenuItemView>();

    private MenuItemView selectedMenuItem;
    private MenuItemView menuItem;
    private ImageButton backButton;


    /**
     * Gaining focus reports the item's title tag to the presenter and swaps in the focused
     * background; losing focus restores the normal one. This also registers the adapter's
     * page-change listener, which happens even when view is null and again on every call, once per
     * menu item.
     */
    private void SetFoucsMoveanditemMove(View view){
        if (view!=null){
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        String tag = (String) v.getTag();
                        presenter.setCurrentView(menuItemMap,tag);
                        v.setBackgroundResource(R.drawable.tab_focused_bg);
                    }else {
                        v.setBackgroundResource(R.drawable.tab_normal_bg);
                    }
                    // The key listener is installed again on each focus change. It returns false
                    // for every key, so default focus search still runs after the presenter has
                    // been told.
                    v.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            String tag = (String) v.getTag();
                            // Only key-down is handled, so one press of left or right reaches the
                            // presenter once and not again on release.
                            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                return false;
                            }
                            if (event.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT){
                                presenter.setRightViewGetFocus(menuItemMap,tag);
                            }else if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT){
                                presenter.setLeftViewGetFocus(menuItemMap,tag);
                            }
                            return false;
                        }
                    });
                }
            });
        }
        pagerAdapter.setFragmentChangeListener(new ContentPagerAdapter.FragmentChangeListener() {
            @Override
            public void FragmentHasChange() {
                // Map the current fragment's content type to its menu key
                Fragment fragment = pagerAdapter.getCurrentFragment();
                // Stays null when the page is not a TypedFragment or its type is none of the four
                // listed, and null is then passed to the presenter. A page of type "albums", for
                // example, yields "AlbumPlaylistFragment".
                String moveKey = null;
                if (fragment instanceof TypedFragment) {
                    String type = ((TypedFragment) fragment).getType();
                    if (type.equals("tracks")) {
                        moveKey = "AllSongPlaylistFragment";
                    } else if (type.equals("artists")) {
                        moveKey = "ArtistPlaylistFragment";
                    } else if (type.equals("playlists")) {
                        moveKey = "StylePlaylistFragment";
                    } else if (type.equals("albums")) {
                        moveKey = "AlbumPlaylistFragment";
                    }
                }
                presenter.setViewGetFocus(menuItemMap, moveKey);
            }
        });
    }

    /**
     * The play bar view is always added, and the container is only hidden when checkIsLanShow is
     * true. A later portrait change in onConfigurationChanged can still show it.
     */
    private void initBottomPlayBar() {
        bottomPlayBar = new BottomPlayBar(this);
        bottomPlayBarContainer = (FrameLayout) findViewById(R.id.bottom_play_bar_container);
        bottomPlayBarContainer.addView(bottomPlayBar.getView());
        if (Util.checkIsLanShow(this)){
            bottomPlayBarContainer.setVisibility(View.GONE);
        }
    }
    private void initFoucsMove() {
        setFoucsMove(backButton,0);
    }

    private void initPresenter() {
        presenter = new QobuzFavouritePresenter();
        presenter.attach(this,this);
    }

    private void initView() {
        backButton = (ImageButton) $(R.id.back_button);
        backButton.setOnClickListener(this::finishActivity);
        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        centerScrollView = (CenterLockHorizontalScrollview) findViewById(com.zalvira.music.sdk.R.id.scrollView);
        // Tab width is a quarter of the screen after subtracting 33dp, with integer division. On a
        // 1080px screen where dip2px gives 99, this is (1080 - 99) / 4 = 245.
        int screenwidth = GetSize.getscreenWidth(this);
        int scrollheight = (int) (screenwidth - GetSize.dip2px(this,33))/4;
        itemWidth = scrollheight ;

        viewPager = (ChildViewPager) findViewById(R.id.view_pager);
        // Keeps up to three pages on each side of the current one, so with four or fewer pages
        // none is destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        searchButton = (ImageButton) findViewById(R.id.search_button);
        menuIcon = (ImageView) findViewById(R.id.menu_icon);
        menuIcon.setVisibility(View.VISIBLE);
        titleText = (MarqueeTextView) findViewById(R.id.title_text);

        leftIcon = (ImageView) findViewById(R.id.left_single_icon);
        rightIcon = (ImageView) findViewById(R.id.right_single_icon);
        leftLabel = (TextView) findViewById(R.id.left_single_label);
        rightLabel = (TextView) findViewById(R.id.right_single_label);

        findViewById(R.id.left_double_layout).setVisibility(View.GONE);
        leftIcon.setVisibility(View.GONE);

        searchButton.setOnClickListener(this);

    }

    public int itemWidth;

    private void initButtonListener() {
    }


    private void finishActivity(View view) {
        finish();
    }

    /**
     * Dropping the reference makes a second call do nothing and stops onConfigurationChanged from
     * touching the released bar.
     */
    private void removeBottomPlayBar() {
        if(bottomPlayBar != null){
            bottomPlayBar.release();
            bottomPlayBar = null;
        }
    }

    /**
     * Refreshes every RefreshableFragment in the current list and skips other pages; a null or
     * empty list does nothing.
     */
    private void updateFragmentUI() {
        if (fragments==null){
            return;
        }
        int i = 0;
        for (; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof RefreshableFragment) {
                ((RefreshableFragment) fragment).updateUIForCall();
            }
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Only bName reaches the title; aName and aType are ignored.
     */
    public void updateHeader(String aName, String aType, String bName) {
        titleText.setText(bName);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id)
        {
            default:
                break;

        }
    }

    /**
     * Hides both the container and the play bar view in landscape and shows them in any other
     * orientation. Nothing happens before initBottomPlayBar or after removeBottomPlayBar, when a
     * reference is null.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bottomPlayBarContainer != null && bottomPlayBar != null) {
            bottomPlayBarContainer.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
            bottomPlayBar.getView().setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * initView runs first so that menuLayout, viewPager and pagerAdapter exist before the
     * presenter is attached. These fields are read by updateMenuView and updateFragmentDatas.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_menu_activity);
        initView();
        initBottomPlayBar();
        initPresenter();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()){
            initFoucsMove();
        }
        setStatusBarHeight(findViewById(R.id.title));
    }

    /**
     * The presenter is shut down before the play bar is released, and both happen before the base
     * class teardown.
     */
    @Override
    public void onDestroy() {
        presenter.onDestroy();
        removeBottomPlayBar();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(presenter!=null){
            presenter.onResume();
        }

        if(bottomPlayBar != null){
            bottomPlayBar.resume();
        }

        updateFragmentUI();
    }

    /**
     * Clears the pager's child views before handing the new list to the adapter. The list is kept
     * by reference, so updateFragmentUI iterates the same object the caller passed.
     */
    public void updateFragmentDatas(List<Fragment> fragments) {
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        this.fragments = fragments;
        pagerAdapter.setFragments(this.fragments);
    }

    /**
     * Clears the old id list and then keeps the caller's list by reference. One MenuItemView is
     * built per id and stored under its title. The highlight is then synced to the pager's current
     * page, and the map is handed to the presenter.
     */
    public void updateMenuView(List<Integer> menuIds) {
        this.menuIds.clear();
        this.menuIds = menuIds;
        menuLayout.removeAllViews();
        for (Integer stringID : menuIds) {
            menuItem = new MenuItemView(this);
            String title = getResources().getString(stringID);
            menuItem.setText(title);
            menuItem.setStringID(stringID);
            // On TV the layout gives up focus so D-pad focus lands on the items. The title tag
            // lets the focus and key listeners find each item in menuItemMap.
            if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()){
                menuLayout.setFocusable(false);
                menuItem.setFocusable(true);
                menuItem.setTag(title);
                SetFoucsMoveanditemMove(menuItem);
            }
            menuLayout.addView(menuItem);
            menuItemMap.put(getResources().getString(stringID), menuItem);
        }
        int currentPos = viewPager.getCurrentItem();
        updateSelectPosition(currentPos);
        presenter.initMenuListener(menuItemMap);
    }

    /**
     * position must be a valid index into menuIds, or List.get throws; an empty menu with the
     * pager at page 0 fails here. If no view matches the title, the old item stays deselected and
     * nothing is highlighted.
     */
    public void updateSelectPosition(int position) {
        if (selectedMenuItem != null) {
            selectedMenuItem.setSelect(false);
        }
        int stringID = menuIds.get(position);
        MenuItemView menuItem  = menuItemMap.get(getResources().getString(stringID));
        if (menuItem != null) {
            menuItem.setSelect(true);
            selectedMenuItem = menuItem;
            centerScrollView.setCenter(selectedMenuItem);
        }
    }

}
