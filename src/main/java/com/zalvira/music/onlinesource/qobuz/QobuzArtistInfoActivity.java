/*
 * Shows an artist page with a header, a row of tab labels above a view pager of fragments, and a
 * bottom play bar. QobuzArtistInfoPresenter is attached in onCreate after the views exist. It
 * drives the screen through the PlaylistContract.PlaylistCallback methods, which supply the
 * fragments, the label resource ids and the header data. menuIds and menuItems must stay in step:
 * updateSelectPosition turns a pager position into a label id, and then turns that id's text into
 * a tab view. On TV builds, focus changes and D-pad keys move between tabs through the presenter.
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

import com.zalvira.music.online.PlaylistContract;
import com.zalvira.music.online.qobuz.QobuzArtistInfoPresenter;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;
import com.zalvira.music.ui.fragment.AlbumPlaylistFragment;
import com.zalvira.music.ui.fragment.AllSongPlaylistFragment;
import com.zalvira.music.ui.fragment.ArtistPlaylistFragment;
import com.zalvira.music.ui.fragment.StylePlaylistFragment;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class QobuzArtistInfoActivity  extends BaseActivity implements PlaylistContract.PlaylistCallback, View.OnClickListener {

    private QobuzArtistInfoPresenter presenter;

    private LinearLayout menuContainer;
    private FrameLayout bottomContainer;
    private ChildViewPager viewPager;
    private BottomPlayBar bottomPlayBar;
    private ContentPagerAdapter fragmentAdapter;

    private MenuItemView menuItem;
    private MenuItemView selectedMenuItem;
    private ImageButton backButton;
    private ImageButton menuButton;
    private ImageView coverView;
    private MarqueeTextView titleView;
    private ImageView moreView;
    private ImageView artistImage;
    private TextView nameView;
    private TextView subtitleView;
    /**
     * Label resource ids in pager order, so index i names the tab for page i.
     */
    private List<Integer> menuIds = new ArrayList<>();
    /**
     * Tab views keyed by their label text. LinkedHashMap keeps them in insertion order, which is
     * left-to-right order. updateMenuView adds entries with put, so a label that appears again
     * replaces its earlier view.
     */
    private HashMap<String, MenuItemView> menuItems = new LinkedHashMap<>();
    public CenterLockHorizontalScrollview centerScrollView;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * A quarter of the screen width left after subtracting 33dp. For example, if dip2px gives 99
     * for 33 on a 1080 px screen, this is (1080 - 99) / 4 = 245.
     */
    public int itemWidth;
    /**
     * Finds the header, tab and pager views, gives the pager an adapter over the fragments list
     * and hides the more button. setContentView must already have run, as it does in onCreate.
     */
    private void initView() {
        backButton = $(R.id.back);
        backButton.setOnClickListener(view -> onBackClicked(view));

        menuContainer =findViewById(R.id.menu_item_container);
        //添加滚动控件
        centerScrollView = findViewById(com.zalvira.music.sdk.R.id.scrollView);
        itemWidth=(GetSize.getscreenWidth(QobuzArtistInfoActivity.this)-GetSize.dip2px(QobuzArtistInfoActivity.this,33))/4;
        viewPager = (ChildViewPager) findViewById(R.id.artist_content_viewpager);
        // Keeps three pages alive on each side of the current one, so with four or fewer tabs no
        // fragment is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        fragmentAdapter = new ContentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);

        menuButton = (ImageButton) findViewById(R.id.back_menu);
        coverView = (ImageView) findViewById(R.id.back_cover);
        titleView = (MarqueeTextView) findViewById(R.id.title_text);
        moreView = (ImageView) findViewById(R.id.play_more);
        // 隐藏分享自定义歌单按钮
        moreView.setVisibility(View.GONE);
        menuButton.setOnClickListener(this);

        artistImage = (ImageView) findViewById(R.id.artist_header);
        nameView = (TextView) findViewById(R.id.artist_name);
        subtitleView = (TextView) findViewById(R.id.artist_subtitle);
    }

    /**
     * The activity is passed as both the context and the callback. The callback methods use views
     * from initView, so onCreate runs this after the view setup.
     */
    private void initPresenter() {
        presenter = new QobuzArtistInfoPresenter();
        presenter.attachView(this, this);
    }

    private void initBottomPlayBar() {
        bottomPlayBar = new BottomPlayBar(this);
        bottomContainer = (FrameLayout)findViewById(R.id.play_bar_container);
        bottomContainer.addView(bottomPlayBar.getView());

        if ( Util.checkIsLanShow(this) ){
            bottomContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Setting the field to null makes the null checks in onResume and onConfigurationChanged skip
     * the released bar.
     */
    private void removeBottomPlayBar() {
        if (bottomPlayBar != null) {
            bottomPlayBar.release();
            bottomPlayBar = null;
        }
    }

    /**
     * Order matters: the layout comes first, then the views, the play bar and finally the
     * presenter, which calls back into those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        initView();
        initButtonListener();
        initBottomPlayBar();
        initPresenter();
        // Keeps the soft keyboard hidden when the page opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Focus handling for the back button is set up only on TV builds.
        if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()){
            initFoucsMove();
        }
        setStatusBarHeight(findViewById(R.id.qobuz_artist_status_bar));
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        removeBottomPlayBar();
        super.onDestroy();
    }

    /**
     * Forwards the resume to the presenter and to the play bar, each only if it exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null)
            presenter.onResume();

        if (bottomPlayBar != null) {
            bottomPlayBar.resume();
        }
    }

    /**
     * In landscape, both the container and the bar view are hidden; in any other orientation they
     * are shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if( bottomContainer != null && bottomPlayBar != null){
            bottomContainer.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
            bottomPlayBar.getView().setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Clears the pager's child views before handing the new list to the adapter. The local
     * fragments field then points at the same new list.
     */
    @Override
    public void updateFragmentDatas(List<Fragment> data) {
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        fragments = data;
        fragmentAdapter.setFragments(data);
    }

    /**
     * Rebuilds the tab row from label resource ids. Each tab gets its text, its id and the shared
     * size; then the tab for the current page is selected and the presenter receives the map to
     * attach its listeners.
     */
    @Override
    public void updateMenuView(List<Integer> menuNames) {
        menuIds.clear();
        menuIds = menuNames;

        menuContainer.removeAllViews();

        // One LayoutParams instance is shared by every tab.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Four tabs fill the screen width, so each is 270 px wide on a 1080 px screen.
            layoutParams.width = GetSize.getscreenWidth(QobuzArtistInfoActivity.this) / 4;
            layoutParams.height = GetSize.dip2px(QobuzArtistInfoActivity.this, 40);

        for (int menuId : menuNames) {
            menuItem = new MenuItemView(this);
            menuItem.setLayoutParams(layoutParams);
            String menuName = getResources().getString(menuId);
            menuItem.setText(menuName);
            menuItem.setStringID(menuId);
            if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()){
                menuContainer.setFocusable(false);
                menuItem.setFocusable(true);
                // The label text is stored as the tag, and the focus and key handlers use it to
                // tell the presenter which tab they belong to.
                menuItem.setTag(menuName);
                SetFoucsMoveanditemMove(menuItem);
            }
            menuContainer.addView(menuItem);
            menuItems.put(getResources().getString(menuId), menuItem);
        }

        // Runs after menuIds is replaced, so the selected tab matches the new labels.
        updateSelectPosition(viewPager.getCurrentItem());
        presenter.initMenuListener(menuItems);

    }

    /**
     * The position indexes menuIds, and the string for that id is the key into menuItems. The
     * previous tab is deselected first. The new tab is then marked, remembered and scrolled to the
     * middle of the strip. A position past the end of menuIds throws IndexOutOfBoundsException.
     */
    @Override
    public void updateSelectPosition(int position) {
        if (selectedMenuItem != null) {
            selectedMenuItem.setSelect(false);
        }
        int menuID = menuIds.get(position);
        MenuItemView menuItemView = menuItems.get(getResources().getString(menuID));
        if (menuItemView != null) {
            menuItemView.setSelect(true);
            selectedMenuItem = menuItemView;
            centerScrollView.setCenter(menuItemView);
        }

    }


    /**
     * The name goes into the title bar. The avatar URL loads into artistImage as a bitmap, with
     * the themed default artist image shown until it arrives.
     */
    @Override
    public void updateHeader(String imageUrl, String avatar, String name) {
        titleView.setText(name);
        nameView.setText(imageUrl);

        com.bumptech.glide.Glide.with(this).load(avatar).asBitmap()
                .placeholder(ThemeManager.getInstance().getDrawable(R.drawable.tidal_artist_avatar))
                .into(artistImage);
    }

    private void initButtonListener() {
    }

    public void onBackClicked(View view) {
        finishPage(view);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();


    }
    /**
     * Finishes the activity whatever view is passed in.
     */
    private void finishPage(View view) {
        finish();
    }


    /**
     * Passes the back button to the inherited setFoucsMove with 0.
     */
    private void initFoucsMove(){
        setFoucsMove(backButton,0);
    }
    /**
     * For a TV tab: when it gains focus, the presenter is told which tab is current by its tag
     * text, and the focused background is applied; losing focus restores the normal background.
     * Every focus change sets a key listener that sends D-pad left and right to the presenter.
     * That listener always returns false, so the default key handling still runs.
     */
    private void SetFoucsMoveanditemMove(View view){
        if (view!=null){
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {

                    if (b){
                        String tag = (String) view.getTag();
                        presenter.setCurrentView(menuItems,tag);
                        view.setBackgroundResource(R.drawable.tab_focused_bg);
                    }else {
                        view.setBackgroundResource(R.drawable.tab_normal_bg);
                    }

                    view.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            String tag = (String) view.getTag();
                            // Only key-down events are handled, so one press moves the focus once
                            // rather than twice.
                            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                                return false;
                            }
                            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                presenter.setRightViewGetFocus(menuItems,tag);
                            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                                presenter.setLeftViewGetFocus(menuItems,tag);
                            }
                            return false;
                        }
                    });


                }
            });
        }
        // Each call sets a listener that maps the type of the current fragment to a class-name
        // string and asks the presenter to focus the matching tab. A fragment of any other type
        // passes null.
        fragmentAdapter.setFragmentChangeListener(new ContentPagerAdapter.FragmentChangeListener() {
            @Override
            public void FragmentHasChange() {
                Fragment currenfragment =  fragmentAdapter.getCurrentFragment();
                String  ClassName = null;
                if (currenfragment instanceof AllSongPlaylistFragment){
                    ClassName = "AllSongPlaylistFragment";
                }else if (currenfragment instanceof ArtistPlaylistFragment){
                    ClassName = "ArtistPlaylistFragment";
                }else if (currenfragment instanceof StylePlaylistFragment){
                    ClassName = "StylePlaylistFragment";
                }else if (currenfragment instanceof AlbumPlaylistFragment){
                    ClassName = "AlbumPlaylistFragment";
                }
                presenter.setViewGetFocus(menuItems,ClassName);

            }
        });

    }
}
