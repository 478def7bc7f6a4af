/*
 * Shows album categories fetched through SonyManager as swipeable fragment pages, with up to four
 * text tabs above a JazzyViewPager. onCreate builds the views, wires the listeners and then calls
 * updateDatas. Without a network, updateDatas shows an empty state with no-network texts in place
 * of the content. With a network it requests the category list, and a successful result builds one
 * page per category and labels the tabs. Selecting a page restyles the tabs, tapping a tab moves
 * the pager, and the back button or a left-to-right swipe on the first page closes the screen,
 * while a bottom play bar's container is shown or hidden by orientation.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumCategoryBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.JazzyViewpager.JazzyViewPager;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.zalvira.music.event.EventMessage;
import com.zalvira.music.helpers.network.NetworkUtils;
import com.zalvira.music.online.sony.SonyAlbumCategoryFragment;
import com.zalvira.music.playbar.BottomPlayBar;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.ui.adapter.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SonyAlbumCategoryActivity extends BaseActivity implements View.OnClickListener {

    private static final Logger logger = Logger.getLogger(SonyAlbumCategoryActivity.class);
    /**
     * Created in initBottomPlaybar and released in onDestroy.
     */
    private BottomPlayBar playBarController;
    private JazzyViewPager viewPager;
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageButton backButton;
    private RelativeLayout emptyLayout;
    private TextView emptyTitleView;
    private TextView emptySubtitleView;
    private TextView emptyActionView;
    private LinearLayout contentLayout;
    private TextView firstTabView;
    private TextView secondTabView;
    private TextView thirdTabView;
    private TextView fourthTabView;
    private BottomPlayBar playBar;
    /**
     * Holds the play bar view and is null until initBottomPlaybar runs, which is why updatePlayBar
     * checks it before use.
     */
    public RelativeLayout playBarLayout;

    /**
     * Null until a request succeeds, and loadCategories uses that to decide whether to show the
     * progress bar.
     */
    private List<SonyAlbumCategoryBean> categories;
    private boolean loading = false;
    /**
     * Built lazily on the first page selection, in an order where list index equals page index.
     */
    private List<TextView> tabViews;
    private int currentPosition = 0;

    private boolean initialized = true;

    // Called when the sliding layout reports a finishing swipe.
    public void onSlidingFinish(boolean isViewPager) {
        finishOnFirstPage(isViewPager);
    }

    /**
     * The flag does not change the outcome: the screen closes only when the pager sits on page 0,
     * so swipes on later pages leave the activity open.
     */
    private void finishOnFirstPage(boolean isViewPager) {
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the play bar container, and any other orientation hides it.
        updatePlayBar(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, because initListener uses backButton and titleView and starts
        // the data load, which touches the progress bar, the content views and the pager.
        initView();
        initListener();
        initBottomPlaybar();
        setStatusBarHeight(findViewById(R.id.status_bar_view));
    }

    private void initView() {
        setContentView(R.layout.activity_sony_album_category);
        viewPager = findViewById(R.id.view_pager);
        SlidingFinishFrameForLToRLayout layout = findViewById(R.id.sv_for_left_layout);
        // The sliding layout is also given the pager, and a completed swipe calls back into
        // onSlidingFinish.
        layout.setOnSlidingFinish(isViewPager -> onSlidingFinish(isViewPager));
        layout.setViewPager(viewPager);

        progressBar = findViewById(R.id.progress_bar);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.btn_back);
        backButton.setContentDescription(getString(R.string.back_btn));
        firstTabView = findViewById(R.id.first_tab);
        secondTabView = findViewById(R.id.second_tab);
        thirdTabView = findViewById(R.id.third_tab);
        fourthTabView = findViewById(R.id.fourth_tab);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setVisibility(View.GONE);
        contentLayout = findViewById(R.id.content_layout);
        emptyTitleView = findViewById(R.id.empty_title_view);
        emptySubtitleView = findViewById(R.id.empty_subtitle_view);
        emptyActionView = findViewById(R.id.empty_action_view);
        firstTabView.setOnClickListener(this);
        secondTabView.setOnClickListener(this);
        thirdTabView.setOnClickListener(this);
        fourthTabView.setOnClickListener(this);
        // The first tab is themed at start, before any page selection has restyled the tabs.
        ThemeManager.getInstance().applyTextColor(firstTabView, false);
    }

    private void initBottomPlaybar() {
        playBarController = new BottomPlayBar(this);
        View barView = playBarController.getView();
        playBarLayout = $(R.id.play_bar_root);
        playBarLayout.addView(barView);

        // When this check holds, the bar view is made visible but its container is hidden, so
        // nothing appears until a portrait configuration change shows the container.
        if (Util.checkIsLanShow(SonyAlbumCategoryActivity.this)) {

            barView.setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }


    /**
     * Swaps the content for the empty layout and hides the spinner, so no load indicator stays up
     * when there is no network.
     */
    private void showEmptyState() {
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyTitleView.setText(getString(R.string.none_internet_detail));
        emptySubtitleView.setText(getString(R.string.sony_no_network_subtitle));
        emptyActionView.setText(getString(R.string.set_internet));
    }

    /**
     * Hides the empty layout again when a later call finds a network.
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }


    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private void initListener() {
        backButton.setOnClickListener(this);
        titleView.setText("分类");
        updateDatas();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventMessage message) {

    }

    private void updateDatas() {
        titleView.setGravity(Gravity.CENTER);
        // 检查有无网络
        if (!NetworkUtils.isNetworkAvailable(SonyAlbumCategoryActivity.this)) {
            showEmptyState();
            return;
        }
        showContent();
        loadCategories();
    }

    private void loadCategories() {
        // The spinner appears only while no categories are held; onSuccess assigns the field
        // before its null check, so a null result clears it again.
        if (categories == null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        SonyManager.getInstance().requestAlbumCategoryList("", new SonyManager.RequestListListener() {
            @Override
            public void onSuccess(Object object, SonyPagination pagination, boolean isLast) {
                // This is an unchecked cast, so a result that is not a List throws
                // ClassCastException here. A null result skips page building, and the spinner
                // keeps whatever visibility it had.
                categories = (List<SonyAlbumCategoryBean>) object;
                if (categories != null) {
                    onRequestSuccess(categories);

                }
            }

            @Override
            public void onFail(String error) {
                onRequestFailed();
            }

            @Override
            public void onLoad() {

            }
        });
    }

    /**
     * Builds one fragment page per category in list order, so page i shows result.get(i). The
     * first three tab labels are set only for entries the list holds. The fourth tab is made
     * visible only when there are more than three, and categories
     * past the fourth get pages but no tab.
     */
    private void onRequestSuccess(List<SonyAlbumCategoryBean> result) {
        // A fresh adapter is built on every success, so setting it replaces the pages from any
        // earlier result.
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager);
        for (int i = 0; i < result.size(); i++) {
            SonyAlbumCategoryBean category = result.get(i);
            SonyAlbumCategoryFragment fragment = new SonyAlbumCategoryFragment();
            fragment.setCategory(category);
            adapter.addFragment(fragment);
        }
        // The pager is reset to the first page after the new pages are attached.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        if (result.size() > 0) {
            firstTabView.setText(result.get(0).getName());
        }
        if (result.size() > 1) {
            secondTabView.setText(result.get(1).getName());
        }
        if (result.size() > 2) {
            thirdTabView.setText(result.get(2).getName());
        }
        if (result.size() > 3) {
            fourthTabView.setVisibility(View.VISIBLE);
            fourthTabView.setText(result.get(3).getName());
        }
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * On failure the spinner is hidden and the current content stays as it is, with no message
     * shown.
     */
    private void onRequestFailed() {
        progressBar.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public void onClick(View view) {
        // Each tab maps to a fixed page index. ViewPager clamps an index past the last page, so
        // with two categories a tap on the third tab lands on page 1.
        switch (view.getId()) {
            case R.id.first_tab:
                viewPager.setCurrentItem(0);
                break;
            case R.id.second_tab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.third_tab:
                viewPager.setCurrentItem(2);
                break;
            case R.id.fourth_tab:
                viewPager.setCurrentItem(3);
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
        }
    }


    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The four tabs are collected once, in page order, and reused on every later
            // selection.
            if (tabViews == null) {
                tabViews = new ArrayList<>();
                tabViews.add(firstTabView);
                tabViews.add(secondTabView);
                tabViews.add(thirdTabView);
                tabViews.add(fourthTabView);
            }
            // The tab whose index equals the page is set to 15sp with the selected color, and the
            // others to 13sp with the normal color. For example, selecting page 4 (a fifth
            // category) matches no tab, so all four show the normal style.
            for (int i = 0; i < tabViews.size(); i++) {
                TextView tabView = tabViews.get(i);
                if (position == i) {
                    tabView.setTextSize(15);
                    ThemeManager.getInstance().setSelectedTextColor(tabView, R.color.tab_text_selected);
                } else {
                    tabView.setTextSize(13);
                    ThemeManager.getInstance().setNormalTextColor(tabView, R.color.tab_text_normal);
                }
            }
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * true shows the container and false hides it with GONE. Before initBottomPlaybar has run, the
     * call does nothing.
     */
    private void updatePlayBar(boolean unhide) {
        if (playBarLayout != null) {
            playBarLayout.setVisibility(unhide ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {

        // The play bar is released before unregistering and before the superclass teardown. The
        // null check covers the case where onCreate never reached initBottomPlaybar.
        if (playBarController != null)
            playBarController.release();
        unregisterEventBus();
        super.onDestroy();
    }

    private void unregisterEventBus() {
        // Unregistering only when registered lets this run whether or not the activity ever
        // registered with EventBus.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
