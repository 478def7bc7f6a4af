/*
 * Builds a screen with a horizontal menu strip over a ViewPager of pages and a bottom play bar,
 * driven by a QobuzGenresPresenter. onCreate inflates the layout, wires the views and adapter,
 * adds the play bar, and only then attaches the presenter. After that, menu ids arrive through
 * updateMenuView and pages through updateFragmentDatas. Selection, and on TV builds D-pad focus,
 * are coordinated through menuItemMap, a title-keyed map shared with the presenter. Lifecycle
 * calls are forwarded to the presenter, the play bar and each refreshable page.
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

import com.zalvira.music.online.qobuz.QobuzGenresPresenter;
import com.zalvira.music.online.PlaylistContract;
import com.zalvira.music.ui.fragment.RefreshableFragment;
import com.zalvira.music.ui.fragment.TypedFragment;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QobuzGenresActivity extends BaseActivity implements PlaylistContract.PlaylistCallback,View.OnClickListener{

    public final static int FIRST_TAB = 0;
    public final static int SECOND_TAB = 1;
    public final static int THIRD_TAB = 2;
    public final static int FOURTH_TAB = 3;



    /**
     * Starts over the empty fragments list; updateFragmentDatas replaces its pages.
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
    private QobuzGenresPresenter presenter;

    private BottomPlayBar bottomPlayBar;

    public FrameLayout bottomPlayBarContainer;

    /**
     * Ids in page order; a pager position is used directly as an index here to find the item to
     * highlight.
     */
    private List<Integer> menuIds = new ArrayList<>();

    /**
     * Maps each resolved menu title to its view. It is shared with the presenter and never
     * emptied, so entries from earlier menus stay unless a new item has the same title.
     */
    private HashMap<String, MenuItemView> menuItemMap = new HashMap<String, MenuItemView>();

    private MenuItemView selectedMenuItem;
    private MenuItemView menuItem;
    private ImageButton backButton;


    /**
     * On focus the item's title tag is sent to the presenter and its background switches to the
     * focused drawable; on blur it switches back. The call also sets the adapter's page-change
     * listener, regardless of whether view is null, once for every menu item built.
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
                    // Set again each time focus changes. Returning false leaves the key
                    // unconsumed, so normal focus movement still follows the presenter call.
                    v.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            String tag = (String) v.getTag();
                            // Ignoring key-up keeps each left or right press from calling the
                            // presenter twice.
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
                // Left null when the page is not a TypedFragment or has an unlisted type, and
                // passed to the presenter as null. A "tracks" page, for example, maps to
                // "AllSongPlaylistFragment".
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
     * The bar's view is added in every case, and the container is hidden only when checkIsLanShow
     * reports true.
     */
    private void initBottomPlayBar() {
        bottomPlayBar = new BottomPlayBar(this);
        bottomPlayBarContainer = (FrameLayout) findViewById(R.id.bottom_play_bar_container);
        bottomPlayBarContainer.addView(bottomPlayBar.getView());
        if (Util.checkIsLanShow(this)){
            bottomPlayBarContainer.setVisibility(View.GONE);
        }
    }
    /**
     * Runs only on TV builds, giving the back button to the base class focus helper.
     */
    private void initFoucsMove() {
        setFoucsMove(backButton,0);
    }

    private void initPresenter() {
        presenter = new QobuzGenresPresenter();
        presenter.attach(this,this);
    }

    private void initView() {
        backButton = (ImageButton) $(R.id.back_button);
        backButton.setOnClickListener(this::finishActivity);
        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        centerScrollView = (CenterLockHorizontalScrollview) findViewById(com.zalvira.music.sdk.R.id.scrollView);
        // Computes a quarter of the usable width by integer division. If the screen is 720px and
        // dip2px(33) returns 66, the result is (720 - 66) / 4 = 163.
        int screenwidth = GetSize.getscreenWidth(this);
        int scrollheight = (int) (screenwidth - GetSize.dip2px(this,33))/4;
        itemWidth = scrollheight ;

        viewPager = (ChildViewPager) findViewById(R.id.view_pager);
        // Retains three pages on each side of the current page, so a pager of up to four pages
        // keeps them all.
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


    private void finishActivity(View view) {
        finish();
    }

    /**
     * Nulling the field after release makes repeat calls harmless and turns off the visibility
     * changes in onConfigurationChanged.
     */
    private void removeBottomPlayBar() {
        if(bottomPlayBar != null){
            bottomPlayBar.release();
            bottomPlayBar = null;
        }
    }

    /**
     * Calls updateUIForCall on each page that implements RefreshableFragment; a null list returns
     * at once.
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
     * The title shows bName; the other two arguments are unused.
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
     * Landscape hides the container and the bar view, and other orientations show them. This only
     * applies while both references are set.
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
     * Views and adapter are created before the presenter is attached, because updateMenuView and
     * updateFragmentDatas depend on menuLayout, viewPager and pagerAdapter.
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
    }

    /**
     * Presenter first, then the play bar, then the base class.
     */
    @Override
    public void onDestroy() {
        presenter.onDestroy();
        removeBottomPlayBar();
        super.onDestroy();
    }

    /**
     * Each refreshable page is updated after the presenter and play bar resume.
     */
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
     * Removes the pager's current child views, then passes the new list to the adapter. The same
     * list object is stored for updateFragmentUI.
     */
    public void updateFragmentDatas(List<Fragment> fragments) {
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        this.fragments = fragments;
        pagerAdapter.setFragments(this.fragments);
    }

    /**
     * Empties the previously held id list, adopts the new one, and rebuilds the strip with one
     * MenuItemView per id. Each view is registered under its title. The current pager page is then
     * highlighted and the map passed to the presenter.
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
            // The container is made unfocusable so focus goes to the items. The tag carries the
            // title used as the key into menuItemMap.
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
     * Throws from List.get when position is outside menuIds, for instance with no menu ids and the
     * pager at 0. When the title has no view, the previous item is only deselected.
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
