/*
 * Shows a row of tab items above a ViewPager of fragments and keeps the highlighted tab in step
 * with the visible page. After `initView` has built the pager and its adapter, callers fill it
 * through `updateFragmentDatas` (pages) and `updateMenuView` (tabs). `updateMenuView` rebuilds
 * `menuItemsById`, which maps each tab's label text to its view and is shared with the
 * `PlaylistPresenter` for selection and focus moves. On TV products, tab focus and D-pad
 * left/right presses are forwarded to the presenter, and page changes reported by the adapter ask
 * the presenter to focus the matching tab. `initView` must run before `updateMenuView` or
 * `updateFragmentDatas`, because both use `menuLayout`, `viewPager` and `fragmentAdapter`.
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

import com.zalvira.music.online.tidal.BackButtonListener;
import com.zalvira.music.online.PlaylistContract;
import com.zalvira.music.online.tidal.PlaylistPresenter;
import com.zalvira.music.ui.fragment.RefreshableFragment;
import com.zalvira.music.ui.fragment.TypedFragment;
import com.zalvira.music.playbar.BottomPlayBar;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TidalGenresActivity extends BaseActivity implements View.OnClickListener, PlaylistContract.PlaylistCallback {

    public static final int TAB_INDEX_0 = 0;
    public static final int TAB_INDEX_1 = 1;
    public static final int TAB_INDEX_2 = 2;
    public static final int TAB_INDEX_3 = 3;
    public CenterLockHorizontalScrollview horizontalScroll;
    public int itemWidth ;
    private PlaylistPresenter presenter;
    public FrameLayout bottomBarContainer;

    private LinearLayout menuLayout;
    private MenuItemView menuItem;
    private ChildViewPager viewPager;
    private ContentPagerAdapter fragmentAdapter;
    private ImageButton menuButton;
    private ImageView topImage;
    private MarqueeTextView titleText;
    private ImageView coverImage;
    private ImageView logoImage;
    private TextView subtitleText;
    private TextView durationText;
    private MenuItemView selectedMenuItem;
    /**
     * String resource ids of the tabs in display order; an index here is taken to be the same as a
     * pager page position in `updateSelectPosition`.
     */
    private List<Integer> menuIds=new ArrayList<Integer>();
    /**
     * Keyed by the resolved label text, not by resource id, so two tabs with the same text share
     * one entry and the later one wins.
     */
    private HashMap<String ,MenuItemView> menuItemsById= new HashMap<String, MenuItemView>();
    private BottomPlayBar bottomPlayBar;
    private ImageButton backButton;
    private List<Fragment> fragments= new ArrayList<Fragment>();


    /**
     * Focused tabs get the focused background and are reported to the presenter by their tag,
     * which `updateMenuView` sets to the label text so it matches the keys of `menuItemsById`. The
     * adapter listener at the end is registered even when `view` is null.
     */
    private void SetFoucsMoveanditemMove(View view){
        if(view != null) {
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        final String Itemkey = (String) v.getTag();
                        presenter.setCurrentView(menuItemsById,Itemkey);
                        v.setBackgroundResource(R.drawable.tab_focused_bg);
                    }else{
                        v.setBackgroundResource(R.drawable.tab_normal_bg);
                    }
                    // The key listener is set again on every focus change of the tab, both gaining
                    // and losing focus.
                    v.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            String Itemkey = (String) v.getTag();
                            // Only key-down events are acted on, so one press moves focus once
                            // rather than twice.
                            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                return false;
                            }
                            if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
                                presenter.setRightViewGetFocus(menuItemsById,Itemkey);
                            }
                            else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
                                presenter.setLeftViewGetFocus(menuItemsById,Itemkey);
                            }
                            // Returning false leaves the key unconsumed, so the framework's own
                            // focus handling still runs after the presenter is told.
                            return false;
                        }
                    });
                }
            });
        }
       fragmentAdapter.setFragmentChangeListener(new ContentPagerAdapter.FragmentChangeListener() {
           @Override
           public void FragmentHasChange() {
               // Maps the current page's fragment type to a fixed presenter key; for any other
               // type, or a fragment that is not a `TypedFragment`, the key stays null and null is
               // passed on.
               Fragment currentfragment = fragmentAdapter.getCurrentFragment();
               String key = null;
               if (currentfragment instanceof TypedFragment) {
                   String type = ((TypedFragment) currentfragment).getType();
                   if (type .equals("tracks")) {
                       key = "AllSongPlaylistFragment";
                   }else if (type .equals("artists")) {
                       key = "ArtistPlaylistFragment";
                   }else if (type .equals("playlists")) {
                       key = "StylePlaylistFragment";
                   }else if (type .equals("albums")) {
                       key = "AlbumPlaylistFragment";
                   }
               }
               presenter.setViewGetFocus(menuItemsById,key);
           }
       });
       
    }

    private void initBottomPlayBar() {
        bottomPlayBar = new BottomPlayBar(this);
        bottomBarContainer = (FrameLayout) findViewById(R.id.bottomBarContainer);
        bottomBarContainer.addView(bottomPlayBar.getView());
        // When `Util.checkIsLanShow` is true at start-up the bar is built but its container is
        // hidden; `onConfigurationChanged` can show it again later.
        if(Util.checkIsLanShow(this)){
            bottomBarContainer.setVisibility(View.GONE);
        }
    }

    private void initFoucsMove() {
        setFoucsMove(backButton, 0);
    }

    private void initPresenter() {
        presenter = new PlaylistPresenter();
        presenter.attachView(this , this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tidal_genres);
        initView();
        initBottomPlayBar();
        initPresenter();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()) {
            initFoucsMove();
        }

        setStatusBarHeight((View) findViewById(R.id.statusBarView));
    }


    private void initView() {
        backButton = (ImageButton) $(R.id.back_button);
        backButton.setOnClickListener(new BackButtonListener(this));

        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);

        horizontalScroll = (CenterLockHorizontalScrollview) findViewById(com.zalvira.music.sdk.R.id.scrollView);
        // Splits the screen width, minus a 33dp margin, into four tab widths with integer
        // division. For example, on a 1080 px screen where `dip2px` gives 99 px, the result is
        // (1080 - 99) / 4 = 245.
        itemWidth = (GetSize.getscreenWidth(this) -  GetSize.dip2px(this, 33.0F)) / 4;

        viewPager = (ChildViewPager) findViewById(R.id.view_pager);

        // Keeps up to three pages on each side of the current one alive, so a set of four pages is
        // never torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        fragmentAdapter = new ContentPagerAdapter(getSupportFragmentManager() , fragments);
        viewPager.setAdapter(fragmentAdapter);


        menuButton = (ImageButton) findViewById(R.id.menu_button);

        topImage= (ImageView)findViewById(R.id.top_image);
        topImage.setVisibility(View.VISIBLE);
        titleText = (MarqueeTextView)findViewById(R.id.title);
        coverImage=(ImageView)findViewById(R.id.cover_image);
        logoImage = (ImageView)findViewById(R.id.logo);
        subtitleText=(TextView)findViewById(R.id.subtitle);
        durationText=(TextView)findViewById(R.id.duration);

        // The header container and cover image are hidden, so `coverImage` is never shown from
        // this screen.
        findViewById(R.id.top_container).setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        menuButton.setOnClickListener(this);
    }

    /**
     * These static accessors hand out the activity's private presenter, adapter and tab map to
     * code that holds an activity reference.
     */
    public static PlaylistPresenter getPresenter(TidalGenresActivity that) {
        return that.presenter;
    }

    public static ContentPagerAdapter getFragmentAdapter(TidalGenresActivity that) {
        return that.fragmentAdapter;
    }

    public static HashMap<String, MenuItemView> getMenuItemMap(TidalGenresActivity that) {
        return that.menuItemsById;
    }

    public void onBackButtonClick(View v) {
        finishActivity(v);
    }

    private void finishActivity(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        // The presenter is shut down first, then the play bar is released and cleared, before the
        // base class tears the activity down.
        presenter.onDestroy();
        removeBottomPlayBar();
        super.onDestroy();
    }

    private void removeBottomPlayBar() {
        if(bottomPlayBar !=null){
            bottomPlayBar.release();
            bottomPlayBar = null;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    public ViewPager getViewPager() {
        return viewPager;
    }


    /**
     * Only `msg` is shown; `showName` and `cover_url` are not used.
     */
    public void updateHeader(String showName, String cover_url, String msg){
        titleText.setText(msg);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The container and the bar's own view are both hidden in landscape and shown in any other
        // orientation.
        if(bottomBarContainer != null && bottomPlayBar != null) {
            bottomBarContainer.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
            bottomPlayBar.getView().setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        if(bottomPlayBar != null){
            bottomPlayBar.resume();
        }
        // Each resume asks every page that implements `RefreshableFragment` to redraw itself.
        updateFragmentUI();
    }

    private void updateFragmentUI() {
        if (fragments==null) {
            return;
        }

        for (int i = 0; i< fragments.size(); i++){
            Fragment fragment= fragments.get(i);
            if (fragment instanceof RefreshableFragment) {
                RefreshableFragment     refreshableFragment=(RefreshableFragment)fragment;
                refreshableFragment.updateUIForCall();
            }
        }
    }

    public void updateFragmentDatas(List<Fragment> fragments){
        // The old page views are removed from the pager before the new list is handed to the
        // adapter.
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();

        this.fragments=fragments;
        fragmentAdapter.setFragments(this.fragments);
    }

    public void updateMenuView(List<Integer> menuIds) {
        // The previous list is emptied before the reference is replaced with the caller's list.
        this.menuIds.clear();
        this.menuIds=menuIds;
        menuLayout.removeAllViews();
        for (int stringID : menuIds) {
            menuItem = new MenuItemView(this);
            String Text = getResources().getString(stringID);
            menuItem.setText(Text);
            menuItem.setStringID(stringID);
            // On TV products, the container gives up focus so the individual tabs can take it.
            // Each tab's tag holds its label for the focus and key handlers.
            if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()) {
                menuLayout.setFocusable(false);
                menuItem.setFocusable(true);
                menuItem.setTag(Text);
                SetFoucsMoveanditemMove(menuItem);
            }

            menuLayout.addView(menuItem);
            menuItemsById.put(getResources().getString(stringID) , menuItem);
        }
        // Re-highlights the tab for the page already showing. This needs at least
        // `viewPager.getCurrentItem() + 1` ids in the list, or `menuIds.get` throws.
        updateSelectPosition(viewPager.getCurrentItem());

        // Listener wiring is done only after the map holds every new tab.
        presenter.initMenuListener(menuItemsById);
    }

    public void updateSelectPosition(int position) {
        //取消上一个选中item状态。
        if(selectedMenuItem != null){
            selectedMenuItem.setSelect(false);
        }

        // The page position picks the resource id at that index, the id is resolved to its label,
        // and the label finds the tab view. If no tab has that label, no tab stays selected.
        int id = menuIds.get(position);
        String stringID  = getResources().getString(id);
        MenuItemView menuItemView = menuItemsById.get(stringID);

        if(menuItemView!= null){
            menuItemView.setSelect(true);
            selectedMenuItem = menuItemView;
            // Scrolls the tab strip so that the chosen tab sits in the centre.
            horizontalScroll.setCenter(menuItemView);
        }
    }

}
