/*
 * Activity for searching an online hi-res music source, acting as the view side of a search
 * presenter. Typed text is filtered by the presenter and can start a delayed search. The presenter
 * then fills a tab row and a ViewPager of result fragments through the callbacks here. A side
 * drawer holds four filter grids: OK copies their chosen ids into fields that the public getters
 * return, then starts a search. onCreate builds the views, listeners, play bar and presenter in
 * that order, then loads style categories from the network to replace the built-in style list.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.horizontalscrollview.CenterLockHorizontalScrollview;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.utils.GetSize;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.ChildViewPager;
import com.zalvira.music.ui.widgets.MenuItemView;
import com.smartinterview.my.R;

import com.zalvira.music.online.SearchContract;
import com.zalvira.music.online.sony.SearchPresenter;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.ui.adapter.ContentPagerAdapter;
import com.zalvira.music.ui.fragment.AlbumPlaylistFragment;
import com.zalvira.music.ui.fragment.AllSongPlaylistFragment;
import com.zalvira.music.ui.fragment.ArtistFragment;
import com.zalvira.music.ui.fragment.ArtistPlaylistFragment;
import com.zalvira.music.ui.fragment.SearchResultFragment;
import com.zalvira.music.ui.fragment.SongFragment;
import com.zalvira.music.ui.fragment.StylePlaylistFragment;
import com.zalvira.music.ui.fragment.TrackFragment;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Besides the search view callbacks, this activity is the click listener for the drawer's OK and
 * Cancel buttons, which onClick tells apart by view id.
 */
public class SonySearchActivity extends BaseActivity implements SearchContract.SearchView,View.OnClickListener {
    private static final String LOG_TAG = "SonySearchActivity";
    private EditText searchEditText;
    private ImageButton backButton;
    private ImageButton searchButton;
    private ImageButton cleanButton;
    public RelativeLayout playBarLayout;

    private BottomPlayBar playBar;
    private SearchPresenter presenter;
    /**
     * Starts true and is flipped only by hideInputMethod and showInputMethod, so it records the
     * last toggle rather than asking the system whether the keyboard is visible.
     */
    private boolean inputMethodShown = true;

