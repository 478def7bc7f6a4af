/*
 * Runs a search screen with a text field, toolbar buttons, a horizontal tab menu and a ViewPager
 * of result pages, plus a bottom play bar. onCreate finds the views, attaches listeners, adds the
 * play bar and only then creates the TidalSearchPresenter, which handles searches, text filtering
 * and focus movement. updateMenuView and updateFragmentDatas replace the tabs and the pages, and
 * the menuItemViews map, keyed by tab title, is passed to the presenter so both sides reach the
 * same views. On TV builds, D-pad keys and page changes on the menu items go through the
 * presenter. Keyboard visibility is tracked by the inputMethodShown flag rather than read back
 * from the input method.
 */
package com.zalvira.music.onlinesource.tidal;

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

import com.zalvira.music.online.SearchContract;
import com.zalvira.music.online.tidal.BackButtonClickListener;
import com.zalvira.music.online.tidal.KeyboardButtonClickListener;
import com.zalvira.music.online.tidal.SearchButtonClickListener;
import com.zalvira.music.online.tidal.SearchEditTextClickListener;
import com.zalvira.music.online.tidal.TidalSearchPresenter;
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

public class TidalSearchActivity extends BaseActivity implements SearchContract.SearchView {
    /**
     * Tab positions in page order: all songs 0, artist 1, style 2, album 3.
     */
    public static final int TAB_ALBUM = 3;
    public static final int TAB_ALL_SONGS = 0;
    public static final int TAB_ARTIST = 1;
    public static final int TAB_STYLE = 2;

    private TidalSearchPresenter presenter;
    /**
     * updateSelectPosition scrolls this view so that the newly selected menu item is centred.
     */
    public CenterLockHorizontalScrollview centerLockScrollView;

    private ImageButton backButton;
    private ImageButton searchButton;
    private EditText searchEditText;
    private ImageButton keyboardButton;
    private BottomPlayBar bottomPlayBar;
    public RelativeLayout bottomPlayBarLayout;
    private ChildViewPager viewPager;
    private ContentPagerAdapter pagerAdapter;
    private MenuItemView menuItemView;
    private MenuItemView selectedMenuItemView;
    private LinearLayout menuLayout;
    /**
     * Set in initUI to a quarter of the screen width left after a 33dp margin; for example, on a
     * 1080px screen where dip2px returns 99px, (1080 - 99) / 4 = 245 with integer division.
     */
    public int itemWidth;

    /**
     * The tab string ids in display order; an index here is read as a ViewPager position in
     * updateSelectPosition. updateMenuView replaces this reference with the caller's list.
     */
    private List<Integer> menuStringIds = new ArrayList();

    /**
     * Keyed by the resolved title string, not the id, so two ids with the same text share one
     * entry and the later view wins.
     */
    private HashMap<String, MenuItemView> menuItemViews = new HashMap<>();

    /**
     * The same list is passed to the adapter when it is built; updateFragmentDatas replaces both
     * references together.
     */
    private List<Fragment> fragmentList = new ArrayList();
    /**
     * The flag tracks the last toggle rather than querying the input method. It starts false
     * because onCreate hides the keyboard, so the first toggle takes the show branch.
     */
    private boolean inputMethodShown = false;

    /**
     * Used only on TV builds. Gaining focus makes the presenter treat this tab as current and
     * switches the background to the focused drawable; losing focus restores the normal one.
     */
    public class MenuItemFocusChangeListener implements View.OnFocusChangeListener {
        public MenuItemFocusChangeListener() {
        }

