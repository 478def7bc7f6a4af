/*
 * Shows a paged grid of Qobuz playlists and opens a playlist screen when one is tapped. The list
 * source arrives as a sticky EventBus message carrying an OnlineListRequest; handling it sets the
 * title and requests the first page of 20. Each page is kept in pagedItems under its offset, and
 * the pages are concatenated into playlistItems, which is then copied into the adapter. A scroll
 * listener asks for the next page when scrolling stops near the end. isLoading and totalCount keep
 * that listener from stacking requests or going past the reported total.
 */
package com.zalvira.music.onlinesource.qobuz;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.dingfang.ClassifySingerInfo;
import com.zalvira.music.smartplayer.online.qobuz.bean.QobuzPlaylistListBean;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.zalvira.music.ui.widgets.indexable.IndexableRecyclerView;
import com.smartinterview.my.R;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvira.music.event.EventMessage;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.online.PlaylistInfo;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.ui.adapter.BaseRecyclerAdapter;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QobuzPlaylistGroupActivity extends BaseActivity implements View.OnClickListener {
    private static final Logger LOG = Logger.getLogger(QobuzPlaylistGroupActivity.class);

    private ImageButton backButton;
    private IndexableRecyclerView recyclerView;
    /**
     * Built in initView with the column count from getDeviceWightForCount.
     */
    private GridLayoutManager layoutManager;

    private TextView titleView;
    private ProgressBar progressBar;
    private Context context;
    private BottomPlayBar bottomBar;
    public RelativeLayout playBar;
    private PlaylistAdapter adapter;
    /**
     * Set when a request starts and cleared only in onRequestSuccess or onRequestFailed, so the
     * scroll listener won't start another page while one is pending.
     */
    private boolean isLoading = false;
    /**
     * All loaded pages joined in load order. Its size becomes the offset of the next page.
     */
    private List<QobuzPlaylistListBean.PlaylistsBean.ItemsBean> playlistItems = new ArrayList<>();

    /**
     * 歌手列表
     */
    private List<ClassifySingerInfo.Songer> singers = new ArrayList<>();

    /**
     * Null until onEvent handles a message of type 46.
     */
    private OnlineListRequest loader;
    private int offset = 0;
    /**
     * Total from the last successful response. While it is still 0, the scroll listener loads
     * nothing, even though an empty grid puts the last visible position within five of the end.
     */
    private int totalCount = 0;
    /**
     * LinkedHashMap keeps pages in insertion order so the concatenation follows load order.
     * Loading the same offset again replaces that page instead of duplicating it.
     */
    private Map<Integer, List<QobuzPlaylistListBean.PlaylistsBean.ItemsBean>> pagedItems = new LinkedHashMap<>();


    /**
     * Glide loads the cover as a bitmap, shows the default cover until it arrives, and caches the
     * source data on disk.
     */
    private void downLoadImage(String url, ImageView imageView) {
        Glide.with(QobuzPlaylistGroupActivity.this)
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.music_default_cover)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Grid column count: 2 when Util.checkIsLanShow is true, otherwise 1.
     */
    private int getDeviceWightForCount() {

        if (Util.checkIsLanShow(this)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Same scheme as the genre screen: when Util.checkIsLanShow is true, the bar view is visible
     * but its container is hidden.
     */
    private void initBottom() {
        playBar = (RelativeLayout) findViewById(R.id.home_playbar);
        bottomBar = new BottomPlayBar(this);
        playBar.addView(bottomBar.getView());
        if (Util.checkIsLanShow(QobuzPlaylistGroupActivity.this)) {
            bottomBar.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    private void initListener(Intent intent) {


        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Example: with 40 items loaded, suppose the grid stops with position 35 or later
                // visible, no request is pending and 40 is below totalCount. Then the next page is
                // requested at offset 40.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof GridLayoutManager) {
                        int last = ((GridLayoutManager) lm).findLastVisibleItemPosition();
                        if (last >= adapter.getItemCount() - 5 && !isLoading) {
                            if (playlistItems.size() < totalCount) {
                                progressBar.setVisibility(View.VISIBLE);
                                requestDatasOnline(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        backButton.setOnClickListener(this);
    }

    private void initView() {


        setContentView(R.layout.indexable_list);
        SlidingFinishFrameForLToRLayout slidingLayout = (SlidingFinishFrameForLToRLayout) findViewById(R.id.root_view_layout);
        slidingLayout.setOnSlidingFinish(isViewPager -> finishSelf(isViewPager));
        recyclerView = (IndexableRecyclerView) findViewById(R.id.id_listview);
        progressBar = (ProgressBar) findViewById(R.id.pb_activity_play_list);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        titleView = (TextView) findViewById(R.id.id_title_tv);
        backButton = (ImageButton) findViewById(R.id.id_title_back);

        layoutManager = new GridLayoutManager(this, getDeviceWightForCount());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PlaylistAdapter(QobuzPlaylistGroupActivity.this);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(QobuzPlaylistListBean.PlaylistsBean.ItemsBean itemsBean) {
                // The tapped item's content id, name, cover and artist go into a PlaylistInfo,
                // which is posted as a sticky message; EventBus keeps it for subscribers that
                // register after posting.
                Intent intent = new Intent(QobuzPlaylistGroupActivity.this, QobuzAlbumInfoActivity.class);
                startActivity(intent);
                PlaylistInfo info = new PlaylistInfo("PLAYLISTS", 0, itemsBean.getContentId(), itemsBean.getName(), itemsBean.getCover(), "", itemsBean.getArtistName(), 0);
                EventBus.getDefault().postSticky(new EventMessage(46, 45, info));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_back:
                finishSelf(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        updatePlayBar(isPortrait);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: registerEventBus delivers any pending sticky message right away. onEvent
        // then uses titleView, progressBar, recyclerView, adapter and the scroll listener, so
        // initView and initListener must run first.
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        initListener(getIntent());
        initBottom();
        NetStatus.networkStatusOK(QobuzPlaylistGroupActivity.this);
        registerEventBus();
        setStatusBarHeight(findViewById(R.id.home_statusbar));
    }

    @Override
    public void onDestroy() {
        if (bottomBar != null) {
            bottomBar.release();
        }
        // Unregistering here stops later messages from reaching the finished screen.
        unregisterEventBus();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventMessage arg) {

        // Only type 46 is handled. Its data is cast to OnlineListRequest, and each delivery
        // restarts loading from the first page.
        switch (arg.getType()) {
            case 46:
                loader = (OnlineListRequest) arg.getData();
                updateDatas();
                break;
            default:
                break;
        }
    }

    private void finishSelf(boolean isViewPager) {
        finish();
    }

    /**
     * Clearing isLoading lets the next idle scroll retry the same page, because playlistItems and
     * the offset it gives are unchanged.
     */
    private void onRequestFailed() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    private void onRequestSuccess(List<QobuzPlaylistListBean.PlaylistsBean.ItemsBean> items) {
        adapter.setData(items);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    //注册EventBus
    private void registerEventBus() {
        if (EventBus.getDefault().isRegistered(this) == false) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * A first request resets the offset and the stored pages and shows the progress bar. Otherwise
     * the offset continues from the number of items already loaded. Each call asks the loader for
     * 20 items starting at that offset.
     */
    private void requestDatasOnline(boolean isFirstRequest) {
        isLoading = true;

        if (isFirstRequest) {
            offset = 0;
            pagedItems.clear();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            offset = playlistItems.size();
        }

        loader.request(20, offset, new OnlineListRequest.Callback() {
            public void onSuccess(OnlineListRequest loader, ApiResponse reponse) {
                if (reponse.getCode() == 0) {
                    // The target type comes from the loader and the result is taken as a
                    // QobuzPlaylistListBean. A null parse is treated as a failure.
                    QobuzPlaylistListBean bean = JSON.parseObject(reponse.getBody(), loader.getResultType(), new Feature[0]);
                    if (bean == null) {
                        onRequestFailed();
                        return;
                    }
                    totalCount = bean.getTotalNumberOfItems();

                    // The page is filed under the offset it was requested with. For example, 20
                    // items at offset 0 and 20 at offset 20 rebuild playlistItems as those 40 in
                    // that order.
                    pagedItems.put(offset, bean.getPlaylists().getItems());
                    // Rebuilt from every stored page rather than appended to. After a first
                    // request, pagedItems was cleared, so only the new page remains.
                    playlistItems.clear();
                    for (List<QobuzPlaylistListBean.PlaylistsBean.ItemsBean> item : pagedItems.values()) {
                        playlistItems.addAll(item);
                    }

                    onRequestSuccess(playlistItems);
                } else {
                    onRequestFailed();
                }
            }

            public void onFailure(OnlineListRequest loader, Throwable throwable) {
                onRequestFailed();
            }
        });
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    //更新视图数据
    private void updateDatas() {

        // The loader supplies the title.
        titleView.setText(loader.getTitle(this));
        titleView.setGravity(Gravity.CENTER); //居中

        //请求数据
        requestDatasOnline(true);
    }

    private void updatePlayBar(boolean portrait) {
        if (playBar != null) {
            playBar.setVisibility(portrait ? View.VISIBLE : View.GONE);
        }
    }

    public class PlaylistAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private List<QobuzPlaylistListBean.PlaylistsBean.ItemsBean> items = new ArrayList<>();
        private ItemClickListener itemClickListener;

        public PlaylistAdapter(Context context) {
            super(context);
        }

        /**
         * Copies the elements into the adapter's own list, so later changes to playlistItems do
         * not show until the next call.
         */
        private void setData(List<QobuzPlaylistListBean.PlaylistsBean.ItemsBean> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            PlaylistViewHolder holder = (PlaylistViewHolder) viewHolder;

            QobuzPlaylistListBean.PlaylistsBean.ItemsBean item = items.get(position);
            holder.nameView.setText(item.getName());
            holder.artistView.setText("Playlist by " + item.getArtistName());
            downLoadImage(item.getCover(), holder.coverView);
            // The position stored on the row view is how the shared click handler finds the tapped
            // item.
            holder.itemView.setTag(position);
        }

        @Override
        public void onClick(View v) {
            // Reads the position set in onBindViewHolder. onCreateViewHolder gives every row view
            // this adapter as its click listener.
            int position = (int) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(items.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(QobuzPlaylistGroupActivity.this.getApplication()).inflate(R.layout.play_list_item, null);
            view.setOnClickListener(this);
            return new PlaylistViewHolder(view);
        }

        public void setOnItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        public class PlaylistViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public ImageView coverView;
            public TextView artistView;
            public TextView nameView;

            public PlaylistViewHolder(View view) {
                super(view);
                this.itemView = view;
                this.coverView = view.findViewById(R.id.ev_playlist_cover);
                this.artistView = view.findViewById(R.id.tv_playlist_artist);
                this.nameView = view.findViewById(R.id.tv_playlist_name);
            }
        }

    }

    public interface ItemClickListener {
        public void onItemClick(QobuzPlaylistListBean.PlaylistsBean.ItemsBean itemsBean);
    }
}
