/*
 * Shows a paged list of albums for one online list request, which reaches the screen as a sticky
 * EventBus message. onCreate builds the views, the scroll and click listeners and the bottom play
 * bar, then registers for events. onEvent stores the request, and updateDatas resets the model and
 * the adapter before loadAlbums fetches the first page. The offset of each page is the number of
 * albums already held in dataModel. appendAlbums adds each parsed page both to dataModel and to
 * the adapter's own list, so the two lists keep the same length and order. Tapping a row opens a
 * detail screen and posts the chosen album to it as a sticky event.
 */
package com.zalvira.music.onlinesource;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.onlinesource.tidal.TidalPlaylistInfoActivity;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.zalvira.music.event.EventMessage;
import com.zalvira.music.online.OnlinePage;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.online.AlbumFactory;
import com.zalvira.music.online.AlbumGroup;
import com.zalvira.music.online.AlbumItem;
import com.zalvira.music.online.PlaylistInfo;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.online.AlbumMenuUtils;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the albums of one OnlineListRequest, loaded page by page. The source arrives through a
 * sticky EventBus message of type 40, which is handled in onEvent.
 */
public class OnlineSourceAlbumGroupActivity extends BaseActivity implements View.OnClickListener {

    private static final Logger LOGGER = Logger.getLogger(OnlineSourceAlbumGroupActivity.class);

    public static final String GROUP_TYPE_KEY = "group_type";
    public static final String ARTIST_TYPE_KEY = "artisttype";

    /**
     * Holds the bottom play bar. It is hidden at start when Util.checkIsLanShow is true, and it is
     * hidden or shown by onConfigurationChanged as the orientation changes.
     */
    public RelativeLayout bottomContainer;
    private ImageButton backButton;
    private ListView albumList;
    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * Set by onEvent just before updateDatas runs. loadAlbums and the subclasses read it, so it
     * must be set before any page is loaded.
     */
    public OnlineListRequest source;

    /**
     * Recreated on every updateDatas. The length of its album list is the offset for the next
     * page, and its total decides whether another page may be requested. It is null until the
     * first matching event reaches onEvent.
     */
    private AlbumGroup dataModel;

    /**
     * Set to true once the scroll listener starts a page request. appendAlbums or onRequestFailed
     * clears it again, and the scroll listener checks it so that page requests do not overlap.
     */
    private boolean isLoading = false;
    /**
     * Limit for each page request. With 50, the third request asks for offset 100 and limit 50.
     */
    private int pageSize = 50;

    private AlbumAdapter adapter;
    private AlbumItemClickListener itemClickListener;
    private BottomPlayBar  bottomPlayBar;


    /**
     * Glide loads the cover into the row's view and shows the default cover until the image
     * arrives. The request is tied to this activity's lifecycle.
     */
    private void downLoadImage(String imageUrl,ImageView covertView){

        com.bumptech.glide.Glide.with(this).load(imageUrl).placeholder(R.drawable.music_default_cover).into(covertView);
    }
    /**
     * Adds a new BottomPlayBar view to the bottom container. It needs the content view to exist,
     * and onCreate ensures this by running initView first.
     */
    private void initBottom(){
        bottomContainer = (RelativeLayout)findViewById(R.id.bottom_container);
        bottomPlayBar = new BottomPlayBar(this);
        bottomContainer.addView(bottomPlayBar.getView());

        if ( Util.checkIsLanShow(this) ){
            bottomContainer.setVisibility(View.GONE);
        }

    }

    private void initListener() {
        itemClickListener = new AlbumItemClickListener();
        albumList.setOnItemClickListener(itemClickListener);
        albumList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page loads only when four things hold: scrolling has stopped, the last row is
                // visible, no request is pending, and the server total is larger than the loaded
                // count. For example, a total of 120 with 100 albums loaded fetches offset 100.
                if (scrollState == SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1 &&
                        !isLoading &&
                        dataModel.getTotal() > dataModel.getAlbums().size()) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadAlbums();
                    isLoading = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        backButton.setOnClickListener(this);
    }

    /**
     * Inflates the layout, routes the slide-to-close gesture to finishPage, themes the progress
     * bar and attaches an empty AlbumAdapter. initListener and initBottom use these views, so this
     * must run before them.
     */
    private void initView() {
        setContentView(R.layout.activity_onlinesource_album_group);
        ((SlidingFinishFrameForLToRLayout)findViewById(R.id.frameLay_parent)).setOnSlidingFinish(
                isViewPager -> finishPage(isViewPager));
        albumList = (ListView)findViewById(R.id.list);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        titleView = (TextView) findViewById(R.id.title_text);
        backButton = (ImageButton) findViewById(R.id.back);
        adapter = new AlbumAdapter();
        albumList.setAdapter(adapter);
    }

