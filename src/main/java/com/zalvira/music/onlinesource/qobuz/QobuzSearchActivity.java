/*
 * Runs the Qobuz search screen: a text field, a row of tab views and a ViewPager of result
 * fragments, with user actions passed to QobuzSearchPresenter, which calls the public update
 * methods back to set the text, rebuild the tabs and swap the fragments. onCreate finds the views
 * first, then wires listeners, the bottom play bar and the presenter; the listeners reach the
 * presenter only on later user events. On TV builds, tabs become focusable and D-pad presses and
 * page changes are routed to the presenter so tab focus follows the content. A bottom play bar
 * sits in a container whose visibility follows screen orientation.
 */
package com.zalvira.music.onlinesource.qobuz;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.horizontalscrollview.CenterLockHorizontalScrollview;
import com.zalvira.music.smartplayer.utils.GetSize;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.ChildViewPager;
import com.zalvira.music.ui.widgets.MenuItemView;
import com.smartinterview.my.R;

import com.zalvira.music.online.qobuz.QobuzSearchPresenter;
import com.zalvira.music.online.SearchActivityPresenter;
import com.zalvira.music.online.SearchContract;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;
import com.zalvira.music.ui.fragment.StylePlaylistFragment;
import com.zalvira.music.ui.fragment.AlbumPlaylistFragment;
import com.zalvira.music.ui.fragment.AllSongPlaylistFragment;
import com.zalvira.music.ui.fragment.ArtistPlaylistFragment;
import com.zalvira.music.ui.fragment.SongListFragment;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QobuzSearchActivity extends BaseActivity implements SearchContract.SearchView {
    public static final int TAB_TYPE_0 = 0;
    public static final int TAB_TYPE_1 = 1;
    public static final int TAB_TYPE_2 = 2;
    public static final int TAB_TYPE_3 = 3;

    private QobuzSearchPresenter presenter;

    /**
     * String resource ids in tab order; updateSelectPosition treats index i as the tab for
     * ViewPager page i.
     */
    private List<Integer> menuIds = new ArrayList<>();
    /**
     * Keyed by each tab's resolved label text; on TV the same text is the view's tag, so focus and
     * key handlers can find their tab from the tag.
     */
    private HashMap<String, MenuItemView> menuItemMap = new HashMap<>();

    /**
     * Replaced wholesale by updateFragmentDatas; the adapter is handed the same list object.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ContentPagerAdapter pagerAdapter;

    /**
     * Used as the loop variable in updateMenuView, so after a rebuild it refers to the last tab
     * created.
     */
    private MenuItemView menuItem;
    /**
     * Remembers the highlighted tab so the next selection can unhighlight it first.
     */
    private MenuItemView selectedMenuItem;

    private LinearLayout menuLayout;
    private ChildViewPager viewPager;
    /**
     * Starts true, so the first toggle hides the keyboard; it records only the last toggle and is
     * not read back from the input method.
     */
    private boolean isInputShown = true;

    private ImageButton backButton;
    private ImageButton searchButton;
    private ImageButton clearButton;
    private EditText searchEditText;

    private BottomPlayBar bottomPlayBar;
    public RelativeLayout bottomPlayBarContainer;

    public CenterLockHorizontalScrollview tabScrollView;

    // 单个宽度
    public int itemWidth;


    // 设置切换内容，移动标题栏，标题栏跟随内容移动
    private void SetFoucsMoveanditemMove(View content) {
        // Runs once per TV tab; the adapter listener below is registered on each call, even when
        // content is null.
        if (content != null) {
            content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The tag is the tab label set in updateMenuView, the same string used as
                        // the menuItemMap key.
                        String key = (String) v.getTag();
                        presenter.setCurrentView(menuItemMap, key);
                        v.setBackgroundResource(R.drawable.tab_focused_bg);
                    } else {
                        v.setBackgroundResource(R.drawable.tab_normal_bg);
                    }

                    // The key listener is set again on every focus change, gained or lost, and
                    // reads the tag when a key arrives.
                    v.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            String key = (String) v.getTag();
                            // Only key-down is acted on, so one press moves focus once instead of
                            // on both down and up.
                            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                return false;
                            }
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                presenter.setRightViewGetFocus(menuItemMap, key);
                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                                presenter.setLeftViewGetFocus(menuItemMap, key);
                            }


                            // Returning false leaves the event unconsumed, so the default focus
                            // search still runs after the presenter call.
                            return false;
                        }
                    });
                }
            });
        }


        // When the adapter reports a page change, the current fragment's class is mapped to a key
        // and the presenter focuses the matching tab, keeping tab focus in step with swiped pages.
        pagerAdapter.setFragmentChangeListener(new ContentPagerAdapter.FragmentChangeListener() {
            @Override
            public void FragmentHasChange() {
                Fragment currentFragment = pagerAdapter.getCurrentFragment();
                // If the page is none of the four checked types, fragmentKey stays null and null is
                // passed to the presenter as the key.
                String fragmentKey = null;
                if (currentFragment instanceof AllSongPlaylistFragment){
                    fragmentKey="AllSongPlaylistFragment";
                }else if(currentFragment instanceof ArtistPlaylistFragment){
                    fragmentKey="ArtistPlaylistFragment";
                }else if(currentFragment instanceof StylePlaylistFragment){
                    fragmentKey="StylePlaylistFragment";
                }else if(currentFragment instanceof AlbumPlaylistFragment){
                    fragmentKey="AlbumPlaylistFragment";
                }
                presenter.setViewGetFocus(menuItemMap, fragmentKey);
            }
        });


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qobuz_search);

        // initUI must run first: the later init steps use the views and pagerAdapter it creates.
        initUI();
        initButtonListener();
        initBottomPlayBar();
        initPresenter();

        // Keeps the keyboard hidden at start even though isInputShown begins as true.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()) {
            initFoucsMove();
        }
        setStatusBarHeight(findViewById(R.id.top));// 沉浸式状态栏
    }

    private  void initFoucsMove(){
        setFoucsMove(backButton,0);
        setFoucsMove(searchButton,0);
        setFoucsMove(clearButton,R.drawable.touch_next_bg_trans);
        setFoucsMove(searchEditText,R.drawable.touch_next_bg_trans);
    }

    private void initPresenter() {
        presenter = new QobuzSearchPresenter();
        presenter.setView(this, this);
    }

    @Override
    public void onDestroy() {
        // The presenter is torn down before the play bar is released and before the base class
        // runs.
        presenter.onDestroy();

        removeBottomPlayBar();
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (null != presenter) {
            presenter.onResume();
        }

        if (null != bottomPlayBar) {
            bottomPlayBar.resume();
        }

        // Refreshes each loaded fragment every time the screen returns to the foreground.
        updateFragmentUI();
    }

    // 更新UI
    private void updateFragmentUI() {
        // fragments is null only if updateFragmentDatas was given null.
        if (null == fragments) {
            return;
        }

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Checks run in this order and the first match wins; fragments of any other type are
            // left untouched.
            if (fragment instanceof SongListFragment) {
                ((SongListFragment) fragment).updateUIForCall();
            } else if (fragment instanceof ArtistPlaylistFragment) {
                ((ArtistPlaylistFragment) fragment).updateUIForCall();
            } else if (fragment instanceof AlbumPlaylistFragment) {
                ((AlbumPlaylistFragment) fragment).updateUIForCall();
            } else if (fragment instanceof AllSongPlaylistFragment) {
                ((AllSongPlaylistFragment) fragment).updateUIForCall();
            }
        }
    }

    private void initButtonListener() {
        searchButton.setOnClickListener(this::doSearch);
        clearButton.setOnClickListener(this::doCleanSearch);
        searchEditText.setOnClickListener(this::doToggleKeyboard);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writing the filtered text back re-enters this callback; the loop stops once the
                // filter returns its input unchanged, and the cursor is moved to the end.
                String string = searchEditText.getText().toString();
                String filterString = presenter.filterString(string);
                if (!string.equals(filterString)) {
                    searchEditText.setText(filterString);
                    searchEditText.setSelection(filterString.length());
                }
                // The toast repeats on every change at 40 or more characters, for example on both
                // the 40th and 41st; the text itself is not cut.
                if (s.length() >= 40) {
                    ToastTool.showToast(QobuzSearchActivity.this, QobuzSearchActivity.this.getResources().getString(R.string.local_search_input_beyond_limit));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key starts the same search as the button but leaves the
                // keyboard toggle alone; returning false lets the input method run its default
                // handling too.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    presenter.onClickSearchButton();
                }
                return false;
            }
        });

    }

    private void initUI() {
        backButton = $(R.id.search_back_btn);
        backButton.setOnClickListener(this::doFinish);

        // searchButton takes the view with id search_clear_btn and clearButton the one with id
        // btn_search_keyboard; the click handlers follow the field names, not the ids.
        searchButton = $(R.id.search_clear_btn);
        clearButton = $(R.id.btn_search_keyboard);
        searchEditText = $(R.id.txt_search_edittext);

        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        tabScrollView = findViewById(com.zalvira.music.sdk.R.id.scrollView);
        itemWidth = (GetSize.getscreenWidth(this) - GetSize.dip2px(this, 33)) / 4;

        viewPager = (ChildViewPager) findViewById(R.id.view_pager);
        // Keeps up to three pages alive on each side of the current one, so with four tabs no page
        // is rebuilt on a swipe.
        viewPager.setOffscreenPageLimit(3);
        // The adapter starts with the empty list; pages arrive later through updateFragmentDatas.
        pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * 初始化 BottomPlayBar
     */
    private void initBottomPlayBar() {
        bottomPlayBar = new BottomPlayBar(this);
        bottomPlayBarContainer = (RelativeLayout) this.findViewById(R.id.bottom_play_bar_container);
        bottomPlayBarContainer.addView(bottomPlayBar.getView());

        // When checkIsLanShow is false the bar keeps its default visibility inside a visible
        // container; otherwise the bar is made visible but its container is hidden until a
        // portrait configuration change.
        if (!Util.checkIsLanShow(this)) {
            return;
        }
        bottomPlayBar.getView().setVisibility(View.VISIBLE);
        updatePlayBar(false);
    }

    /**
     * 释放 BottomPlayBar
     */
    private void removeBottomPlayBar() {
        // Nulling after release makes later calls a no-op, including from onDestroy.
        if (null != bottomPlayBar) {
            bottomPlayBar.release();
            bottomPlayBar = null;
        }
    }

    private void updatePlayBar(boolean isShow) {
        if (bottomPlayBarContainer != null) {
            // Only the container is toggled; the bar's own visibility is left as set in
            // initBottomPlayBar.
            bottomPlayBarContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait shows the bar; landscape or an undefined orientation hides it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updatePlayBar(true);
        } else {
            updatePlayBar(false);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void openDrawer() {

    }

    public void cleanSearchEditText() {
        // Setting empty text still passes through the TextWatcher and its filter.
        searchEditText.setText("");
    }

    public String getSearchString() {
        return searchEditText.getText().toString();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void doCleanSearch(View v) {
        presenter.onClickCleanSearchButton();
    }

    private void doSearch(View v) {
        presenter.onClickSearchButton();
        toggleInputMethod();
    }

    private void doToggleKeyboard(View v) {
        toggleInputMethod();
    }

    private void toggleInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) QobuzSearchActivity.this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Decides from the recorded flag, not from whether the keyboard is actually on screen.
        if (isInputShown) {
            hideInputMethod(inputMethodManager);
        } else {
            showInputMethod(inputMethodManager);
        }
    }

    private void showInputMethod(InputMethodManager inputMethodManager) {
        // The focus is dropped and requested again so the field ends up focused, which
        // showSoftInput needs before the keyboard can attach to it.
        searchEditText.requestFocus();
        searchEditText.clearFocus();
        searchEditText.requestFocus();
        inputMethodManager.showSoftInput(searchEditText, 0);
        isInputShown = true;
    }

    private void hideInputMethod(InputMethodManager inputMethodManager) {
        searchEditText.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(
                searchEditText.getWindowToken(), 0);
        isInputShown = false;
    }

    private void doFinish(View v) {
        finish();
    }

    public void updateFragmentDatas(List<Fragment> list) {
        // Old page views are removed from the pager before the adapter gets the new list.
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        fragments = list;
        pagerAdapter.setFragments(fragments);

    }


    public void updateMenuView(List<Integer> menuIds) {
        // The old list is cleared before being replaced, so callers must pass a different list
        // object or the new ids would be emptied too.
        this.menuIds.clear();
        this.menuIds = menuIds;
        menuLayout.removeAllViews();
        for (int id : menuIds) {
            menuItem = new MenuItemView(this);
            String menu = getResources().getString(id);
            menuItem.setText(menu);
            menuItem.setStringID(id);
            // Tabs become focusable only on TV; the layout itself is made unfocusable so D-pad
            // focus lands on the tabs.
            if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()) {
                menuLayout.setFocusable(false);
                menuItem.setFocusable(true);
                menuItem.setTag(menu);

                SetFoucsMoveanditemMove(menuItem);// 切换多内容焦点
            }

            menuLayout.addView(menuItem);
            // Two ids with the same label text share one map entry, and the later tab wins.
            menuItemMap.put(getResources().getString(id), menuItem);
        }
        // Highlights the tab for the current page; this needs menuIds to hold at least currentItem
        // + 1 ids.
        updateSelectPosition(viewPager.getCurrentItem());
        // Listeners are wired only after the map holds every tab of this rebuild.
        presenter.initMenuListener(menuItemMap);
    }

    public void updateSearchEditTextString(String content) {
        searchEditText.setText(content);
        // content must be non-null; the cursor is placed after the last character.
        searchEditText.setSelection(content.length());
    }

    public void updateSelectPosition(int current) {
        if (null != selectedMenuItem) {
            selectedMenuItem.setSelect(false);
        }

        // An index beyond menuIds throws; a label with no map entry leaves the old highlight
        // cleared and none set.
        int id = menuIds.get(current);
        MenuItemView view = menuItemMap.get(getResources().getString(id));
        if (null != view) {
            view.setSelect(true);
            selectedMenuItem = view;
            // Scrolls the tab row so the selected tab sits in the center.
            tabScrollView.setCenter(view);

        }
    }

    public static void updateSearchText(Context context, TextView textView, int searchState, int resultCount, int searchType) {
        // A null context leaves the text unchanged. The text is also unchanged for states other
        // than 0 and 1.
        if (null == context) {
            return;
        }
        if (searchState == 1) {
            textView.setText(context.getString(R.string.search_artist_search));
        } else if (searchState == 0) {
            // A resultCount of 0 takes the fixed string. Otherwise the count is formatted into one
            // of two strings, chosen by searchType.
            if (resultCount == 0) {
                textView.setText(context.getString(R.string.test_search_null));
            } else {
                if (searchType == 2) {
                    // For example, 12 results with searchType 2 give search_album_notify formatted
                    // with 12.
                    textView.setText(String.format(context.getString(R.string.search_album_notify), resultCount));
                } else {
                    textView.setText(String.format(context.getString(R.string.qobuz_search_result_count), resultCount));
                }
            }
        }
    }
}
