/*
 * Shows the signed-in user's purchased albums and tracks as a paged list and opens a track-list
 * screen when a row is tapped. onCreate builds the views, then wires the listeners, and the last
 * step of that wiring starts the first request. Each successful page is cached under its page
 * number, all cached pages are flattened into paidMusics, and that list is copied into the
 * adapter. Early pages chain on their own until 30 rows are held or no pages remain. After that, a
 * page loads when scrolling stops near the end, and only while the shared loading flag is false.
 */
package com.zalvira.music.onlinesource.sonyhires.downMall;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.R;
import com.zalvira.music.smartplayer.online.sony.SonyDownManager;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPaidMusic;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.UserManager;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;

import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.playbar.BottomPlayBar;
import com.zalvira.music.theme.ThemeManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonyPurchasedMallActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "requestDatasOnline";
    private static final org.apache.log4j.Logger LOG = org.apache.log4j.Logger.getLogger(SonyPurchasedMallActivity.class);
    private ListView listView;
    private TextView titleView;
    private TextView textView;
    private ImageButton backButton;
    private ProgressBar progressBar;

    private TextView emptyView;
    private Context context;
    private PurchasedMusicAdapter adapter;
    /**
     * Set by the request's onLoad callback and cleared in onRequestSuccess or onRequestFailed; the
     * scroll listener won't start another page while it is true.
     */
    private boolean loading = false;
    private PurchasedItemClickListener itemClickListener;
    /**
     * Last pagination returned by the server; it stays null until the first success, so scroll
     * paging can't start before then.
     */
    private SonyPagination pagination;
    /**
     * Page index sent with the next request; it is reset to 0 by an update load and otherwise set
     * to the server's current page plus one.
     */
    private int currentPage = 0;
    /**
     * Rows per request, also used as the scroll threshold and, times three, as the prefetch
     * target.
     */
    private int pageSize = 10;
    /**
     * Flattened copy of every cached page, rebuilt on each success; openAlbum indexes it, so its
     * positions must match the adapter rows.
     */
    private List<SonyPaidMusic> paidMusics = new ArrayList<>();
    // 按页码缓存已请求到的数据
    public Map<Integer, List<SonyPaidMusic>> pagedMusics = new LinkedHashMap<>();
    /**
     * Re-read on every request, so a user change applies to the next page fetched.
     */
    private HibyUser user;

    public RelativeLayout playBarContainer;                                     // 底部bar
    /**
     * Released in onDestroy.
     */
    private BottomPlayBar playBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        initListener();
        initBottom();
        NetStatus.networkStatusOK(this);
        setStatusBarHeight(findViewById(R.id.layout_sony_purchased));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playBar != null) {
            playBar.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redrawing rebinds rows, and each bind recounts downloaded tracks from the download
        // cache, so counts made stale while the screen was hidden are refreshed.
        adapter.notifyDataSetChanged();
    }

    /**
     * The bar is always added; when Util.checkIsLanShow is true its container starts hidden.
     */
    private void initBottom() {
        playBarContainer = findViewById(R.id.playBarBottom);
        playBar = new BottomPlayBar(this);
        playBarContainer.addView(playBar.getView());

        if (Util.checkIsLanShow(this)) {
            playBar.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    /**
     * true shows the container and false sets it GONE; nothing happens before initBottom assigns
     * the container.
     */
    private void updatePlayBar(boolean show) {
        if (playBarContainer != null) {
            if (show == true)
                playBarContainer.setVisibility(View.VISIBLE);
            else {
                if (show == false)
                    playBarContainer.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bar shows only in portrait; any other orientation hides it.
        updatePlayBar( ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ));

    }

    private void initListener() {
        itemClickListener = new PurchasedItemClickListener();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked only once a fling or drag has come to rest.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // More pages exist while current + 1 < pages: on page 1 of 3 pages, 2 < 3, so
                    // page 2 is fetched.
                    if (!loading && pagination != null && pagination.getCurrent() + 1 < pagination.getPages()) {
                        // Fires when the last visible row is within pageSize rows of the end or
                        // past two thirds. With 60 rows the thresholds are 50 and 40, so row 40
                        // triggers it.
                        if (view.getLastVisiblePosition() >= view.getCount() - pageSize || view.getLastVisiblePosition() >= view.getCount() * 2 / 3) {
                            currentPage = pagination.getCurrent() + 1;
                            requestDatasOnline(false);
                        }
                    }

                    // If a request is still running when the user stops within three rows of the
                    // end, the spinner shows until success or failure handling hides it.
                    if (loading && view.getLastVisiblePosition() >= view.getCount() - 3) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        backButton.setOnClickListener(this);
        // Refreshes the download manager's list, then redraws so downloaded counts match; errors
        // are ignored.
        SonyDownManager.getInstance().updateDownloadedAudios(new Callback() {
            @Override
            public void onSuccess(Object result) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
        // An "update" extra of true clears the page cache and restarts from page 0.
        loadData(getIntent().getBooleanExtra("update", false));
    }

    private void initView() {
        setContentView(R.layout.layout_sony_purchased);
        SlidingFinishFrameForLToRLayout mSlidingFinishFrameForLToRLayout = (SlidingFinishFrameForLToRLayout) findViewById(R.id.SliddingFinishFrameForSonyPurchasedmall);
        // A left-to-right sliding gesture closes the page through closePage.
        mSlidingFinishFrameForLToRLayout.setOnSlidingFinish(this::closePage);

        listView = findViewById(R.id.listView_purchased_mall);
        progressBar = findViewById(R.id.progressbar_purchased_mall);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        emptyView = findViewById(R.id.view_purchased_mall_empty);
        titleView = findViewById(R.id.textView_purchased_title);
        titleView.setText("已购买音乐");
        backButton = findViewById(R.id.imageButtonBack);
        adapter = new PurchasedMusicAdapter();
        listView.setAdapter(adapter);
    }

    private void loadData(boolean update) {
        titleView.setGravity(Gravity.CENTER);
        requestDatasOnline(update);
    }

    /**
     * With update true, paging restarts at 0 with an empty cache and a visible spinner. With
     * false, it fetches currentPage and merges the result into the cached pages.
     */
    private void requestDatasOnline(final boolean update) {
        if (update) {
            currentPage = 0;
            pagedMusics.clear();
            progressBar.setVisibility(View.VISIBLE);
        }

        user = UserManager.getInstance().currentActiveUser();
        // Without an active user this is treated as a failed request: the spinner hides and the
        // current rows stay.
        if (user == null) {
            onRequestFailed();
            return;
        }
        // The phone tail number is empty when the user has no VIP data.
        String tailNumber = user != null && user.getSonyUserVipData() != null ? user.getSonyUserVipData().getPhoneTailNo() : "";

        SonyManager.getInstance().getPaidMusicsNoDecrypt(user.email(), tailNumber, currentPage, pageSize, user.token(), new SonyManager.RequestListListener() {
            @Override
            public void onFail(String message) {
                Log.e("getPaidMusics", "onFail: " + message);
                onRequestFailed();
            }

            @Override
            public void onLoad() {
                loading = true;
            }

            @Override
            public void onSuccess(Object data, SonyPagination pagination, boolean isLastPage) {
                // Stored for the scroll listener's has-more-pages check.
                SonyPurchasedMallActivity.this.pagination = pagination;
                // Keyed by the server's page number, so a refetched page replaces its earlier
                // entry instead of adding duplicate rows.
                pagedMusics.put(SonyPurchasedMallActivity.this.pagination.getCurrent(), (List) data);
                // Rebuilt from every cached page, in the order pages were first inserted into the
                // LinkedHashMap.
                paidMusics.clear();
                for (List<SonyPaidMusic> paidmuics : pagedMusics.values()) {
                    paidMusics.addAll(paidmuics);
                }
                onRequestSuccess(paidMusics);
                // Keeps fetching while fewer than 30 rows are held and pages remain. With 10-row
                // pages and 5 pages, pages 0, 1 and 2 give 30 rows and chaining stops. Only then
                // is the accumulated list passed to savePaidMusic.
                if (paidMusics.size() < pageSize * 3 && (pagination.getCurrent() + 1 < pagination.getPages())) {
                    currentPage = SonyPurchasedMallActivity.this.pagination.getCurrent() + 1;
                    requestDatasOnline(false);
                } else {
                    SonyManager.getInstance().savePaidMusic(tailNumber, paidMusics);
                }
            }
        });
    }

    /**
     * The adapter copies the list, so later changes to paidMusics reach the screen only on the
     * next replaceItems.
     */
    private void onRequestSuccess(List<SonyPaidMusic> paidMusics) {
        adapter.replaceItems(paidMusics);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loading = false;
        // The empty view is only ever made visible, here, when a successful load returns no rows.
        if (paidMusics == null || paidMusics.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter's rows are left as they were, so a failed later page keeps the earlier pages on
     * screen.
     */
    private void onRequestFailed() {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loading = false;
    }


    @Override
    public void onClick(View v) {
        // Clicks are ignored whenever Util.checkExtraClick returns true.
        if (com.zalvira.music.smartplayer.utils.Util.checkExtraClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.imageButtonBack:
                finishActivity(false);
                break;
        }
    }

    public void closePage(boolean isViewPager) {
        finishActivity(isViewPager);
    }

    /**
     * Uses the same checkExtraClick guard as onClick before opening the tapped row's album.
     */
    public class PurchasedItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (com.zalvira.music.smartplayer.utils.Util.checkExtraClick()) {
                return;
            }
            openAlbum(position);
        }
    }

    /**
     * Keeps its own copy of the rows, so the list view never reads paidMusics directly.
     */
    public class PurchasedMusicAdapter extends BaseAdapter {

        private List<SonyPaidMusic> items = new ArrayList<>();

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are recycled: the child lookups run once per inflated view and are cached
            // in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.item_purchased_music, null);
                viewHolder = new ViewHolder();
                viewHolder.coverView = convertView.findViewById(R.id.imageView_album_cover);
                viewHolder.acquisitionTimeView = convertView.findViewById(R.id.aqcuisition_time);
                viewHolder.nameView = convertView.findViewById(R.id.textView_album_name);
                viewHolder.artistView = convertView.findViewById(R.id.textView_artist_name);
                viewHolder.purchaseInfoView = convertView.findViewById(R.id.purchase_info);
                viewHolder.downloadedCountView = convertView.findViewById(R.id.track_downloaded_number);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SonyPaidMusic item = items.get(position);

            // cover stays empty when the album JSON can't be parsed or has no icons.large.
            String cover = "";
            // Stays null only if the album string isn't valid JSON; getJsonField then gives "" for
            // the name, artist and track list.
            JSONObject albumJson = null;
            try {
                albumJson = new JSONObject(item.getAlbum());
                JSONObject iconJson = albumJson.getJSONObject("icons");
                cover = iconJson.getString("large");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            downLoadImage(cover, viewHolder.coverView);
            viewHolder.acquisitionTimeView.setText(item.getAcquistionTime());
            viewHolder.nameView.setText(getJsonField(albumJson, "name"));
            viewHolder.artistView.setText(getJsonField(albumJson, "artist"));
            // Goods type "A" shows the whole-album label; any other value shows the paid track
            // count.
            viewHolder.purchaseInfoView.setText(item.getGoodType().equals("A") ? "已购:整张专辑" : ("已购:" + item.getPaidTraksCount() + "首单曲"));
            // trackList is read as a string field and parsed again as a JSON array inside
            // countDownloaded.
            int downloaded = countDownloaded(getJsonField(albumJson, "trackList"));
            viewHolder.downloadedCountView.setText("已下载:" + downloaded + "首歌曲");
            return convertView;
        }

        /**
         * Copies the rows in, rather than keeping the caller's list, before redrawing.
         */
        private void replaceItems(List<SonyPaidMusic> paidMusics) {
            items.clear();
            items.addAll(paidMusics);
            notifyDataSetChanged();
        }


        public class ViewHolder {
            public ImageView coverView;
            public TextView acquisitionTimeView;
            public TextView nameView;
            public TextView artistView;
            public TextView purchaseInfoView;
            public TextView downloadedCountView;
        }
    }

    /**
     * Returns "" when the object is null or the key is missing.
     */
    private String getJsonField(JSONObject json, String key) {
        if (json != null) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Each track id is compared with every cached download. With 12 tracks and 3 of their ids in
     * the cache, the count is 3; an id cached twice counts twice. A parse error stops counting and
     * returns the matches found so far.
     */
    private int countDownloaded(String trackList) {
        int downloaded = 0;
        List<SonyAudioInfoBean> cacheDownloaList = SonyDownManager.getInstance().getCacheDownloadList();
        try {
            JSONArray albumJsonArray = new JSONArray(trackList);
            for (int i = 0; i < albumJsonArray.length(); i++) {
                JSONObject json = albumJsonArray.getJSONObject(i);
                for (int j = 0; j < cacheDownloaList.size(); j++) {
                    SonyAudioInfoBean item = cacheDownloaList.get(j);
                    if (json.getString("id").equals(item.getId())) {
                        downloaded++;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return downloaded;
    }

    private String getJsonStringFromText(String trackList, String key) {
        String track = "";
        if (trackList != null) {
            try {
                JSONObject albumJsonArray = new JSONObject(trackList);
                track = albumJsonArray.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return track;
    }

    /**
     * The flag is not used; the activity just finishes.
     */
    private void finishActivity(boolean isViewPager) {
        finish();
    }

    /**
     * The tapped row's purchase is posted as a sticky event, so the opened activity can still
     * receive it if it subscribes after the post. The position indexes paidMusics, which matches
     * the adapter rows as of the last success.
     */
    private void openAlbum(int position) {
        Intent intent = new Intent(SonyPurchasedMallActivity.this, SonyTrackListForAlbumDownloadActivity.class);
        startActivity(intent);
        EventBus.getDefault().postSticky(paidMusics.get(position));
    }

    private void downLoadImage(String pUrl, ImageView pImageView) {
        // 加载封面图片到ImageView，未加载完成时显示默认图
        Glide.with(this).load(pUrl).placeholder(R.drawable.pic_thumbnails_d_default).into(pImageView);

    }


}