    /**
     * Nothing was added to dataModel, so clearing isLoading lets a later scroll retry the same
     * offset.
     */
    private void onRequestFailed() {
        albumList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    /**
     * The guard matters because EventBus throws if the same subscriber is registered twice.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Finishes the activity whatever value the flag has.
     */
    private void finishPage(boolean isViewPager) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finishPage(false);
                break;
            default:
                break;
        }
    }


    /**
     * The null check covers a configuration change that arrives before initBottom has created the
     * container and the bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if( bottomContainer != null && bottomPlayBar != null){
            bottomContainer.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
            bottomPlayBar.getView().setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * The views and the adapter must exist before registerEventBus. A pending sticky event is
     * delivered during registration, and onEvent then uses titleView and the adapter straight
     * away.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        initView();
        initListener();
        initBottom();
        NetStatus.networkStatusOK(this);
        registerEventBus();
        setStatusBarHeight(findViewById(R.id.ll_top));
    }

    /**
     * The play bar is released and the subscriber unregistered before super, so no event reaches a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        if( bottomPlayBar != null) {
            bottomPlayBar.release();
        }
        unregisterEventBus();
        super.onDestroy();
    }

    /**
     * Because the subscription is sticky, a message posted before this activity registered is
     * still delivered. Type 40 carries the OnlineListRequest, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventMessage event) {
        switch (event.getType()) {
            case 40:
                source = (OnlineListRequest) event.getData();
                updateDatas();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a fresh listing: a new AlbumGroup, an emptied adapter and the request's title. It
     * then loads the first page at offset 0, because the new group holds no albums yet.
     */
    public void updateDatas() {
        dataModel = new AlbumGroup(source.getId(), source.getTitle(this), null);
        adapter.albums.clear();
        adapter.notifyDataSetChanged();
        titleView.setText(dataModel.getTitle());
        titleView.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
        loadAlbums();
    }

    /**
     * Writing each page into both dataModel and the adapter keeps an adapter position equal to a
     * dataModel index, which AlbumItemClickListener relies on. The stored total is replaced with
     * the latest server value.
     */
    private void appendAlbums(int totalNum, List<AlbumItem> albums) {
        dataModel.setTotal(totalNum);
        dataModel.addAlbums(albums);
        adapter.addAlbums(albums);
        albumList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    /**
     * Requests the next page, using the loaded count as the offset. For example, with 50 albums
     * held the call asks for limit 50 and offset 50. A non-zero code, an unparsable body or a
     * transport failure each end in onRequestFailed.
     */
    private void loadAlbums() {
        int limit = pageSize;
        int offset = dataModel.getAlbums().size();
        source.request(limit, offset, new OnlineListRequest.Callback() {
            @Override
            public void onSuccess(OnlineListRequest request, ApiResponse response) {
                // Only code 0 counts as success. The body is parsed with fastjson into the
                // request's own result type and used as an OnlinePage.
                if (response.getCode() == 0) {
                    String jsonString = response.getBody();
                    OnlinePage paginationList = JSON.parseObject(jsonString, request.getResultType());
                    List<AlbumItem> albumList = new ArrayList<>();
                    if (paginationList == null) {
                        onRequestFailed();
                        return;
                    }
                    // Each item is converted through AlbumFactory, with -1 passed as the second
                    // argument every time.
                    for (int i = 0; i < paginationList.getSize(); i++) {
                        albumList.add(AlbumFactory.create(paginationList.getItem(i),-1));
                    }
                    // The scroll listener compares the server total with the loaded count to decide
                    // whether more pages exist.
                    appendAlbums(paginationList.getTotalNumberOfItems(), albumList);
                } else {
                    onRequestFailed();
                }
            }

            @Override
            public void onFailure(OnlineListRequest request, Throwable error) {
                onRequestFailed();
            }
        });
    }

    /**
     * Looks the album up in dataModel by row position. This works because appendAlbums grows the
     * adapter's list and dataModel together.
     */
    public class AlbumItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openAlbumDetail(dataModel.getAlbums().get(position));
        }
    }

    /**
     * Starts the detail activity, then posts a sticky message with 40 and 39 that carries the
     * album's uuid. Because the message is sticky, the new activity receives it when it registers,
     * even though it is posted after startActivity. Subclasses override this method to open their
     * own detail screens.
     */
    public void openAlbumDetail(AlbumItem album) {
        Intent intent = new Intent(this, TidalPlaylistInfoActivity.class);
        startActivity(intent);
        EventBus.getDefault().postSticky(new EventMessage(40, 39, new PlaylistInfo(album.getUuid())));
    }

    /**
     * Public entry point that leads to finishPage and so finishes the activity.
     */
    public void closeActivity(boolean isViewPager) {
        finishPage(isViewPager);
    }

    /**
     * Keeps its own list of loaded albums, which grows page by page. The id of every item is 0.
     */
    public class AlbumAdapter extends BaseAdapter {

        public void addAlbums(List<AlbumItem> albums) {
            appendItems(albums);
        }

        /**
         * Emptied directly by updateDatas when a new source arrives.
         */
        private List<AlbumItem> albums = new ArrayList<>();

        @Override
        public int getCount() {
            if (albums == null) {
                return 0;
            } else {
                return albums.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private void appendItems(List<AlbumItem> items) {
            albums.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Rows are recycled through an AlbumViewHolder stored in the view's tag. On every call,
         * the cover, texts and the more-button listener are bound again for this position, so a
         * recycled row never shows or opens the album it held before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AlbumViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.layout_album_group_list, null);
                viewHolder = new AlbumViewHolder();
                viewHolder.coverView = (ImageView) convertView.findViewById(R.id.album_group_cover);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.album_group_title);
                viewHolder.countView = (TextView) convertView.findViewById(R.id.album_group_count);
                viewHolder.dividerView = convertView.findViewById(R.id.divider);
                viewHolder.moreButton = (ImageView) convertView.findViewById(R.id.top_menu);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AlbumViewHolder) convertView.getTag();
            }


            downLoadImage(albums.get(position).getCoverUrl(), viewHolder.coverView);

            viewHolder.titleView.setText(albums.get(position).getTitle());
            viewHolder.countView.setText(albums.get(position).getSubtitle() + "");

            // The divider is hidden for every row.
            viewHolder.dividerView.setVisibility(View.GONE);
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumMenuUtils.showAlbumMenu(
                            OnlineSourceAlbumGroupActivity.this,
                            albums.get(position));
                }
            });
            return convertView;
        }

        public class AlbumViewHolder {
            public ImageView coverView;
            public TextView titleView;
            public TextView countView;
            public View dividerView;
            public ImageView moreButton;
        }
    }

}
