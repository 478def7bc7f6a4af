/*
 * Shows Sony track rankings as pages of a JazzyViewPager, with three tab labels above the pages.
 * onCreate runs initView, then initListener, which sets the title and calls updateDatas.
 * updateDatas shows the error panel when offline, or else requests the ranking list from
 * SonyManager. The first successful reply builds one SonyRankingFragment per ranking. Later
 * successful replies post a sticky RankingListEvent on EventBus and leave the pages in place. Tabs
 * and pages stay in step both ways: a tab click moves the pager, and a page change restyles the
 * tabs. A left-to-right slide closes the screen only when the first page is showing.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.helpers.network.NetworkUtils;
import com.zalvira.music.online.sony.SonyRankingFragment;
import com.zalvira.music.playbar.BottomPlayBar;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.online.sony.bean.SonyRankingInfoBean;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.JazzyViewpager.JazzyViewPager;
import com.zalvira.music.ui.adapter.FragmentViewPagerAdapter;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class SonyRankingCategoryActivity extends BaseActivity implements View.OnClickListener {
    private BottomPlayBar playBarHelper;
    private JazzyViewPager pager;
    private ProgressBar progressBar;
    private LinearLayout listLayout;
    private TextView titleView;
    private ImageButton backButton;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private FragmentViewPagerAdapter pagerAdapter;
    private RelativeLayout errorLayout;
    private TextView errorTitle, errorMessage, retryButton;
    private BottomPlayBar bottomPlayBar;
    private List<TextView> tabViews;
    public RelativeLayout playBarLayout;
    /**
     * Allows only one request at a time. onLoad clears it, and both onSuccess and onFail set it
     * back. Any retry made while it is false does nothing.
     */
    private boolean canLoad = true;
    private static final org.apache.log4j.Logger logger = Logger.getLogger(SonyRankingCategoryActivity.class);
    private List<SonyRankingInfoBean> rankingList;
    private int currentPage = 0;
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must come first, because initListener uses the views it finds and also starts
        // the first load.
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initBottomPlaybar();
        setStatusBarHeight(findViewById(R.id.layout_rootView_all));
    }

    /**
     * Unlike the content path, this does not attach a retry listener. initView wires retryButton
     * to onClick once.
     */
    private void showErrorState() {
        listLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorTitle.setText(getString(R.string.no_data));
        errorMessage.setText(getString(R.string.please_check_network));
        retryButton.setText(getString(R.string.retry));
    }

    private void showContent() {

        listLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void requestRankings() {
        if (!canLoad) {
            return;
        }
        SonyManager.getInstance().requestTrackRankingList(new SonyManager.RequestListListener() {

            @Override
            public void onLoad() {
                // The progress bar appears only when SonyManager reports that loading has started.
                // onRequestSuccess hides it, but here onRequestFailed leaves the error panel's own
                // hiding to showErrorState.
                canLoad = false;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object data, SonyPagination pagination, boolean isLastPage) {
                canLoad = true;
                // A null result is treated the same as a failure, so the error panel is shown.
                rankingList = (List<SonyRankingInfoBean>) data;
                if (rankingList != null) {
                    onRequestSuccess(rankingList);
                } else {
                    onRequestFailed();
                }
            }

            @Override
            public void onFail(String message) {
                canLoad = true;
                onRequestFailed();
            }

        });
    }

    private void onRequestFailed() {
        showErrorState();
    }

    private void onRequestSuccess(List<SonyRankingInfoBean> data) {
        // pagerAdapter is null only on the first success. Fragments are added in list order, so
        // page i shows data.get(i).
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), pager);
            for (int i = 0; i < data.size(); i++) {
                SonyRankingInfoBean ranking = data.get(i);
                SonyRankingFragment rankingFragment = new SonyRankingFragment();
                rankingFragment.setRankingInfo((ranking));
                pagerAdapter.addFragment(rankingFragment);
            }
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(0);
        } else {

            // Later successes do not rebuild the pages. The new list goes out as a sticky EventBus
            // event, so subscribers that register afterwards also receive the latest list.
            RankingListEvent event = new RankingListEvent(data);
            EventBus.getDefault().postSticky(event);
        }

        // The three tabs are filled only for rankings the list holds. Tab i matches pager page i.
        if (data.size() > 0) {
            firstTab.setText(data.get(0).getName());
        }
        if (data.size() > 1) {
            secondTab.setText(data.get(1).getName());
        }
        if (data.size() > 2) {
            thirdTab.setText(data.get(2).getName());
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Loads url into imageView through Glide and shows the default ranking drawable until the
     * image is ready.
     */
    private void downLoadImage(String url, ImageView imageView) {
        Glide.with(SonyRankingCategoryActivity.this).load(url).placeholder(R.drawable.sony_ranking_item_default).into(imageView);
    }


    /**
     * Adds the play bar to the black_bg container. When Util.checkIsLanShow is true, the container
     * starts hidden until a configuration change reports portrait.
     */
    private void initBottomPlaybar() {
        bottomPlayBar = new BottomPlayBar(this);
        View playView = bottomPlayBar.getView();
        playBarLayout = $(R.id.black_bg);
        playBarLayout.addView(playView);

        if (Util.checkIsLanShow(this)) {
            playView.setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }

    }

    private void updatePlayBar(boolean isPortrait) {
        if (playBarLayout != null) {
            playBarLayout.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the play bar's visibility reacts to rotation. The pager and tabs are left as they
        // are.
        updatePlayBar(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);


    }

    private void initListener() {
        backButton.setOnClickListener(this);
        titleView.setText("排行");
        updateDatas();
    }

    /**
     * Called at startup and from the retry button. Each call recenters the title and checks the
     * network again before requesting.
     */
    private void updateDatas() {
        titleView.setGravity(Gravity.CENTER);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showErrorState();
            return;
        }
        showContent();
        requestRankings();
    }

    private void initView() {
        setContentView(R.layout.sony_ranking_category_activity);
        pager = (JazzyViewPager) this.findViewById(R.id.pager);
        SlidingFinishFrameForLToRLayout sliding = (SlidingFinishFrameForLToRLayout) this.findViewById(R.id.sliding_layout_left);
        // Slide-to-finish callbacks go to onSlidingFinish, which closes the screen only on page 0.
        sliding.setOnSlidingFinish(this::onSlidingFinish);
        sliding.setViewPager(pager);




        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        errorTitle = (TextView) this.findViewById(R.id.empty_title);
        errorMessage = (TextView) this.findViewById(R.id.empty_message);
        retryButton = (TextView) this.findViewById(R.id.retry);
        retryButton.setOnClickListener(this);
        errorLayout = (RelativeLayout) this.findViewById(R.id.empty_layout);
        errorLayout.setVisibility(View.GONE);
        listLayout = (LinearLayout) this.findViewById(R.id.list_view_layout);
        titleView = (TextView) findViewById(R.id.item_title);
        backButton = (ImageButton) findViewById(R.id.universal_back_button);
        backButton.setContentDescription(getString(R.string.content_desc_back));
        firstTab = (TextView) findViewById(R.id.first_tab);
        secondTab = (TextView) findViewById(R.id.second_Tab);
        thirdTab = (TextView) findViewById(R.id.third_Tab);
        // Selecting a page, whether by swipe or by a tab click, restyles the tabs through this
        // listener.
        pager.setOnPageChangeListener(new TabPageChangeListener());

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        ThemeManager.getInstance().applyTextColor(firstTab, false);
    }


    public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Builds the list of the three tab views the first time it is needed. Index i in that list
         * matches page i.
         */
        @Override
        public void onPageSelected(int selectedPage) {
            if (tabViews == null) {
                tabViews = new ArrayList<TextView>();
                tabViews.add(firstTab);
                tabViews.add(secondTab);
                tabViews.add(thirdTab);
            }

            for (int i = 0; i < tabViews.size(); i++) {
                TextView textView = tabViews.get(i);
                if (selectedPage == i) {
                    // These sizes are in scaled pixels. The selected tab is 15 and the others are
                    // 13.
                    textView.setTextSize(15);
                    ThemeManager.getInstance().setSelectedTextColor(textView, R.color.tab_text_selected);
                } else {
                    textView.setTextSize(13);
                    ThemeManager.getInstance().setNormalTextColor(textView, R.color.tab_text_normal);
                }
            }
            SonyRankingCategoryActivity.this.currentPage = selectedPage;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

    }

    @Override
    public void onDestroy() {
        if (bottomPlayBar != null) {
            // Releases the play bar before the superclass tears down the activity.
            bottomPlayBar.release();
        }
        super.onDestroy();
    }

    /**
     * Does nothing when the pager is missing or when it shows any page other than 0. A slide on a
     * later page therefore leaves the activity open.
     */
    private void finishIfFirstPage(boolean isViewPager) {
        if (pager == null) {
            return;
        } else {
            if (pager.getCurrentItem() == 0) {
                SonyRankingCategoryActivity.this.finish();
            }
        }

    }

    public void onSlidingFinish(boolean isViewPager) {
        finishIfFirstPage(isViewPager);
    }

    @Override
    public void onClick(View view) {
        // The three tabs map to pages 0, 1 and 2. The back button closes the activity.
        switch (view.getId()) {
            case R.id.first_tab:
                pager.setCurrentItem(0);
                break;
            case R.id.second_Tab:
                pager.setCurrentItem(1);
                break;
            case R.id.third_Tab:
                pager.setCurrentItem(2);
                break;
            case R.id.universal_back_button:
                SonyRankingCategoryActivity.this.finish();
                break;
            case R.id.retry:
                // Retrying reruns the network check and the request. It has no effect while a
                // request is still in progress, because canLoad is false.
                updateDatas();
                break;
            default:
                break;
        }
    }

    /**
     * Carries the refreshed ranking list to EventBus subscribers. It holds the same list instance
     * passed to the constructor.
     */
    public class RankingListEvent {
        private List<SonyRankingInfoBean> rankings;

        public RankingListEvent(List<SonyRankingInfoBean> data) {
            rankings = data;

        }

        public List<SonyRankingInfoBean> getRankings() {
            return rankings;
        }
    }

}
