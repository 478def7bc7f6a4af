/*
 * Shows the Sony paid-membership page: a two-page pager of membership types, a header with the
 * signed-in user's membership details, and a web page whose address comes from the price data. On
 * creation the views are built and any membership-type list cached under "sonyVipInfo" is shown at
 * once. Then a network check either shows the no-network view or requests prices and the user's
 * membership data. A fetched list replaces the shown one when it is new or its JSON differs, and
 * it is cached again. Payment-success and Sony login events start a polling refresh that re-reads
 * membership data once per second until the remaining days change or the retry limit is passed.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.zalvira.music.Activity.Activity3.LoginActivity;
import com.zalvira.music.Activity.Activity3.SonyVipRedeemActivity;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.online.sony.SonyUserEndDate;
import com.zalvira.music.online.sony.SonyUserVipData;
import com.zalvira.music.online.sony.SonyVipData;
import com.zalvira.music.online.sony.SonyVipTypeInfo;
import com.zalvira.music.onlinesource.sonyhires.downMall.SonyDownloadRedeemActivity;
import com.zalvira.music.smartplayer.event.PayResultEvent;
import com.zalvira.music.smartplayer.exception.SonyRefreshTokenException;
import com.zalvira.music.smartplayer.online.sony.LruJsonCache;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.PayManager;
import com.zalvira.music.smartplayer.user.UserManager;
import com.zalvira.music.smartplayer.utils.Util;
import com.zalvira.music.tools.AliJsonUtil;
import com.zalvira.music.tools.SmartPlayerApplication;
import com.zalvira.music.ui.JazzyViewpager.JazzyViewPager;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.zalvira.music.helpers.network.NetworkUtils;
import com.zalvira.music.online.sony.FirstVipFragment;
import com.zalvira.music.online.sony.SecondVipFragment;
import com.zalvira.music.online.sony.SonyTrackLoader;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.ui.adapter.FragmentViewPagerAdapter;

import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sony付费页
 */
public class SonyVipInfoActivity extends BaseActivity implements View.OnClickListener {


    private static final Logger logger = Logger.getLogger(SonyVipInfoActivity.class);


    private static final String TAG = "SonyVipInfoActivity";
    private JazzyViewPager viewPager;
    private TextView phoneText;
    private TextView gradeText;
    private TextView endDateText;
    private LinearLayout contentLayout;
    private LinearLayout vipInfoLayout;
    private RelativeLayout noNetworkLayout;
    private TextView retryText;
    private ProgressBar progressBar;
    private TextView messageText;
    private ImageButton backButton;
    private TextView logoutText;
    private TextView contentToggleText;
    private TextView firstTabText;
    private TextView secondTabText;
    /**
     * Position of the last page selected in the pager, written by
     * PageChangeListener.onPageSelected.
     */
    private int pageIndex = 0;

    private ImageView avatarView;
    private FirstVipFragment firstFragment;
    private SecondVipFragment secondFragment;

    private TextView redeemText;
    private TextView downloadText;
    private WebView webView;
    private TextView titleText;
    private TextView subtitleText;
    private boolean isFirstLoad = true;
    /**
     * Remaining days from the last membership data bound; refreshVipData compares each fresh value
     * against it to tell whether a purchase has taken effect.
     */
    private int remainingDays = 0;
    private HibyUser user;
    private SonyVipData vipData;
    /**
     * Address loaded into the web page; once it is non-empty, later price results no longer reload
     * the page.
     */
    private String pageUrl = null;
    /**
     * Membership types being shown; null means neither the cache nor the server has supplied any
     * yet, which is what makes loadVipData show the progress bar.
     */
    private List<SonyVipTypeInfo> vipTypeList;

    /**
     * Created on the first refreshVipData call and reused for every delayed retry; onDestroy
     * removes it from the handler so no retry runs after the page is gone.
     */
    private Runnable retryRunnable;
    /**
     * Raised at the start of each refreshVipData call and reset to 0 when the data changes or the
     * limit is passed. For example, if nothing changes, call k sees a count of k, so call 11 sees
     * 11 > 10 and stops: 11 requests with 10 one-second waits between them.
     */
    private int retryCount = 0;

