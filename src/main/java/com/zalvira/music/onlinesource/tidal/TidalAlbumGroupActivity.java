/*
 * Shows a paged list of albums or playlists supplied by an OnlineListRequest that arrives in a
 * sticky EventBus message of type 40. Receiving one replaces the AlbumGroup held in filter, clears
 * the adapter and requests the first page. Scrolling near the end requests further pages at an
 * offset equal to the count already loaded, and the loading flag stops the scroll listener from
 * starting another request while one runs. Each successful page is parsed into an OnlinePage,
 * converted to AlbumItem objects and appended to both filter and the adapter, which must stay in
 * the same order because row clicks index filter. Tapping a row opens TidalPlaylistInfoActivity
 * and posts the item as another sticky event.
 */
package com.zalvira.music.onlinesource.tidal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.R;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvira.music.event.EventMessage;
import com.zalvira.music.online.OnlinePage;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.online.AlbumMenuUtils;
import com.zalvira.music.online.AlbumListRequest;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.online.AlbumItem;
import com.zalvira.music.online.AlbumFactory;
import com.zalvira.music.online.AlbumGroup;
import com.zalvira.music.online.PlaylistInfo;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TidalAlbumGroupActivity extends BaseActivity implements View.OnClickListener{
    public static final String GROUP_TYPE_KEY = "group_type";
    public static final String ARTIST_TYPE_KEY = "artisttype";
    public RelativeLayout bottomContainer;
    private ListView albumListView;
    private TextView titleView;
    private ImageButton backButton;
    private ItemClickListener itemClickListener;
    private AlbumAdapter adapter;
    private static final Logger LOG = Logger.getLogger(TidalAlbumGroupActivity.class);
    /**
     * Holds the loaded albums and the server's total for the current source; replaced on each type
     * 40 message and read by the scroll listener and row clicks.
     */
    private AlbumGroup filter;
    /**
     * True from the start of a request until its success or failure is handled; while set,
     * scrolling starts no new page request.
     */
    private boolean loading = false;
    private int pageSize = 30;
    private ProgressBar progressBar;
    private OnlineListRequest dataSource;
    private BottomPlayBar bottomBar;


    private void showAlbumInfo(AlbumItem item) {
        PlaylistInfo info;
        if (dataSource instanceof AlbumListRequest) {
            // The type string depends only on whether the source is an AlbumListRequest; any other
            // source is sent as a playlist.
            info = new PlaylistInfo("ALBUMS", 0, item.getId(),item.getTitle(),item.getCoverUrl(),"",item.getSubtitle(),0);
        } else {
            info = new PlaylistInfo("PLAYLISTS", 0, item.getId(),item.getTitle(),item.getCoverUrl(),"",item.getSubtitle(),0);
        }
        Intent intent = new Intent(this,TidalPlaylistInfoActivity.class);
        startActivity(intent);
        // Posted as sticky so the message stays available to subscribers that register later.
        EventBus.getDefault().postSticky(new EventMessage(40,39,info));
    }
    private boolean isHiResQuality(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            // True only when the audioQuality field is exactly HI_RES; a missing field throws
            // JSONException and, like malformed or empty input, yields false.
            return "HI_RES".equals(new JSONObject(json).getString("audioQuality"));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    private void initBottom() {
        bottomContainer = findViewById(R.id.bottom_container);
        bottomBar = new BottomPlayBar(this);
        bottomContainer.addView(bottomBar.getView());
        // The play bar is still created and attached when hidden here, so onConfigurationChanged
        // can show it again.
        boolean isLanShow = Util.checkIsLanShow(this);
        if (isLanShow){
            bottomContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_back_button) {
            finish();
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        public ItemClickListener() {
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes filter's list, relying on it holding the same albums in the same
            // order as the adapter.
            TidalAlbumGroupActivity.this.showAlbumInfo(filter.getAlbums().get(position));
        }
    }

    private void initListener() {
        itemClickListener = new ItemClickListener();
        albumListView.setOnItemClickListener(itemClickListener);
        albumListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Checked only when scrolling stops: e.g. with 30 rows, a last visible
                    // position of 20 matches count − 10, and 21 or more exceeds two thirds.
                    if (view.getLastVisiblePosition() == view.getCount() - 10 || view.getLastVisiblePosition() > view.getCount() * 2 / 3) {
                        // Pages again only if no request is running and the server's total exceeds
                        // the number of albums held.
                        if (!loading && filter.getTotal() > filter.getAlbums().size()) {
                            requestDatasOnline(true);
                        }

                        // For a paging request the spinner appears only once the very last row is
                        // visible.
                        if (loading && view.getLastVisiblePosition() >= view.getCount() - 1) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        backButton.setOnClickListener(this);
    }

    private void initView() {
        // Content must be set before the lookups below; a finished slide gesture on the frame
        // closes the screen.
        setContentView(R.layout.tidal_group_album_activity_layout);
        ((SlidingFinishFrameForLToRLayout) this.findViewById(R.id.m_slide_frame_layout))
                .setOnSlidingFinish(this::close);
        albumListView = (ListView)findViewById(R.id.album_listview);
        progressBar = (ProgressBar)findViewById(R.id.online_album_refresh_progressBar);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        titleView = (TextView) findViewById(R.id.album_list_title);
        backButton = (ImageButton)findViewById(R.id.album_back_button);
        adapter = new AlbumAdapter();
        albumListView.setAdapter(adapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initBottom();
        NetStatus.networkStatusOK(this);
        // Registration comes last because a pending sticky type 40 message may be delivered during
        // it, and updateDatas needs the views, adapter and listeners created above.
        registerEventBus();

        View topLayout = findViewById(R.id.ll_top);
        setStatusBarHeight(topLayout);
    }

    private void updateDatas() {
        // A fresh group drops earlier results and total; the title text comes from the data
        // source.
        filter = new AlbumGroup(dataSource.getId(),dataSource.getTitle(this),null);
        adapter.albums.clear();
        adapter.notifyDataSetChanged();
        titleView.setText(filter.getTitle());
        titleView.setGravity(Gravity.CENTER);
        // loadMore false shows the full progress bar for the first page.
        requestDatasOnline(false);
    }
    private void requestDatasOnline(final boolean loadMore) {
        loading = true;
        if (!loadMore) {
            progressBar.setVisibility(View.VISIBLE);
        }
        OnlineListRequest dataSource = this.dataSource;
        // Offset is the number of albums held when the request starts; the callback compares it
        // with the count at completion.
        int offset = filter.getAlbums().size();
        dataSource.request(this.pageSize, offset, new OnlineListRequest.Callback() {
            public void onSuccess(OnlineListRequest dataSource, ApiResponse response) {
                // Only code 0 counts as success; other codes, a null parse result and onFailure
                // all go to notifyRequestFailed, leaving the data unchanged.
                if (response.getCode() == 0) {
                    String responseString = response.getBody();
                    Type mapType = dataSource.getResultType();
                    // Parsed with the result type the request itself reports, so the callback does
                    // not fix the page type.
                    OnlinePage page = JSON.parseObject(responseString,mapType, new Feature[0]);
                    List<AlbumItem> list = new ArrayList<>();
                    if (page == null) {
                        notifyRequestFailed();
                        return;
                    }
                    // If albums were added while this request ran, only the first offset albums
                    // are kept, both lists are cleared and this page is appended after them. For
                    // example, with offset 30 but 60 albums held on return, the first 30 survive.
                    // This keeps the two lists in step.
                    if (offset < filter.getAlbums().size()) {
                        for (int i = 0; i < offset; i++) {
                            list.add(filter.getAlbums().get(i));
                        }
                        filter.clear();
                        adapter.albums.clear();
                    }
                    for (int i = 0; i < page.getSize(); i++) {
                        list.add(AlbumFactory.create(page.getItem(i),-1));
                    }

                    applyResults(page.getTotalNumberOfItems(), list);
                } else {
                    notifyRequestFailed();
                }
            }

            public void onFailure(OnlineListRequest dataSource, Throwable th) {
                notifyRequestFailed();
            }
        });
    }

    private void applyResults(int total, List<AlbumItem> list) {
        // Storing the total lets the scroll listener tell when every item has been fetched.
        filter.setTotal(total);
        filter.addAlbums(list);
        adapter.addAlbums(list);
        albumListView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Clearing the flag last re-enables paging from the scroll listener.
        loading = false;
    }
    private void notifyRequestFailed() {
        albumListView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Clearing the flag lets the next idle scroll near the end retry the same offset, since
        // nothing was added.
        loading = false;
    }
    private void registerEventBus() {
        // Guarded because EventBus throws if the same subscriber registers twice.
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
     * sticky = true delivers the most recent message on registration even if it was posted before
     * this screen existed; types other than 40 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void onEvent(EventMessage eventMessage) {
        switch (eventMessage.getType()) {
            case 40:
                dataSource = (OnlineListRequest)eventMessage.getData();
                updateDatas();
                return;
        }

    }
    private void loadCover(String cover, ImageView coverView) {
        DrawableRequestBuilder requestBuilder = Glide.with(this).load(cover);
        // Shows the themed default cover until the image loads; ALL keeps both the original and
        // the resized image in Glide's disk cache.
        requestBuilder.placeholder(ThemeManager.getInstance().getDrawable(R.drawable.music_default_cover)).diskCacheStrategy(DiskCacheStrategy.ALL).into(coverView);
    }

    public class AlbumAdapter extends BaseAdapter {

        public class ViewHolder {
            public ImageView coverView;
            public TextView subtitleView;
            public TextView detailView;
            public View dividerView;
            public ImageView moreButton;
            public TextView titleView;
            public ImageView hiResBadge;
        }

        /**
         * The adapter's own copy of the albums, filled only through addAlbums and cleared whenever
         * filter is replaced or rebuilt.
         */
        private List<AlbumItem> albums = new ArrayList<>();

        private void addAlbums(List<AlbumItem> list) {
            this.albums.addAll(list);
            notifyDataSetChanged();
        }
        public int getCount() {
            if (this.albums == null) {
                return 0;
            }
            return this.albums.size();
        }
        public Object getItem(int position) {
            return this.albums.get(position);
        }
        public long getItemId(int arg0) {
            return 0;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the ViewHolder stored as the tag saves
            // repeated view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(TidalAlbumGroupActivity.this.getApplication()).inflate(R.layout
                        .tidal_album_item_layout, null);
                holder = new ViewHolder();
                holder.coverView =  convertView.findViewById(R.id.tidal_album_cover_view);
                holder.titleView =  convertView.findViewById(R.id.album_title);
                holder.subtitleView =  convertView.findViewById(R.id.artist_name);
                holder.detailView =  convertView.findViewById(R.id.album_detail);
                holder.hiResBadge =  convertView.findViewById(R.id.hires_label);
                holder.dividerView =  convertView.findViewById(R.id.divide_line_album_item);
                holder.moreButton = (ImageView) convertView.findViewById(R.id.album_item_more_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String coverUrl = albums.get(position).getCoverUrl();
            loadCover(coverUrl, holder.coverView);
            holder.titleView.setText(this.albums.get(position).getTitle());
            holder.subtitleView.setText(this.albums.get(position).getSubtitle());
            holder.detailView.setText(this.albums.get(position).getDetail());
            // The badge shows only when the item's quality JSON reports HI_RES.
            holder.hiResBadge.setVisibility(TidalAlbumGroupActivity.this.isHiResQuality(this.albums.get(position).getQualityInfo()) ? View.VISIBLE : View.GONE);
            // A new listener is set on every bind, so a recycled row's menu button opens the menu
            // for the album now at position.
            holder.moreButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumMenuUtils.showAlbumMenu(TidalAlbumGroupActivity.this, albums.get(position));
                }
            });
            return convertView;
        }
    }

    private void finishSelf(boolean isViewPager) {

        finish();
    }

    /**
     * Called by the sliding frame when a slide finishes; the flag is passed on, but finishSelf
     * does not use it.
     */
    public void close(boolean isViewPager) {
        finishSelf(isViewPager);
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (bottomContainer != null && bottomBar != null)
        {
            int orientation = newConfig.orientation;
            // Landscape hides both the container and the bar's view; any other orientation shows
            // them.
            bottomContainer.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
            bottomBar.getView().setVisibility(orientation != Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if (bottomBar != null) {
            bottomBar.release();
        }
        // Unregistering here stops further type 40 messages from reaching a destroyed screen.
        unregisterEventBus();
        super.onDestroy();
    }
}