    /**
     * Works as a debounce: any message it receives runs one search. The text watcher posts message
     * 1 with a 500 ms delay after dropping any pending one, so only the last edit within half a
     * second searches.
     */
    public Handler searchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            presenter.onClickSearchButton();
            return true;
        }
    });

    private ChildViewPager	 childViewPager;
    private ContentPagerAdapter pagerAdapter;
    private LinearLayout menuContainer;
    private DrawerLayout drawerLayout;
    private LinearLayout drawerContent;
    private GridView categoryGrid,styleGrid,tabGrid,formatGrid;
    private FilterAdapter categoryAdapter,styleAdapter,formatAdapter,tabAdapter;
    private MenuItemView selectedMenuItem;
    public CenterLockHorizontalScrollview menuScrollView;
    /**
     * String resource ids of the tabs in display order; updateSelectPosition treats an index here
     * as the matching ViewPager page index.
     */
    private List<Integer> menuIds = new ArrayList<>();
    /**
     * Keyed by each tab's resolved text, which focus and key handlers also use as the view tag; a
     * LinkedHashMap keeps tabs in insertion order, and a second tab with the same text replaces
     * the first.
     */
    private HashMap<String, MenuItemView> menuItems = new LinkedHashMap<>();
    private MenuItemView menuItem;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Starts at 0, which matches neither portrait nor landscape, so the first
     * onConfigurationChanged with either orientation recomputes the grid columns.
     */
    private int orientation;
    /**
     * Read from the launching intent (default true) and passed to the SearchPresenter constructor.
     */
    private boolean isStream = true;


    // 当前选择的过滤条件
    private String categoryValue = "";
    private String styleValue = "";
    private String formatValue = "";
    private String tabValue = "";

    private int columnCount;
    /**
     * Quarter of the screen width after a 33 dp margin, with integer division; if that margin were
     * 99 px on a 1080 px screen, (1080 - 99) / 4 = 245.
     */
    public int itemWidth;

    public static final int MODE_ALL = 0;
    public static final int MODE_ARTIST = 1;
    public static final int MODE_STYLE = 2;
    public static final int MODE_ALBUM = 3;
    /**
     * categoryItems is filled once in initGrids; styleItems first comes from resources and is then
     * rebuilt by loadCategories when the request succeeds.
     */
    private List<FilterItem> categoryItems;
    private List<FilterItem> styleItems;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The view setup must run before initButtonListener, which attaches listeners to those
        // views. The presenter is created last, which works because the listeners reach it only
        // when an event fires. loadCategories runs after initGrids because its callback writes
        // into styleAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sony_activity_search);

        Intent intent = getIntent();
        isStream = intent.getBooleanExtra("isStream",true);

        initUI();
        initGrids();
        initButtonListener();
        initBottomPlayBar();
        initPresenter();

        // Keeps the keyboard hidden on entry even though inputMethodShown starts true, so the
        // first tap on the field runs the hide branch.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // On TV builds the header controls get focus backgrounds so they can be reached by D-pad.
        if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()) initFoucsMove();
        loadCategories();
        setStatusBarHeight(findViewById(R.id.popupview_root_view));

    }

    @Override
    public void onDestroy() {
           // Pending debounced searches are dropped first so the handler cannot call the presenter
           // after presenter.onDestroy.
           searchHandler.removeCallbacksAndMessages(null);
           presenter.onDestroy();
            removeBottomPlayBar();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        if (playBar != null) {
            playBar.resume();
        }
        // Each time the screen returns to the foreground, the known result fragments are asked to
        // refresh themselves.
        updateFragmentUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Grid columns and drawer width change only when the orientation really changes. The play
        // bar container is updated on every change: visible in portrait, gone otherwise.
        if (orientation != newConfig.orientation) {
            updateGridColumns();
            orientation = newConfig.orientation;
        }
        updatePlayBar(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private void updatePlayBar(boolean show) {
        if (playBarLayout != null) {
            // GONE rather than INVISIBLE, so the hidden bar frees its layout space.
            playBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void initUI(){
        backButton = $(R.id.buttonBack);
        backButton.setOnClickListener(this::onBackClick);
        searchButton = $(R.id.buttonSearch);
        cleanButton = $(R.id.buttonClean);
        searchEditText = $(R.id.editTextSearch);
        menuContainer = (LinearLayout) findViewById(R.id.menu_container);
        menuScrollView = (CenterLockHorizontalScrollview) findViewById(com.zalvira.music.sdk.R.id.scrollView);
        itemWidth = (GetSize.getscreenWidth(this) - GetSize.dip2px(this, 33))/4;
        childViewPager = (ChildViewPager) findViewById(R.id.childViewPager);
        // Keeps three pages on each side of the current one alive, so moving among four
        // neighbouring pages does not rebuild their fragments.
        childViewPager.setOffscreenPageLimit(3);
        // The adapter starts with the activity's fragments list, which updateFragmentDatas later
        // replaces.
        pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), fragments);
        childViewPager.setAdapter(pagerAdapter);
    }

    private void initPresenter(){
        presenter = new SearchPresenter(isStream);
        presenter.setView(this,this);
    }

    private void initBottomPlayBar(){
        playBar = new BottomPlayBar(this);
        playBarLayout = (RelativeLayout)findViewById(R.id.playbar);
        playBarLayout.addView(playBar.getView());
        // When checkIsLanShow holds, the bar's own view is made visible but its container is
        // hidden. It stays hidden until a configuration change reports portrait.
        if(Util.checkIsLanShow(SonySearchActivity.this)) {
            playBar.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    private void initButtonListener(){
        searchButton.setOnClickListener(this::onSearchClick);
        cleanButton.setOnClickListener(this::onCleanSearchClick);
        searchEditText.setOnClickListener(this::onToggleInputClick);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text read from the field is passed through presenter.filterString. If
                // filtering changed it, setText rewrites the field and runs this callback again
                // with the rewritten text, and the cursor is moved to the end.
                String content = searchEditText.getText().toString();
                content = presenter.filterString(content);

                if(!searchEditText.getText().toString().equals(content)){
                        searchEditText.setText(content);
                        searchEditText.setSelection(content.length());
                }
                // This only warns once the text reaches 40 characters; the length itself is not
                // cut here.
                if (s.length() >= 40) {
                    ToastTool.showToast(SonySearchActivity.this, getResources().getString(com.zalvira.music.smartplayer.online.R.string.search_limit_message));
                }
                // Live searching happens only while page index 3 is showing and the filtered text
                // is not empty; each keystroke resets the 500 ms timer.
                if (childViewPager.getCurrentItem() == 3 && !TextUtils.isEmpty(content)){
                    if(searchHandler.hasMessages(1))  searchHandler.removeMessages(1);
                    searchHandler.sendEmptyMessageDelayed(1,500);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action starts a search. Returning false leaves the
                // editor's default action handling in place.
                switch(actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        presenter.onClickSearchButton();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }

    /**
     * D-pad focus handling for the header controls; the back and search buttons pass 0 while the
     * clear button and text field pass a transparent drawable.
     */
    private void initFoucsMove() {

        setFoucsMove(backButton, 0);
        setFoucsMove(searchButton, 0);
        setFoucsMove(cleanButton, R.drawable.touch_next_bg_trans);
        setFoucsMove(searchEditText, R.drawable.touch_next_bg_trans);
    }

    @Override
    public String getSearchString(){
        return searchEditText.getText().toString();
    }

    @Override
    public void cleanSearchEditText() {
        searchEditText.setText("");
    }

    @Override
    public ViewPager getViewPager() {
        return childViewPager;
    }

    private void removeBottomPlayBar() {
        if(playBar != null) {
            playBar.release();
            playBar = null;
        }
    }

    private void toggleInputMethod() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Which branch runs depends only on the flag, so a keyboard closed by other means needs
        // two taps to come back.
        if (inputMethodShown) {
            hideInputMethod(imm);
        } else {
            showInputMethod(imm);
        }
    }

    private void hideInputMethod(final InputMethodManager imm) {
        // Focus is dropped before hiding so the field stops holding the keyboard connection.
        searchEditText.clearFocus();
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        inputMethodShown = false;
    }

    private void showInputMethod(final InputMethodManager imm) {
        // Requesting, clearing and requesting focus again leaves the field newly focused even if
        // it already had focus, before the keyboard is asked to show.
        searchEditText.requestFocus();
        searchEditText.clearFocus();
        searchEditText.requestFocus();
        imm.showSoftInput(searchEditText, 0);
        inputMethodShown = true;
    }

    /**
     * The public click handlers are wired as method references in initUI and initButtonListener
     * and only forward to the private do* methods.
     */
    public void onSearchClick(View v) {
        doSearch(v);
    }


    public void onCleanSearchClick(View v) {
        doCleanSearch(v);
    }


    public void onToggleInputClick(View v) {
        doToggleInput(v);
    }


    public void onBackClick(View v) {
        doBack(v);
    }


    private void doSearch(View v) {
        // After starting the search the keyboard is toggled; with the flag true this hides it so
        // the results can be seen.
        presenter.onClickSearchButton();
        toggleInputMethod();
    }


    private void doCleanSearch(View v) {
        // Clearing is left to the presenter, which can call back into cleanSearchEditText.
        presenter.onClickCleanSearchButton();
    }


    private void doToggleInput(View v) {
        toggleInputMethod();
    }


    private void doBack(View v) {
        // Back only finishes the activity; onDestroy then drops pending searches and releases the
        // play bar.
        finish();
    }

    @Override
    public void updateSearchEditTextString(String searchString) {
        // setText also fires the text watcher, so the new string is filtered and may start a
        // delayed search on page 3.
        searchEditText.setText(searchString);
        searchEditText.setSelection(searchString.length());
    }

    @Override
    public void updateMenuView(List<Integer> ids) {
        // Rebuilds the tab row from string resource ids. On TV each item is focusable and tagged
        // with its text, which the focus and key handlers use as the key into menuItems.
        // Afterwards the current page's tab is marked and the map is handed to the presenter to
        // wire up tab listeners.
        menuIds.clear();

        menuIds = ids;

        menuContainer.removeAllViews();
        for(int id : ids){
            menuItem = new MenuItemView(SonySearchActivity.this);
            String menuName = getResources().getString(id);
            menuItem.setText(menuName);
            menuItem.setStringID(id);
            if(com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()) {
                menuContainer.setFocusable(false);
                menuItem.setFocusable(true);
                menuItem.setTag(menuName);
                SetFoucsMoveanditemMove(menuItem);
            }
            menuContainer.addView(menuItem);
            menuItems.put(getResources().getString(id),menuItem);
        }
        updateSelectPosition(childViewPager.getCurrentItem());
        presenter.initMenuListener(menuItems);
    }

    @Override
    public void updateSelectPosition(int position) {
        // Unmarks the old tab, then maps the page index to a string id, to its text, to its view.
        // For example page 2 uses menuIds.get(2). If no view has that text, nothing stays marked;
        // otherwise the tab is marked and centred in the scroll row.
        if(null != selectedMenuItem ){
            selectedMenuItem.setSelect(false);
        }
        int stringid = menuIds.get(position);
        MenuItemView selectitem = menuItems.get(getResources().getString(stringid));
        if(null == selectitem){
            return;
        }
        selectitem.setSelect(true);
        selectedMenuItem = selectitem;
        menuScrollView.setCenter(selectedMenuItem);
    }

    private void SetFoucsMoveanditemMove(View v) {
        // On focus the presenter is told which tab by its tag and the background switches between
        // focused and normal. A new key listener is set on each focus change, and D-pad left or
        // right on key down is passed to the presenter. Returning false keeps the system's own
        // focus movement.
        if (null != v) {//设置菜单获取焦点移动事件

            v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View liearLayout_view, boolean hasFocus) {

                    if (hasFocus) {
                        String menuName = (String) liearLayout_view.getTag();
                        presenter.setCurrentView(menuItems, menuName);

                        liearLayout_view.setBackgroundResource(R.drawable.tab_focused_bg);

                    } else {
                        liearLayout_view.setBackgroundResource(R.drawable.tab_normal_bg);
                    }

                    liearLayout_view.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            String view_name = (String) v.getTag();
                            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                return false;
                            }
                            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {  //当前焦点移动与跳转
                                presenter.setRightViewGetFocus(menuItems, view_name);

                            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                                presenter.setLeftViewGetFocus(menuItems, view_name);
                            }
                            return false;
                        }
                    });


                }
            });

        }

        // Set again for every tab built on TV, even when v is null, so the adapter ends up with
        // the listener from the last call.
        pagerAdapter.setFragmentChangeListener(new ContentPagerAdapter.FragmentChangeListener() {
            @Override
            public void FragmentHasChange() {
                // The current page's fragment type picks the name given to the presenter; any
                // other fragment type passes null.
                Fragment fragment = pagerAdapter.getCurrentFragment();
                String name = null;
                if (fragment instanceof AllSongPlaylistFragment){
                    name = "AllSongPlaylistFragment";
                }else if(fragment instanceof ArtistPlaylistFragment){
                    name = "ArtistPlaylistFragment";
                }else if (fragment instanceof StylePlaylistFragment){
                    name = "StylePlaylistFragment";
                }else if(fragment instanceof AlbumPlaylistFragment){
                    name = "AlbumPlaylistFragment";
                }
                presenter.setViewGetFocus(menuItems,name);

            }
        });

    }

    @Override
    public void openDrawer() {
        // Slides in the drawer holding the four filter grids.
        drawerLayout.openDrawer(drawerContent);
    }


    // GridView过滤项
    public class FilterItem {
        private String id;
        private String name;
        public FilterItem(String id, String name) {
            this.id = id;
            this.name = name;
        }
        public static String getName(FilterItem item) {
            return item.name;
        }
        public static String getId(FilterItem item) {
            return item.id;
        }
    }
    private void initGrids() {
        // Builds the four grids. Category has three fixed entries: id "0", then "200" and "300"
        // labelled from indices 1 and 2 of the resource array, so that array needs at least three
        // entries. The style and type grids pair two resource arrays by index, so each ids array
        // needs at least as many entries as its names array. Format offers an empty id or "FLAC".
        // Every grid starts with position 0 selected.
        columnCount = getDeviceWightForCount();
        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        drawerContent = (LinearLayout)findViewById(R.id.drawer_content);
        Button cancelBtn = findViewById(R.id.button_cancel);
        Button okButton = findViewById(R.id.button_ok);
        cancelBtn.setOnClickListener(this);
        ThemeManager.getInstance().applyButtonTheme(okButton, true);
        ThemeManager.getInstance().applyButtonTheme(cancelBtn, true);
        okButton.setOnClickListener(this);
        categoryGrid = findViewById(R.id.gridview_category);
        // initGrids runs only from onCreate, so these three entries are appended once.
        if(categoryItems == null){
            categoryItems = new ArrayList<>();
        }
        String[] cate = getResources().getStringArray(R.array.sony_filter_categories);
        categoryItems.add(new FilterItem("0","全部"));
        categoryItems.add(new FilterItem("200",cate[1]));
        categoryItems.add(new FilterItem("300",cate[2]));

        categoryAdapter = new FilterAdapter();
        categoryAdapter.setItems(categoryItems);
        categoryGrid.setNumColumns(columnCount);
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryAdapter.setSelectedPosition(position);
            }
        });
        styleGrid = findViewById(R.id.gridview_style);
        // The adapter is attached before it has items; setItems notifies the grid when they
        // arrive.
        styleAdapter = new FilterAdapter();
        styleGrid.setAdapter(styleAdapter);
        styleItems = new ArrayList<>();

        List<String> styleNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sony_filter_genre_names)));
        List<String> styleIds = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sony_filter_genre_ids)));
        for(int index =0;index<styleNames.size();index++){
            styleItems.add(new FilterItem(styleIds.get(index),styleNames.get(index)));
        }
        styleGrid.setNumColumns(columnCount);
        styleAdapter.setItems(styleItems);
        styleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                styleAdapter.setSelectedPosition(position);
            }
        });

        tabGrid = findViewById(R.id.gridview_tab);
        tabGrid.setVisibility(View.VISIBLE);
        tabAdapter = new FilterAdapter();
        tabGrid.setAdapter(tabAdapter);
        tabGrid.setNumColumns(columnCount);
        List<String> tabNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sony_filter_type_names)));
        List<String> tabIds =new ArrayList<>(Arrays.asList((getResources().getStringArray(R.array.sony_filter_type_ids))));
        List<FilterItem> tabOrStyleItems = new ArrayList<>();
        for(int index =0;index<tabNames.size();index++){
            tabOrStyleItems.add(new FilterItem(tabIds.get(index),tabNames.get(index)));
        }
        tabAdapter.setItems(tabOrStyleItems);
        tabGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tabAdapter.setSelectedPosition(position);
            }
        });

        formatGrid = findViewById(R.id.gridview_format);
        formatGrid.setVisibility(View.VISIBLE);
        formatAdapter = new FilterAdapter();
        formatGrid.setAdapter(formatAdapter);
        formatGrid.setNumColumns(columnCount);
        List<FilterItem> formatItems = new ArrayList<>();
        formatItems.add(new FilterItem("","全部"));
        formatItems.add(new FilterItem("FLAC","FLAC"));
        formatAdapter.setItems(formatItems);
        formatGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                formatAdapter.setSelectedPosition(position);
            }
        });
        // Also sizes the drawer, which the column setup above does not do.
        updateGridColumns();
    }

    @Override
    public void onClick(View v) {
        // OK copies each grid's selected id into the filter fields, closes the drawer and starts a
        // search. Cancel only moves every grid back to its first entry, leaving the stored values
        // and the open drawer as they were.
        switch (v.getId()){
            case R.id.button_ok:
                categoryValue = categoryAdapter.getSelectedName();
                styleValue = styleAdapter.getSelectedName();
                formatValue = formatAdapter.getSelectedName();
                tabValue = tabAdapter.getSelectedName();
                drawerLayout.closeDrawers();
                presenter.onClickSearchButton();
                break;
            case R.id.button_cancel:
                categoryAdapter.setSelectedPosition(0);
                styleAdapter.setSelectedPosition(0);
                formatAdapter.setSelectedPosition(0);
                tabAdapter.setSelectedPosition(0);
                break;
        }
    }

    /**
     * These return the ids copied on the last OK press and are empty strings until the first one.
     */
    public String getFormatValue() {
        return formatValue;
    }

    public String getCategoryValue() {
        return categoryValue;
    }

    public String getStyleValue() {
        return styleValue;
    }

    public String getTabValue() {
        return tabValue;
    }

    /**
     * 设置grid显示的列数
     */
    private void updateGridColumns() {
        // The drawer takes 80% of the display width, for example 864 px on a 1080 px screen, and
        // every grid gets the same column count.
        ViewGroup.LayoutParams params = drawerContent.getLayoutParams();
        columnCount = getDeviceWightForCount();
        params.width = getScreenWidth() * 8 / 10;
        drawerContent.setLayoutParams(params);
        categoryGrid.setNumColumns(columnCount);
        styleGrid.setNumColumns(columnCount);
        tabGrid.setNumColumns(columnCount);
        formatGrid.setNumColumns(columnCount);
    }

    /**
     * Width in pixels of the default display, read fresh on every call so rotation is reflected.
     */
    private int getScreenWidth() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();

        return screenWidth;
    }

    private int getDeviceWightForCount() {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // One column per full 500 px with at least two: 1920 px gives 3, 1080 px gives 2, and
            // 800 px gives 1, which is raised to 2.
            int count = width/500;
            if(count<2)count=2;
            return count;
        }


    /**
     * Single-selection grid adapter whose selected position starts at 0; the selected entry is
     * drawn with a framed background and highlight text colour.
     */
    public class FilterAdapter extends BaseAdapter {

        private List<FilterItem> items = new ArrayList<>();

        private int selectedPosition = 0;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, as items have no numeric key.
            return position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public String getSelectedName() {
            // Returns the selected item's id, not its label. With an empty list or a position past
            // the end, the get call throws IndexOutOfBoundsException.
            return FilterItem.getId(items.get(selectedPosition));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // Recycled rows reuse the holder stored in their tag, so views are looked up only when
            // a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with the application context and no parent, so the grid sizes each row.
                view = LayoutInflater.from(SonySearchActivity.this.getApplication()).inflate(R.layout.toggle_grid_items, null);
                viewHolder.label = ((TextView) view.findViewById(R.id.toggle_btn));
                viewHolder.container = view.findViewById(R.id.main_ui_rl);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.label.setText(FilterItem.getName(items.get(position)));

            // Both branches set the background and text colour, so a recycled row never keeps the
            // previous row's highlight.
            if (position == selectedPosition) {
                ThemeManager.getInstance().setViewBackground(viewHolder.container,R.drawable.shape_inner_stroke_6_color_frame_bg);
                ThemeManager.getInstance().setTextColor(viewHolder.label,R.color.filter_text_selected);
            } else {
                ThemeManager.getInstance().setViewBackground(viewHolder.container,R.drawable.languagelogo_shadow);
                ThemeManager.getInstance().setTextColor(viewHolder.label,R.color.text_normal);
            }
            return view;
        }

        public class ViewHolder {
            public RelativeLayout container;
            public TextView label;
        }

        public void setItems(List<FilterItem> items) {
            // The entries are copied into the adapter's own list, so a caller passing its own
            // list, as loadCategories does, is not cleared by the first step. The selected
            // position is kept as it was.
            this.items.clear();
            this.items.addAll(items);

            notifyDataSetChanged();
        }

        public void setSelectedPosition(int position) {
            // The position is stored without a range check; getView and getSelectedName later use
            // it against the current list.
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    private void loadCategories(){
        // Asks for the "top" category list. On success the result string is parsed as a JSON array
        // whose objects carry "id" and "name". The style list is rebuilt as an entry with an empty
        // id followed by one entry per object. A failure leaves the resource-based style list in
        // place.
        SonyManager.getInstance().requestAlbumCategoryList("top", new SonyManager.RequestListListener() {
            @Override
            public void onSuccess(Object result, SonyPagination pagination, boolean isLastPage) {
                JSONArray jsonArray = JSON.parseArray((String) result);
                if(styleItems == null) styleItems = new ArrayList<>();
                styleItems.clear();
                styleItems.add(new FilterItem("","全部"));//默认

                for(int i = 0;i < jsonArray.size();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FilterItem classify = new FilterItem(jsonObject.getString("id"),jsonObject.getString("name"));
                    styleItems.add(classify);
                }

                styleAdapter.setItems(styleItems);
            }

            @Override
            public void onFail(String errorMsg) {

            }

            @Override
            public void onLoad() {

            }
        });
    }
    @Override
    public void updateFragmentDatas(List<Fragment> fragments) {
        // Old page views are removed from the pager before the adapter gets the new list, which
        // onResume also uses when it refreshes fragments.
        childViewPager.removeAllViews();
        childViewPager.removeAllViewsInLayout();
        this.fragments = fragments;
        pagerAdapter.setFragments(fragments);
    }

    private void updateFragmentUI() {
        // Only the four result fragment types listed below are refreshed; any other fragment in
        // the list is skipped.
        if(fragments == null) return;
        for(int i = 0;i < fragments.size();i++) {
            Fragment fragment = fragments.get(i);
            if(fragment instanceof SearchResultFragment){
                ((SearchResultFragment)fragment).updateUIForCall();
            }else if(fragment instanceof ArtistFragment){
                ((ArtistFragment)fragment).updateUIForCall();
            }else if(fragment instanceof SongFragment){
                ((SongFragment)fragment).updateUIForCall();
            }else if(fragment instanceof TrackFragment){
                ((TrackFragment)fragment).updateUIForCall();
            }
        }
    }

    /**
     * Shared title helper. Mode 1 shows the top title. Mode 0 shows a no-result message for zero
     * results, or else formats the count with the style template when the sub type is 2 and the
     * song template otherwise. For example, mode 0 with 12 results and sub type 2 uses the style
     * template with 12, and any other mode leaves the title unchanged.
     */
    public static void updateSearchText(Context context, TextView mSearchTitle, int searchMode, int mSearchResultNumber,
                                        int mSubSearchType) {
        if(context == null) return;
        if(searchMode == 1){
            mSearchTitle.setText(context.getString(R.string.top));
            return;
        }
        if(searchMode == 0){
            if(mSearchResultNumber == 0) {
                mSearchTitle.setText(context.getString(R.string.search_result_not));
            }else {
                if(mSubSearchType == 2){
                    mSearchTitle.setText(String.format(context.getString(R.string.search_style_result_number),mSearchResultNumber));
                }else {
                    mSearchTitle.setText(String.format(context.getString(R.string.search_result_number_songs),mSearchResultNumber));
                }
            }
        }
    }
}