    /**
     * Returns null when nothing or an empty string is cached, so callers can treat null as "no
     * cache".
     */
    private List<SonyVipTypeInfo> loadCachedVipTypes() {
        LruJsonCache cache = LruJsonCache.get(this);
        String json = cache.getAsString("sonyVipInfo");
        if (!TextUtils.isEmpty(json)) {
            return AliJsonUtil.getArrayList(json, SonyVipTypeInfo.class);
        }

        return null;
    }

    /**
     * 初始化 WebView 的设置
     */
    private void initWebView() {
        webView = findViewById(R.id.sony_fecgn);
        //获取 webView 的设置对象
        WebSettings webSettings = webView.getSettings();
        //webView 启用 JavaScript 支持
        webSettings.setJavaScriptEnabled(true);
        //设置 WebView 是否可以访问文件系统
        webSettings.setAllowFileAccess(true);
        //设置 WebView 是否使用宽视图模式
        webSettings.setUseWideViewPort(true);
        //启用 WebView 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        //设置 WebView 的默认文本编码为 "utf-8"
        webSettings.setDefaultTextEncodingName("utf-8");
        // 配置 WebView 加载缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Any WebViewClient makes the WebView open links itself rather than passing them to
        // another app; this one adds no other behaviour.
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Serializes both lists with fastjson and compares the strings, so two lists count as equal
     * only when they hold the same field values in the same order.
     */
    private boolean isSameVipTypeList(List<SonyVipTypeInfo> oldList, List<SonyVipTypeInfo> newList) {
        String oldJson = JSON.toJSONString(oldList);
        String newJson = JSON.toJSONString(newList);

        return oldJson.equals(newJson);
    }

    /**
     * Called by the slide-to-finish gesture; the page closes only while the pager shows its first
     * page, so a swipe on the second page does not close it.
     */
    private void handleBack(boolean isViewPager) {
        if (null != viewPager && viewPager.getCurrentItem() == 0) {
            finish();
        }
    }

    /**
     * Tapping the title selects Sony as the online music source, clears the activity stack down to
     * the main activity, and opens Main3Activity with "to" set to "SHORTCUT_ONLINE".
     */
    private void goToOnlineMain(View view) {
        Util.setOnlineMusicSource(this, Util.SONY_SOURCE);
        SmartPlayerApplication.popAllToMainActivity();
        Intent main3Intent = new Intent(Intent.ACTION_MAIN, null, this, Main3Activity.class);
        main3Intent.putExtra("to", "SHORTCUT_ONLINE");
        startActivity(main3Intent);
    }


    /**
     * 网络异常的时候需要隐藏内容,隐藏网页
     */
    private void showNoNetworkView() {
        contentLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        //隐藏底层控件
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Undoes showNoNetworkView's visibility changes; it is used once the network check in
     * updateDatas passes.
     */
    private void showContentView() {
        noNetworkLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Polls membership data after a purchase or login. Every retry goes through the same
     * retryRunnable, posted one second later on the activity handler. Success with a changed day
     * count ends the polling.
     */
    private void refreshVipData() {
        retryCount++;
        if (null == retryRunnable) {
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshVipData();
                }
            };
        }
        user.updateSonyVipData(new Callback<SonyUserVipData>() {
            @Override
            public void onSuccess(SonyUserVipData result) {
                int newRemainingDays = result.getRemainingDays();
                // An unchanged count means the server has not yet applied the new membership, so
                // another attempt is scheduled unless the limit has been passed.
                if (newRemainingDays != remainingDays) {
                    //vip信息更新
                    retryCount = 0;
                    bindVipDetails(result);
                    remainingDays = newRemainingDays;
                } else {
                    if (retryCount > 10) {
                        retryCount = 0;
                        return;
                    }
                    //vip信息未更新
                    getHandler().postDelayed(retryRunnable, 1000);
                }
            }


            @Override
            public void onError(Throwable e) {
                // An expired token ends polling: after a successful re-login only a single
                // updateVipInfo fetch runs. If re-login fails, the page stays as it is.
                if (e instanceof SonyRefreshTokenException) {
                    SonyTrackLoader.getInstance().reLogin(SonyVipInfoActivity.this, new SonyTrackLoader.LoginCallback() {
                        @Override
                        public void isLogin() {
                            updateVipInfo();
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }
                    });
                } else {
                    if (retryCount > 10) {
                        retryCount = 0;
                        return;
                    }
                    //vip信息未更新
                    getHandler().postDelayed(retryRunnable, 1000);
                }

            }
        });
    }

    /**
     * Requests product prices asynchronously. Meanwhile it shows the membership data already held
     * by the user and asks for fresh data. Without a signed-in user it opens the login screen and
     * closes this page instead.
     */
    private void loadVipData() {
        if (null == vipTypeList) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (null == user) {
            startActivity(new Intent(SonyVipInfoActivity.this,LoginActivity.class));
            finish();

            return;
        }

        //加载vip的信息
        PayManager.getInstance().findSonyProductPrice().call(new Callback<SonyVipData>() {
            @Override
            public void onSuccess(SonyVipData result) {


                // A null result changes nothing and does not hide the progress bar; only onError
                // does that.
                if (null != result) {
                    vipData = result;

                    //设置列表
                    if (null == vipTypeList || null == firstFragment) {
                        vipTypeList = result.getSonyVipTypeList();
                        onRequestSuccess(result.getSonyVipTypeList());

                        //保存下来
                        saveVipTypeCache(vipTypeList);

                    } else {
                        //对比是否有更新

                        if (!isSameVipTypeList(result.getSonyVipTypeList(), vipTypeList)) {
                            //不相同说明有更新
                            vipTypeList = result.getSonyVipTypeList();
                            // With fewer than two types, the new list is kept in memory but
                            // neither the fragments nor the cache are updated.
                            if (vipTypeList.size() >= 2) {
                                firstFragment.setVipTypeInfo(vipTypeList.get(0));
                                secondFragment.setVipTypeInfo(vipTypeList.get(1));
                                //保存下来
                                saveVipTypeCache(vipTypeList);
                            }
                        }
                    }

                    // When onRequestSuccess ran just above, vipData was already set, so it has
                    // loaded the address and this check skips a second load; the check only loads
                    // when the list did not need rebuilding.
                    if (TextUtils.isEmpty(pageUrl)) {
                        //网页需要更新
                        pageUrl = vipData.getPageUrl();
                        webView.loadUrl(pageUrl);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                onRequestFailed();
            }
        });

        // Binds the stored data at once so the header is not blank while updateVipInfo fetches
        // fresh data.
        SonyUserVipData sonyUserVipData = user.getSonyUserVipData();
        if (sonyUserVipData != null) {
            bindVipDetails(sonyUserVipData);
        }
        updateVipInfo();
    }

    /**
     * Uses the same key that loadCachedVipTypes reads, so the next visit starts with this list.
     */
    private void saveVipTypeCache(List<SonyVipTypeInfo> vipTypeList) {
        LruJsonCache cache = LruJsonCache.get(this);
        String json = JSON.toJSONString(vipTypeList);
        cache.put("sonyVipInfo", json);
    }

    /**
     * Reveals the web page beneath the content and lets accessibility services reach it; the back
     * button and the back key both restore the content and hide the web page from them again.
     */
    private void hideContent() {
        contentLayout.setVisibility(View.GONE);

        //还原底层控件
        webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }


    /**
     * Opens the download-redeem screen only after the Sony login check reports a signed-in user; a
     * failed check opens nothing.
     */
    private void openDownloadRedeem() {
        SonyTrackLoader.getInstance().checkLogin(SonyVipInfoActivity.this, new SonyTrackLoader.LoginCallback() {
            @Override
            public void isLogin() {
                Intent intent = new Intent(SonyVipInfoActivity.this, SonyDownloadRedeemActivity.class);

                startActivity(intent);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Requests redeem parameters with the user's email and token. It copies four string fields
     * into extras under the same key names for SonyVipRedeemActivity. If any field is missing,
     * getString throws, the trace is printed and no screen opens. A failed request likewise opens
     * nothing.
     */
    private void openRedeemCode() {
        UserManager.getInstance().sonyRedeemCode(user.email(), user.token()).call(new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, "onSuccess");
                try {
                    Intent intent = new Intent(SonyVipInfoActivity.this, SonyVipRedeemActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", result.getString("url"));
                    bundle.putString("Authorization", result.getString("Authorization"));
                    bundle.putString("parm-sign", result.getString("parm-sign"));
                    bundle.putString("Content-Type", result.getString("Content-Type"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }


    /**
     * Fills the header from membership data. A phone tail of "1234" shows as "1******1234", and an
     * empty one shows the unknown text. An end date with positive remaining days shows the grade,
     * with its literal prefix removed, and the date as year-month-day joined by hyphens. An end
     * date with no remaining days replaces the date with the waiting text and leaves the grade
     * text untouched. No end date shows the not-opened grade and makes the layout invisible, which
     * keeps its space.
     */
    @SuppressLint("ResourceAsColor")
    private void bindVipDetails(SonyUserVipData sonyUserVipData) {
        //获取电话号码末尾和会员结束日期
        SonyUserEndDate endDate = sonyUserVipData.getEndDate();
        String phoneTailNo = sonyUserVipData.getPhoneTailNo();

        if (TextUtils.isEmpty(phoneTailNo)) {
            phoneText.setText("未知");
        } else {
            phoneText.setText("1******" + phoneTailNo);
        }

        //有末尾时间展示会员的信息
        //在展示会员到期时间
        if (null != endDate && sonyUserVipData.getRemainingDays() > 0) {
            gradeText.setText(sonyUserVipData.getGradeName().replace("索尼精选", ""));
            endDateText.setText(endDate.getYear() + "-" + endDate.getMonth() + "-" + endDate.getDay());
            vipInfoLayout.setVisibility(View.VISIBLE);
        } else if (null != endDate) {
            //有时间但是不是会员
            endDateText.setText(R.string.sony_wait_to_open);
            vipInfoLayout.setVisibility(View.VISIBLE);

        } else {
            //非会员
            gradeText.setText(R.string.sony_not_open);
            vipInfoLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 绑定监听器
     */
    private void initListener() {
        // Runs after initView, because updateDatas needs the views and the user that initView sets
        // up.
        backButton.setOnClickListener(this);
        messageText.setText(R.string.other_login);
        updateDatas();
    }


    /**
     * Views must exist before initListener starts loading. The user is read here, and any cached
     * types are shown before a network request is made. vipData is still null at this point, so
     * the cached path builds the pages without loading the web page.
     */
    private void initView() {
        setContentView(R.layout.activity_sony_vip);
        viewPager = findViewById(R.id.vip_view_pager);
        SlidingFinishFrameForLToRLayout finishFrameView = findViewById(R.id.sfflv);
        // The sliding layout calls handleBack when a slide-to-finish gesture completes.
        finishFrameView.setOnSlidingFinish(this::handleBack);
        contentLayout = findViewById(R.id.ll_sony_content);
        vipInfoLayout = findViewById(R.id.user_info_layout);
        noNetworkLayout = findViewById(R.id.rl_sony_no_network);
        retryText = findViewById(R.id.tv_sony_retry);
        retryText.setOnClickListener(this);
        finishFrameView.setViewPager(viewPager);
        progressBar = findViewById(R.id.connect_wait_progress);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        messageText = findViewById(R.id.text_msg);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.text_title);
        if (null != titleText) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.online_pay_service);
            titleText.setOnClickListener(this::goToOnlineMain);
        }

        phoneText = findViewById(R.id.tv_user);
        gradeText = findViewById(R.id.tv_user_grade);
        endDateText = findViewById(R.id.tv_user_end);
        logoutText = findViewById(R.id.logout_text_view);
        contentToggleText = findViewById(R.id.tv_know_vip_type);
        contentToggleText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        firstTabText = findViewById(R.id.vip_first_tab);
        secondTabText = findViewById(R.id.vip_second_tab);
        avatarView = findViewById(R.id.avatar_view);
        redeemText = findViewById(R.id.tv_redeem_can);
        redeemText.setOnClickListener(this);
        downloadText = findViewById(R.id.tv_download_redeem);
        downloadText.setOnClickListener(this);
        // The listener restyles the two tab labels whenever the pager changes page.
        viewPager.setOnPageChangeListener(new PageChangeListener());

        firstTabText.setOnClickListener(this);
        secondTabText.setOnClickListener(this);
        //设置按钮的圈圈颜色跟随
        ThemeManager.getInstance().applyButtonTheme(logoutText, true);
        ThemeManager.getInstance().applyButtonTheme(redeemText, true);
        ThemeManager.getInstance().applyButtonTheme(downloadText, true);
        ThemeManager.getInstance().applyButtonTheme(firstTabText, false);
        ThemeManager.getInstance().applyButtonTheme(contentToggleText, false);

        initWebView();
        user = UserManager.getInstance().currentActiveUser();

        List<SonyVipTypeInfo> sonyVipTypeInfoList = loadCachedVipTypes();
        // Assigned even when null, so loadVipData treats a missing cache as a first load.
        vipTypeList = sonyVipTypeInfoList;
        if (null != sonyVipTypeInfoList) {
            onRequestSuccess(sonyVipTypeInfoList);
        }

    }

    /**
     * Only hides the progress bar; the no-network view is shown solely by the network check in
     * updateDatas.
     */
    private void onRequestFailed() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds exactly two pages from the first two types; with fewer than two it returns before
     * creating any fragment and leaves the progress bar as it was. Extra types beyond two are not
     * shown.
     */
    private void onRequestSuccess(List<SonyVipTypeInfo> vipTypeList) {
        FragmentViewPagerAdapter pagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager);

        if (vipTypeList.size() < 2) {
            return;
        }
        //创建两个会员类型页面
        firstFragment = new FirstVipFragment(vipTypeList.get(0));
        secondFragment = new SecondVipFragment(vipTypeList.get(1));
        //增加到viewpager
        pagerAdapter.addFragment(firstFragment);
        pagerAdapter.addFragment(secondFragment);
        //生效，这个逻辑
        viewPager.setAdapter(pagerAdapter);

        //设置默认的打开页面，如果有其他命令的跳转，那么就直接跳到不同的层级。
        int targetGrade = getIntent().getIntExtra("startGrade", 0);
        if (targetGrade == 200) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }

        //设置两个标签的名称
        firstTabText.setText(vipTypeList.get(0).getName());
        secondTabText.setText(vipTypeList.get(1).getName());

        //拼集Url加载的过程
        if (null != vipData) {
            pageUrl = vipData.getPageUrl();
            webView.loadUrl(pageUrl);
        }

        //进度条消失
        progressBar.setVisibility(View.GONE);
    }

    /**
     * EventBus throws when the same subscriber registers twice, so registration is guarded.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Used both at startup and by the retry link, so a retry after the network returns reruns the
     * whole load.
     */
    private void updateDatas() {
        messageText.setGravity(Gravity.CENTER);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoNetworkView();
            return;
        }
        showContentView();
        loadVipData();
    }

    /**
     * Fetches membership data once and binds it, storing the remaining days that refreshVipData
     * later compares against. On an expired token it re-logs in and tries again, and it closes the
     * page if re-login fails. Other errors leave the header unchanged. Without a user it does
     * nothing.
     */
    private void updateVipInfo() {
        if (null == user) {
            return;
        }

        user.updateSonyVipData(new Callback<SonyUserVipData>() {
            @Override
            public void onSuccess(SonyUserVipData result) {
                bindVipDetails(result);
                remainingDays = result.getRemainingDays();
            }


            @Override
            public void onError(Throwable e) {
                // 发现是这个错误，尝试重新登录

                if (e instanceof SonyRefreshTokenException) {
                    SonyTrackLoader.getInstance().reLogin(SonyVipInfoActivity.this, new SonyTrackLoader.LoginCallback() {
                        @Override
                        public void isLogin() {
                            updateVipInfo();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            finish();
                        }
                    });

                }
            }

        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Back restores content hidden by hideContent before it closes the page; onKeyDown
            // applies the same rule to the system back key.
            case R.id.back_btn:
                if (contentLayout.getVisibility() == View.GONE) {
                    contentLayout.setVisibility(View.VISIBLE);

                    //隐藏底层控件
                    webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    finish();
                }

                break;
            case R.id.tv_know_vip_type: {
                hideContent();
                break;
            }

            case R.id.tv_sony_retry:
                updateDatas();
                break;

            case R.id.vip_first_tab: {
                viewPager.setCurrentItem(0);
            }
            break;
            case R.id.vip_second_tab: {
                viewPager.setCurrentItem(1);
            }
            break;
            case R.id.logout_text_view:
                // The page closes only after Sony logout succeeds; a failed logout leaves it open.
                user.logoutSony(new Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
                break;
            case R.id.tv_redeem_can: {
                openRedeemCode();
            }
            break;
            case R.id.tv_download_redeem: {
                openDownloadRedeem();
            }
            break;
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Views first, then the load, then event registration, so events only arrive once the fields
     * they use are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        registerEventBus();

        setStatusBarHeight(findViewById(R.id.view_statusBar_height));
    }

    /**
     * Removing the pending callback stops a queued retry from calling refreshVipData on a
     * destroyed page.
     */
    @Override
    public void onDestroy() {
        unregisterEventBus();
        if (null != retryRunnable) {
            getHandler().removeCallbacks(retryRunnable);
            retryRunnable = null;
        }

        super.onDestroy();
    }

    /**
     * Starts polling only for a successful Sony payment. The event is then removed as sticky, so
     * later registrations do not receive it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayResultEvent event) {
        if (event.isSonyPlus() && event.paySuccess()) {
            refreshVipData();
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (contentLayout.getVisibility() == View.GONE) {
                contentLayout.setVisibility(View.VISIBLE);

                //隐藏底层控件
                webView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes the header whenever the page returns to the foreground; on first start this
     * request runs alongside the one made by loadVipData.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateVipInfo();
    }

    /**
     * Handles only events whose source is "sony": a login starts polling for the new membership,
     * while a logout closes the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SonyTrackLoader.LoginStateEvent event) {
        if (event.getSource().equals("sony")) {
            //获取登录事件

            if (event.isLoggedIn()) {
                refreshVipData();
            } else {
                finish();
            }
        }
    }

    /**
     * Marks the tab matching the selected page with the selected colour and 15sp text, and the
     * other with the normal colour and 13sp text; other positions only update pageIndex.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }


        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                ThemeManager.getInstance().setSelectedTextColor(firstTabText, R.color.tab_text_selected);
                ThemeManager.getInstance().setNormalTextColor(secondTabText, R.color.tab_text_normal);
                firstTabText.setTextSize(15);
                secondTabText.setTextSize(13);
            } else if (position == 1) {
                ThemeManager.getInstance().setNormalTextColor(firstTabText, R.color.tab_text_normal);
                ThemeManager.getInstance().setSelectedTextColor(secondTabText, R.color.tab_text_selected);
                firstTabText.setTextSize(13);
                secondTabText.setTextSize(15);
            }
            pageIndex = position;
        }


        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


}