        @Override // android.view.View.OnFocusChangeListener
        public void onFocusChange(View view, boolean hasFocus) {
            String menuTitle = (String) view.getTag();
            if (hasFocus) {
                TidalSearchActivity.this.presenter.setCurrentView(TidalSearchActivity.this.menuItemViews, menuTitle);
                view.setBackgroundResource(R.drawable.tab_focused_bg);
            } else {
                view.setBackgroundResource(R.drawable.tab_normal_bg);
            }
            // A new key listener replaces the old one on every focus change, so a tab has no key
            // handling until it has changed focus at least once.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override // android.view.View.OnKeyListener
                public final boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                    return TidalSearchActivity.MenuItemFocusChangeListener.this.handleMenuItemKey(v, keyCode, keyEvent);
                }
            });
        }

        /**
         * Only ACTION_DOWN events are handled, so one press moves the presenter's focus once and
         * the matching key-up is ignored.
         */
        public boolean handleMenuItemKey(View view, int keyCode, KeyEvent keyEvent) {
            String menuTitle = (String) view.getTag();
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            // Every branch returns false, so the default focus handling still runs after the
            // presenter moves focus.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                TidalSearchActivity.this.presenter.setRightViewGetFocus(TidalSearchActivity.this.menuItemViews, menuTitle);
                return false;
            } else if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_DPAD_LEFT) {
                return false;
            } else {
                TidalSearchActivity.this.presenter.setLeftViewGetFocus(TidalSearchActivity.this.menuItemViews, menuTitle);
                return false;
            }
        }
    }

    /**
     * Maps the adapter's current fragment to a fixed class-name key and asks the presenter to
     * focus the matching menu view; any other fragment type, or no fragment, gives a null key.
     */
    public class MenuFragmentChangeListener implements ContentPagerAdapter.FragmentChangeListener {
        public MenuFragmentChangeListener() {
        }

        @Override // com.zalvira.music.ui.adapter.ContentPagerAdapter.FragmentChangeListener
        public void FragmentHasChange() {
            String fragmentKey;
            Fragment currentFragment = TidalSearchActivity.this.pagerAdapter.getCurrentFragment();
            if (currentFragment instanceof AllSongPlaylistFragment) {
                fragmentKey = "AllSongPlaylistFragment";
            } else if (currentFragment instanceof ArtistPlaylistFragment) {
                fragmentKey = "ArtistPlaylistFragment";
            } else if (currentFragment instanceof StylePlaylistFragment) {
                fragmentKey = "StylePlaylistFragment";
            } else {
                fragmentKey = currentFragment instanceof AlbumPlaylistFragment ? "AlbumPlaylistFragment" : null;
            }
            TidalSearchActivity.this.presenter.setViewGetFocus(TidalSearchActivity.this.menuItemViews, fragmentKey);
        }
    }

    /**
     * The fragment change listener on the adapter is replaced on each call, so however many tabs
     * are built, the adapter keeps a single listener.
     */
    private void SetFoucsMoveanditemMove(View view) {
        if (view != null) {
            view.setOnFocusChangeListener(new MenuItemFocusChangeListener());
        }
        // Called for every menu item, so the last call's listener is the one left in place.
        this.pagerAdapter.setFragmentChangeListener(new MenuFragmentChangeListener());
    }

    /**
     * Focus is cleared before the soft input is hidden, and the flag is reset so that the next
     * toggle takes the show branch.
     */
    private void hideInputMethod(InputMethodManager inputMethodManager) {
        this.searchEditText.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
        this.inputMethodShown = false;
    }

    /**
     * Has to run after initUI has set the content view, because the container is looked up here.
     * When checkIsLanShow is true, the play bar's own view is made visible while its container is
     * set to GONE.
     */
    private void initBottomPlayBar() {
        this.bottomPlayBar = new BottomPlayBar(this);
        this.bottomPlayBarLayout = (RelativeLayout) findViewById(R.id.play_bar_container);
        this.bottomPlayBarLayout.addView(this.bottomPlayBar.getView());
        if (Util.checkIsLanShow(this)) {
            this.bottomPlayBar.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    private void initButtonListener() {
        this.searchButton.setOnClickListener(new SearchButtonClickListener(this));
        this.keyboardButton.setOnClickListener(new KeyboardButtonClickListener(this));
        this.searchEditText.setOnClickListener(new SearchEditTextClickListener(this));
        this.searchEditText.addTextChangedListener(new SearchTextWatcher());
        this.searchEditText.setOnEditorActionListener(new SearchEditorActionListener());
    }

    /**
     * Called only from onCreate and only on TV builds. The keyboard button and the edit text get
     * the translucent touch background; the back and search buttons get 0.
     */
    private void initFoucsMove() {
        setFoucsMove(this.backButton, 0);
        setFoucsMove(this.searchButton, 0);
        setFoucsMove(this.keyboardButton, R.drawable.touch_next_bg_trans);
        setFoucsMove(this.searchEditText, R.drawable.touch_next_bg_trans);
    }

    /**
     * The inner listeners read the presenter field when an event arrives, so listeners attached
     * earlier in onCreate use the presenter once this has run.
     */
    private void initPresenter() {
        this.presenter = new TidalSearchPresenter();
        this.presenter.setView(this, this);
    }

    private void initUI() {
        this.backButton = $(R.id.toolbar_drawer_button);
        this.backButton.setOnClickListener(new BackButtonClickListener(this));
        this.searchButton = $(R.id.toolbar_search_button);
        this.keyboardButton = $(R.id.toolbar_keyboard_button);
        this.searchEditText = $(R.id.toolbar_search_edit_text);
        this.menuLayout = (LinearLayout) findViewById(R.id.menu_container);
        this.centerLockScrollView = (CenterLockHorizontalScrollview) findViewById(com.zalvira.music.sdk.R.id.scrollView);
        this.itemWidth = (GetSize.getscreenWidth(this) - GetSize.dip2px(this, 33.0f)) / 4;
        this.viewPager = (ChildViewPager) findViewById(R.id.vp_the_content);
        // A limit of 3 keeps up to three pages on each side of the current one alive, so with four
        // tabs every page stays created.
        this.viewPager.setOffscreenPageLimit(3);
        this.pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), this.fragmentList);
        this.viewPager.setAdapter(this.pagerAdapter);
        // The hint is the local search prompt with its bracketed examples placeholder replaced by
        // the style tab name.
        this.searchEditText.setHint(getString(R.string.local_search_input).replace(getString(R.string.local_search_content_examples_bracket), getString(R.string.tab_tidal_style)));
    }

    /**
     * Runs the presenter's search and then flips the keyboard: a keyboard the flag marks as shown
     * is hidden, otherwise it is opened.
     */
    private void performSearch(View view) {
        this.presenter.onClickSearchButton();
        toggleInputMethod();
    }

    /**
     * Chooses the branch from the flag only. If the keyboard is closed some other way, the flag
     * stays true and the next toggle runs the hide branch.
     */
    private void toggleInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.inputMethodShown) {
            hideInputMethod(inputMethodManager);
        } else {
            showInputMethod(inputMethodManager);
        }
    }

    private void removeBottomPlayBar() {
        if (this.bottomPlayBar != null) {
            this.bottomPlayBar.release();
            this.bottomPlayBar = null;
        }
    }

    /**
     * Refreshes each page whose type is listed here through its updateUIForCall. Pages of any
     * other type are left unchanged; a null list returns early.
     */
    private void updateFragmentUI() {
        if (this.fragmentList == null) {
            return;
        }
        for (int i = 0; i < this.fragmentList.size(); i++) {
            Fragment fragment = this.fragmentList.get(i);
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

    /**
     * Requesting focus, clearing it and requesting it again gives the edit text a fresh focus gain
     * even if it already had focus, before showSoftInput is asked to open the keyboard for it.
     */
    private void showInputMethod(InputMethodManager inputMethodManager) {
        this.searchEditText.requestFocus();
        this.searchEditText.clearFocus();
        this.searchEditText.requestFocus();
        inputMethodManager.showSoftInput(this.searchEditText, 0);
        this.inputMethodShown = true;
    }

    /**
     * true shows the play bar container and false sets it to GONE, so it takes no layout space.
     */
    private void updatePlayBar(boolean visible) {
        if (this.bottomPlayBarLayout != null) {
            // The call is ignored until the layout has been looked up.
            this.bottomPlayBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void cleanSearch(View view) {
        this.presenter.onClickCleanSearchButton();
    }

    public void cleanSearchEditText() {
        this.searchEditText.setText("");
    }

    /**
     * Returns the text as currently shown, after any filtering by SearchTextWatcher.
     */
    public String getSearchString() {
        return this.searchEditText.getText().toString();
    }

    public ViewPager getViewPager() {
        return this.viewPager;
    }

    public void onCleanClick(View view) {
        cleanSearch(view);
    }

    /**
     * Does nothing unless the container has been found and the play bar has not been released.
     */
    @Override // com.zalvira.music.Activity.BaseActivity, androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.bottomPlayBarLayout != null && this.bottomPlayBar != null) {
            boolean portrait = true;
            // The play bar layout is shown only in portrait and hidden with GONE otherwise.
            if (configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                portrait = false;
            }
            updatePlayBar(portrait);
        }
    }

    /**
     * The order matters: views must exist before listeners and the play bar are attached, and the
     * presenter gets this activity once the views are in place.
     */
    @Override // com.zalvira.music.Activity.BaseActivity, androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tidal_search);
        initUI();
        initButtonListener();
        initBottomPlayBar();
        initPresenter();
        // The keyboard stays closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()) {
            initFoucsMove();
        }
        setStatusBarHeight(findViewById(R.id.statusbar_fix_view));
    }

    /**
     * The presenter is shut down first and the play bar is released next, both before the
     * superclass tears down the activity.
     */
    @Override
    public void onDestroy() {
        this.presenter.onDestroy();
        // This sets bottomPlayBar to null, so later configuration changes skip the play bar
        // update.
        removeBottomPlayBar();
        super.onDestroy();
    }

    public void onKeyboardClick(View view) {
        toggleInputMethod();
    }

    @Override // com.zalvira.music.Activity.BaseActivity, androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onResume() {
        super.onResume();
        if (this.presenter != null) {
            this.presenter.onResume();
        }
        if (this.bottomPlayBar != null) {
            this.bottomPlayBar.resume();
        }
        updateFragmentUI();
    }

    public void onSearchClick(View view) {
        performSearch(view);
    }

    public void openDrawer() {
    }

    // searchState 1 shows the artist search text; searchState 0 shows the result count.
    public static void updateSearchText(Context context, TextView textView, int searchState, int resultCount, int searchType) {
        if (context == null) {
            return;
        }
        if (searchState == 1) {
            textView.setText(context.getString(R.string.search_artist_search));
        } else if (searchState == 0) {
            if (resultCount == 0) {
                textView.setText(context.getString(R.string.test_search_null));
            } else if (searchType == 2) {
                textView.setText(String.format(context.getString(R.string.search_album_notify), Integer.valueOf(resultCount)));
            } else {
                textView.setText(String.format(context.getString(R.string.online_albumselector_search_hint_success), Integer.valueOf(resultCount)));
            }
        }
    }

    /**
     * The pager's child views are removed before the new list goes to the adapter.
     */
    public void updateFragmentDatas(List<Fragment> list) {
        this.viewPager.removeAllViews();
        this.viewPager.removeAllViewsInLayout();
        this.fragmentList = list;
        this.pagerAdapter.setFragments(list);
    }

    /**
     * Builds one MenuItemView per string id, in list order. On TV builds each item is made
     * focusable, tagged with its title for the focus listeners, and the container itself is made
     * not focusable.
     */
    public void updateMenuView(List<Integer> list) {
        this.menuStringIds.clear();
        this.menuStringIds = list;
        this.menuLayout.removeAllViews();
        for (Integer stringId : list) {
            String menuTitle = getResources().getString(stringId.intValue());
            this.menuItemView = new MenuItemView(this);
            this.menuItemView.setText(menuTitle);
            this.menuItemView.setStringID(stringId.intValue());
            if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()) {
                this.menuLayout.setFocusable(false);
                this.menuItemView.setFocusable(true);
                this.menuItemView.setTag(menuTitle);
                SetFoucsMoveanditemMove(this.menuItemView);
            }
            this.menuLayout.addView(this.menuItemView);
            // The title is resolved again as the key, matching the key that updateSelectPosition
            // looks up.
            this.menuItemViews.put(getResources().getString(stringId.intValue()), this.menuItemView);
        }
        // The pager's current item must be a valid index into the new list; an empty list throws
        // here.
        updateSelectPosition(this.viewPager.getCurrentItem());
        this.presenter.initMenuListener(this.menuItemViews);
    }

    /**
     * Sets the text and moves the caret to the end of it.
     */
    public void updateSearchEditTextString(String text) {
        this.searchEditText.setText(text);
        // text must not be null. The caret is placed after the last character.
        this.searchEditText.setSelection(text.length());
    }

    public void updateSelectPosition(int position) {
        if (this.selectedMenuItemView != null) {
            this.selectedMenuItemView.setSelect(false);
        }
        // position must be a valid index into menuStringIds; an empty menu throws here. The old
        // selection is cleared first, so nothing is marked when the lookup misses.
        int stringId = this.menuStringIds.get(position).intValue();
        MenuItemView newSelected = this.menuItemViews.get(getResources().getString(stringId));
        if (newSelected != null) {
            newSelected.setSelect(true);
            this.selectedMenuItemView = newSelected;
            this.centerLockScrollView.setCenter(newSelected);
        }
    }

    /**
     * Filters the text on every change through the presenter. Setting the filtered text fires
     * onTextChanged again; that pass finds the text equal to its filtered form and does not set it
     * again.
     */
    public class SearchTextWatcher implements TextWatcher {
        public SearchTextWatcher() {
        }

        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
        }

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String text = TidalSearchActivity.this.searchEditText.getText().toString();
            String filterString = TidalSearchActivity.this.presenter.filterString(text);
            if (!text.equals(filterString)) {
                TidalSearchActivity.this.searchEditText.setText(filterString);
                TidalSearchActivity.this.searchEditText.setSelection(filterString.length());
            }
            // Checks the changed text, so typing a 40th character shows the limit toast, and each
            // later change while the length is still 40 or more shows it again.
            if (charSequence.length() >= 40) {
                ToastTool.showToast(TidalSearchActivity.this, TidalSearchActivity.this.getResources().getString(R.string.local_search_input_beyond_limit));
            }
        }
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * The search action from the soft keyboard starts a search without toggling the keyboard,
     * unlike the search button path.
     */
    public class SearchEditorActionListener implements TextView.OnEditorActionListener {
        public SearchEditorActionListener() {
        }

        @Override // android.widget.TextView.OnEditorActionListener
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Returning false leaves the editor's default handling of the action in place.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            TidalSearchActivity.this.presenter.onClickSearchButton();
            return false;
        }
    }
}
