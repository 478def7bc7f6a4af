/*
 * Shows one artist's page: a header with name, avatar and title, a row of tabs over a ViewPager of
 * fragments, and a bottom play bar. onCreate builds the views and the pager adapter first, then
 * the play bar, then attaches an ArtistInfoPresenter, so the views exist before the presenter is
 * attached. The public methods updateHeader, updateMenuView, updateSelectPosition and
 * updateFragmentDatas fill the screen afterwards. The tab texts, the menuItemMap keyed by those
 * texts, and the pager positions are kept in step. On TV builds, focus and D-pad handlers on each
 * tab report tab changes to the presenter.
 */
package com.zalvira.music.onlinesource.tidal;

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

import com.zalvira.music.online.tidal.ArtistBackClickListener;
import com.zalvira.music.online.tidal.ArtistInfoPresenter;
import com.zalvira.music.online.PlaylistContract;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;
import com.zalvira.music.ui.fragment.StylePlaylistFragment;
import com.zalvira.music.ui.fragment.AlbumPlaylistFragment;
import com.zalvira.music.ui.fragment.ArtistPlaylistFragment;
import com.zalvira.music.ui.fragment.SongListFragment;
import com.zalvira.music.playbar.BottomPlayBar;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class TidalArtistInfoActivity extends BaseActivity implements PlaylistContract.PlaylistCallback, View.OnClickListener{


    /**
     * String resource ids of the tabs, in tab order; index i is read as the tab for pager position
     * i.
     */
    private List<Integer> menuIds = new ArrayList<>();
    /**
     * Keyed by tab text; LinkedHashMap keeps insertion order, so iterating the map follows the
     * order of the tab row.
     */
    private HashMap<String, MenuItemView> menuItemMap = new LinkedHashMap<>();
    /**
     * Handed to the adapter when it is created; updateFragmentDatas replaces the reference.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private LinearLayout menuContainer;
    private ChildViewPager viewPager;
    public CenterLockHorizontalScrollview centerLockScrollView;
    /**
     * Holds the tab built most recently by updateMenuView.
     */
    private MenuItemView menuItem;
    /**
     * Tab currently marked selected, so updateSelectPosition can unmark it before marking the next
     * one.
     */
    private MenuItemView selectedMenuItem;
    public int itemWidth;
    private ContentPagerAdapter fragmentAdapter;
    private ArtistInfoPresenter presenter;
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

        // initView must run before the TV focus setup and updateMenuView, because both use
        // fragmentAdapter, viewPager and the tab container that it creates.
        initView();
        initButtonListener();
        initBottomPlayBar();
        initPresenter();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()){
            initFoucsMove();
        }
        setStatusBarHeight(findViewById(R.id.online_top_tab_items));
    }

    /**
     * Has no body, so calling it from onCreate registers nothing.
     */
    private void initButtonListener() {
    }

    private void initFoucsMove() {
        // 初始化焦点移动逻辑
        // 用于处理遥控器 / 控制器上的焦点切换
        setFoucsMove(backButton, 0);
    }

    /**
     * On focus gain, the tab's tag, which is its text and so its map key, tells the presenter
     * which tab is current, and the background is swapped. Each focus change installs a new key
     * listener. Every call also passes a new fragment-change listener to the adapter, so this runs
     * once per tab built.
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
                            // Only key-down events are handled, so one press moves the tab once
                            // and its release is ignored.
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
                            // Returns false even after handling left or right, so the system's own
                            // focus movement still runs.
                            return false;
                        }
                    });
                }
            });
        }
        fragmentAdapter.setFragmentChangeListener(new ContentPagerAdapter.FragmentChangeListener() {
            @Override
            public void FragmentHasChange() {
                // Maps the current page's fragment class to a name for the presenter; if no class
                // matches, ret stays null and null is passed on.
                Fragment fragment = fragmentAdapter.getCurrentFragment();
                String ret = null;
                if (fragment instanceof SongListFragment){
                    ret = "AllSongPlaylistFragment";
                }else if (fragment instanceof ArtistPlaylistFragment){
                    ret = "ArtistPlaylistFragment";
                }else if (fragment instanceof StylePlaylistFragment){
                    ret = "StylePlaylistFragment";
                }else if (fragment instanceof AlbumPlaylistFragment){
                    ret = "AlbumPlaylistFragment";
                }
                presenter.setViewGetFocus(menuItemMap,ret);
            }
        });
    }

    /**
     * Title and name are set at once; Glide shows the themed avatar drawable as a placeholder
     * while the bitmap loads.
     */
    public void updateHeader(String displayName, String avatarUrl, String titleBarText){
        titleText.setText(titleBarText);
        nameText.setText(displayName);
        Glide.with(this).load(avatarUrl).asBitmap()
                .placeholder(ThemeManager.getInstance().getDrawable(R.drawable.tidal_artist_avatar))
                .into(avatarImage);
    }

    private void initPresenter() {
        // 初始化Presenter
        presenter = new ArtistInfoPresenter();
        presenter.attach(this, this);
    }

    private void initView() {
        backButton = $(R.id.navi_back);
        backButton.setOnClickListener(new ArtistBackClickListener(this));

        menuContainer = (LinearLayout) findViewById(R.id.tabs);
        centerLockScrollView = (CenterLockHorizontalScrollview) findViewById(com.zalvira.music.sdk.R.id.scrollView);
        int leftMargin = GetSize.dip2px(this, 33f);
        // Four tabs share the screen width left after a 33dp margin. For example, 1080px width at
        // density 3 gives (1080 - 99) / 4 = 245px, with integer division.
        itemWidth = (GetSize.getscreenWidth(this) - leftMargin) / 4;
        viewPager = (ChildViewPager) findViewById(R.id.viewPager);
        // Keeps up to three pages on each side alive, so with four tabs no page is destroyed while
        // swiping.
        viewPager.setOffscreenPageLimit(3);
        fragmentAdapter = new ContentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);

        navButton = (ImageButton) findViewById(R.id.top_nav_btn);
        headerImage = (ImageView) findViewById(R.id.top_image);
        titleText = (MarqueeTextView) findViewById(R.id.top_title);
        bannerImage = (ImageView) findViewById(R.id.top_banner);
        avatarImage = (ImageView) findViewById(R.id.top_avatar);
        nameText = (TextView) findViewById(R.id.top_name);
        subtitleText = (TextView) findViewById(R.id.top_subtitle);
        bannerImage.setVisibility(View.GONE);
        navButton.setOnClickListener(this);
    }

    private void initBottomPlayBar() {
        bottomPlayBar = new BottomPlayBar(this);
        bottomPlayBarContainer = (FrameLayout) findViewById(R.id.fl_bottom_play_bar);
        bottomPlayBarContainer.addView(bottomPlayBar.getView());

        // When Util.checkIsLanShow returns true, the play bar is still built and attached but its
        // container is hidden.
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
        // bottomPlayBar is null after onDestroy has released it, so the check avoids touching a
        // released bar. Landscape hides both the container and the bar's view, and portrait shows
        // both.
        if (bottomPlayBarContainer != null && bottomPlayBar != null) {
            bottomPlayBarContainer.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
            bottomPlayBar.getView().setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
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
    }

    /**
     * The field is set to null after release, so the later null checks in onResume and
     * onConfigurationChanged skip the released bar.
     */
    private void removeBottomPlayBar() {
        if (bottomPlayBar != null) {
            bottomPlayBar.release();
            bottomPlayBar = null;
        }
    }

    @Override
    public void onDestroy() {
        // presenter has no null check here because onCreate always assigns it.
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

    public void updateMenuView(List<Integer> menuList) {
        this.menuIds.clear();
        this.menuIds = menuList;
        // The tab row and the map are rebuilt from scratch, so no tab from an earlier call
        // survives.
        menuContainer.removeAllViews();
        menuItemMap.clear();
        // One LayoutParams object is shared by every tab. Width is itemWidth (a quarter of the
        // width left after the margin) and height is 40dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = itemWidth;
        lp.height = GetSize.dip2px(this, 40f);
        for (int resourceId : menuIds) {
            menuItem = new MenuItemView(this);
            menuItem.setLayoutParams(lp);
            String retString = getResources().getString(resourceId);
            menuItem.setText(retString);
            menuItem.setStringID(resourceId);

            // Only on TV builds does each tab get focus and a tag; the container gives up focus so
            // that D-pad focus lands on the tabs themselves.
            if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()){
                menuContainer.setFocusable(false);
                menuItem.setFocusable(true);
                menuItem.setTag(retString);
                SetFoucsMoveanditemMove(menuItem);
            }
            menuContainer.addView(menuItem);
            // Two tabs with the same text share one key. The later tab replaces the earlier one in
            // the map, but both views stay in the row.
            menuItemMap.put(getResources().getString(resourceId), menuItem);
        }

        // Marks the tab for the pager's current page, then gives the finished map to the
        // presenter.
        updateSelectPosition(viewPager.getCurrentItem());
        presenter.initMenuListener(menuItemMap);
    }

    /**
     * position must be below menuIds.size(), or get throws. For example, position 1 with ids [A,
     * B] looks up B's text in the map. If the lookup returns null, the old tab is unmarked, no tab
     * is marked, and selectedMenuItem keeps the old tab.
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
     * The pager's child views are removed before the new list reaches the adapter; the field is
     * updated too, so it matches what the adapter shows.
     */
    public void updateFragmentDatas(List<Fragment> fragments) {
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        this.fragments = fragments;
        fragmentAdapter.setFragments(fragments);
    }
}
