/*
 * Shows the user's favourites as tabs over a ViewPager of fragments, with a fixed header image, a
 * title and a bottom play bar. onCreate builds the views and the adapter, then the play bar, then
 * attaches a FavInfoPresenter. The public update methods then fill the tabs, pages, selection and
 * header. On TV builds, each tab's focus and D-pad events go to the presenter, and the current
 * page's TypedFragment type picks the name of the tab to focus. onResume also asks every
 * RefreshableFragment page to refresh its UI.
 */
package com.zalvira.music.onlinesource.tidal;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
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

import com.zalvira.music.online.tidal.FavBackClickListener;
import com.zalvira.music.online.tidal.FavInfoPresenter;
import com.zalvira.music.online.PlaylistContract;
import com.zalvira.music.ui.fragment.RefreshableFragment;
import com.zalvira.music.ui.fragment.TypedFragment;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TidalFavInfoActivity extends BaseActivity implements PlaylistContract.PlaylistCallback, View.OnClickListener{

    public static final int valueZero = 0;
    public static final int valueOne = 1;
    public static final int valueTwo = 2;
    public static final int valueThree = 3;
    public static final String resultRequestNameKey = "Result_Request_Name";

    private List<Integer> menuIds = new ArrayList<>();
    /**
     * Plain HashMap keyed by tab text, so iterating it does not follow the order of the tab row.
     */
    private HashMap<String, MenuItemView> menuItemMap = new HashMap<>();
    private List<Fragment> fragments = new ArrayList<>();
    private LinearLayout menuContainer;
    private ChildViewPager viewPager;
    public CenterLockHorizontalScrollview centerLockScrollView;
    private MenuItemView menuItem;
    private MenuItemView selectedMenuItem;
    /**
     * Computed in initView, but updateMenuView here gives the tabs no layout params, so this width
     * is not applied to them.
     */
    public int itemWidth;
    private ContentPagerAdapter fragmentAdapter;
    private FavInfoPresenter presenter;
    private BottomPlayBar bottomPlayBar;
    public FrameLayout bottomPlayBarContainer;
    private ImageButton navButton;
    private ImageView headerImage;
    private MarqueeTextView titleText;
    private ImageButton backButton;
    private ImageView bannerImage;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView subtitleText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tidal_tab_page);

        // initView must come first: the TV focus setup and updateMenuView use fragmentAdapter,
        // viewPager and the tab container that it creates.
        initView();
        initBottomPlayBar();
        initPresenter();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()){
            initFoucsMove();
        }
        setStatusBarHeight(findViewById(R.id.online_top_tab_items));
    }

    private void initButtonListener() {
    }

    private void initFoucsMove() {
        // 初始化焦点移动逻辑
        // 用于处理遥控器 / 控制器上的焦点切换
        setFoucsMove(backButton, 0);
    }

    /**
     * On focus gain, the tab's tag, its text and map key, names the current tab to the presenter,
     * and the background changes. A new key listener is installed on each focus change. Each call
     * also gives the adapter a new fragment-change listener.
     */
    private void SetFoucsMoveanditemMove(View view) {
        if (view != null)
        {
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        String string = (String) v.getTag();
                        presenter.setCurrentView(menuItemMap,string);
                        v.setBackgroundResource(R.drawable.tab_focused_bg);
                    }
                    else
                        v.setBackgroundResource(R.drawable.tab_normal_bg);
                    // 遥控器左右键切换菜单
                    v.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event)
                        {
                            String stName = (String) v.getTag();
                            // Acts on key-down only, so holding or releasing a key does not move
                            // the tab a second time.
                            if(event.getAction() != KeyEvent.ACTION_DOWN)
                            {
                                return false;
                            }
                            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
                            {
                                presenter.setRightViewGetFocus(menuItemMap, stName);
                            }
                            else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
                            {
                                presenter.setLeftViewGetFocus(menuItemMap, stName);
                            }
                            // Returns false even after handling left or right, so default focus
                            // movement continues.
                            return false;
                        }
                    });
                }
            });
        }
        fragmentAdapter.setFragmentChangeListener(new ContentPagerAdapter.FragmentChangeListener() {
            @Override
            public void FragmentHasChange() {
                Fragment fragment = fragmentAdapter.getCurrentFragment();
                String ret = null;
                // The fragment's type string chooses the tab name. For example, "albums" gives
                // "AlbumPlaylistFragment". A fragment that is not a TypedFragment, or has any
                // other type, leaves ret null.
                if (fragment instanceof TypedFragment){
                    String type = ((TypedFragment)fragment).getType();
                    if(type.equals("tracks")) {
                        ret = "AllSongPlaylistFragment";
                    }
                    else if(type.equals("artists")) {
                        ret = "ArtistPlaylistFragment";
                    }
                    else if(type.equals("playlists")) {
                        ret = "StylePlaylistFragment";
                    }
                    else if(type.equals("albums")) {
                        ret = "AlbumPlaylistFragment";
                    }
                }
                presenter.setViewGetFocus(menuItemMap,ret);
            }
        });
    }

    /**
     * searchType 1 always shows the artist-search text. searchType 0 shows the empty-result text
     * when the count is 0. Otherwise it formats the count into the album string when contentType
     * is 2, or into the general hint. For example, 5 items with contentType 2 puts 5 into
     * search_album_notify. Any other searchType leaves the text unchanged.
     */
    public static void updateSearchText(Context context, TextView textView, int searchType, int totalItemCount, int contentType) {
        if (context == null) {
            return;
        }

        Resources resources = context.getResources();
        if (searchType == 1) {
            textView.setText(resources.getString(R.string.search_artist_search));
        } else if (searchType == 0) {
            if (totalItemCount == 0) {
                textView.setText(resources.getString(R.string.test_search_null));
            } else {
                if (contentType == 2) {
                    textView.setText(String.format(resources.getString(R.string.search_album_notify), Integer.valueOf(totalItemCount)));
                } else {
                    textView.setText(String.format(resources.getString(R.string.online_albumselector_search_hint_success), Integer.valueOf(totalItemCount)));
                }
            }
        }
    }

    private void initPresenter() {
        // 初始化Presenter
        presenter = new FavInfoPresenter();
        presenter.attach(this, this);
    }

    private void initView() {
        backButton = $(R.id.navi_back);
        backButton.setOnClickListener(new FavBackClickListener(this));

        menuContainer = (LinearLayout) findViewById(R.id.tabs);
        centerLockScrollView = (CenterLockHorizontalScrollview) findViewById(com.zalvira.music.sdk.R.id.scrollView);
        int leftMargin = GetSize.dip2px(this, 33f);
        itemWidth = (GetSize.getscreenWidth(this) - leftMargin) / 4;
        viewPager = (ChildViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(3);
        fragmentAdapter = new ContentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);

        navButton = (ImageButton) findViewById(R.id.top_nav_btn);
        headerImage = (ImageView) findViewById(R.id.top_image);
        // Shows the fixed header image and hides the top_container block, so the avatar and name
        // views are found but not displayed.
        headerImage.setVisibility(View.VISIBLE);
        titleText = (MarqueeTextView) findViewById(R.id.top_title);
        bannerImage = (ImageView) findViewById(R.id.top_banner);
        avatarImage = (ImageView) findViewById(R.id.top_avatar);
        nameText = (TextView) findViewById(R.id.top_name);
        subtitleText = (TextView) findViewById(R.id.top_subtitle);
        findViewById(R.id.top_container).setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);
        navButton.setOnClickListener(this);
    }

    private void initBottomPlayBar() {
        bottomPlayBar = new BottomPlayBar(this);
        bottomPlayBarContainer = (FrameLayout) findViewById(R.id.fl_bottom_play_bar);
        bottomPlayBarContainer.addView(bottomPlayBar.getView());

        if(Util.checkIsLanShow(this)) {
            bottomPlayBarContainer.setVisibility(View.GONE);
        }
    }

    private void goBack(View view){
        finish();
    }

    public void onBackClick(View view){
        goBack(view);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bottomPlayBarContainer != null && bottomPlayBar != null) {
            bottomPlayBarContainer.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
            bottomPlayBar.getView().setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only pages that are RefreshableFragment are refreshed; a null list does nothing.
     */
    private void updateFragmentUI() {
        if (this.fragments == null) {
            return;
        }
        for (int i = 0; i < this.fragments.size(); i++) {
            Fragment fragment = this.fragments.get(i);
            if (fragment instanceof RefreshableFragment) {
                ((RefreshableFragment)fragment).updateUIForCall();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (presenter != null) {
            presenter.onResume();
        }

        if (bottomPlayBar != null) {
            bottomPlayBar.resume();
        }

        // Runs after the presenter and play bar have resumed, so each page refreshes on every
        // return to this screen.
        updateFragmentUI();
    }

    private void removeBottomPlayBar() {
        if (bottomPlayBar != null) {
            bottomPlayBar.release();
            bottomPlayBar = null;
        }
    }

    @Override
    public void onDestroy() {
        // presenter is always set in onCreate, so no null check is needed here.
        presenter.onDestroy();
        removeBottomPlayBar();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void updateHeader(String displayName, String avatarUrl, String titleBarText) {
        // displayName and avatarUrl are not used. The header always gets the same image resource.
        titleText.setText(titleBarText);
        ThemeManager.getInstance().loadImage(headerImage, R.drawable.tidal_fav_header);
    }

    public void updateMenuView(List<Integer> menuList) {
        this.menuIds.clear();
        this.menuIds = menuList;
        // Only the tab row is cleared; menuItemMap keeps entries from earlier calls, so texts
        // missing from the new list still reach presenter.initMenuListener. A repeated text
        // replaces the earlier entry.
        menuContainer.removeAllViews();
        for (int resourceId : menuIds) {
            menuItem = new MenuItemView(this);
            String retString = getResources().getString(resourceId);
            menuItem.setText(retString);
            menuItem.setStringID(resourceId);

            // On TV builds the container gives up focus and each tab becomes focusable, with its
            // text as the tag that the focus and key handlers read.
            if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()){
                menuContainer.setFocusable(false);
                menuItem.setFocusable(true);
                menuItem.setTag(retString);
                SetFoucsMoveanditemMove(menuItem);
            }
            menuContainer.addView(menuItem);
            menuItemMap.put(getResources().getString(resourceId), menuItem);
        }

        // Marks the tab matching the pager's current page, then passes the map to the presenter.
        updateSelectPosition(viewPager.getCurrentItem());
        presenter.initMenuListener(menuItemMap);
    }

    /**
     * position must be below menuIds.size(), or get throws. If no tab matches the text, the
     * previous tab is unmarked, nothing is marked, and selectedMenuItem still points at it.
     */
    public void updateSelectPosition(int position) {
        if (selectedMenuItem != null) {
            selectedMenuItem.setSelect(false);
        }
        int menuId = menuIds.get(position);
        MenuItemView item = menuItemMap.get(getResources().getString(menuId));
        if (item != null) {
            item.setSelect(true);
            selectedMenuItem = item;
            centerLockScrollView.setCenter(item);
        }
    }

    /**
     * Clears the pager's views, then stores the new list and gives it to the adapter, so
     * updateFragmentUI walks the same pages that are shown.
     */
    public void updateFragmentDatas(List<Fragment> fragments) {
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        this.fragments = fragments;
        fragmentAdapter.setFragments(fragments);
    }
}
