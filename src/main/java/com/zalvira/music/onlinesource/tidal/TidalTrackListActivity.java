/*
 * Shows a paged list of online tracks, plays the track the user taps, and marks the row that is
 * playing or loading. A sticky event delivers the request parameters, and updateDatas then sets
 * the title and fetches the first page. Scrolling near the end fetches further pages, using the
 * current track count as the offset. Each response is merged into trackItems and copied into the
 * adapter. getMediaList builds a playable list whose indexes match trackItems, for playback and
 * the options menu. A player listener, attached only while the activity is started, redraws row
 * indicators through setListViewAnimation, while the adapter's playingIndex and loadingIndex keep
 * recycled rows correct.
 */
package com.zalvira.music.onlinesource.tidal;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.R;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.online.tidal.TidalAudioInfo;
import com.zalvira.music.smartplayer.online.tidal.TidalManager;
import com.zalvira.music.smartplayer.online.tidal.bean.TidalTrackListBean;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.tools.AnimationTool;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;

import com.bumptech.glide.Glide;
import com.zalvira.music.event.EventMessage;
import com.zalvira.music.online.OnlineTrack;
import com.zalvira.music.online.OnlinePage;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.online.TrackOptionHelper;
import com.zalvira.music.online.OnlineListRequest;
import com.zalvira.music.online.AlbumGroup;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TidalTrackListActivity extends BaseActivity implements View.OnClickListener {
    private static final Logger LOG = Logger.getLogger(TidalTrackListActivity.class);
    private ImageButton backButton;
    private ListView listView;
    private TextView titleView;
    private ProgressBar progressBar;

    private TrackAdapter adapter;
    /**
     * Holds the list id, title and server total. The total decides whether scrolling may request
     * another page.
     */
    private AlbumGroup pageInfo;
    /**
     * Arrives with the sticky event. Its request(size, offset, callback) fetches a page, and
     * getResultType tells fastjson how to parse the body.
     */
    private OnlineListRequest requestParams;

    private BottomPlayBar bottomBar;
    private ItemClickListener itemClickListener;
    private boolean firstLoad = true;

    public RelativeLayout bottomLayout;

    /**
     * Number of items asked for per request. For example, after two full pages the next request
     * uses offset 60 and size 30.
     */
    private int pageSize = 30;
    private String playlistName;
    private String playlistCover;
    /**
     * Cache built by getMediaList. It is set to null when loaded tracks are replaced rather than
     * appended, which forces a rebuild.
     */
    private MediaList<AudioInfo> mediaList;
    /**
     * Every track loaded so far, in server order. Its size is the offset of the next page request.
     */
    private List<OnlineTrack> trackItems;

    /**
     * Added in onStart and removed in onStop, so player callbacks only reach the views while the
     * activity is started.
     */
    private PlayerStateListener playerListener = new PlayerStateListener(this);
    /**
     * True from the start of a request until its success or failure handler runs. The scroll
     * listener checks it so page requests do not overlap.
     */
    private boolean isLoading = false;
    /**
     * Row last marked as playing, or -1. checkPlayPosition uses it to clear the old row when
     * playback moves to another track.
     */
    private int playingPosition = -1;
    /**
     * Row whose track was last asked to play. onError clears its indicator.
     */
    private int loadingPosition = -1;
    private final int ANIM_PLAYING = 1;
    private final int ANIM_LOADING = 2;
    private final int ANIM_NONE = 3;
    /**
     * Rows currently drawn with the loading indicator. setLoadPosition cancels the existing
     * entries before adding, so the list holds at most one entry after that call.
     */
    private List<Integer> loadPositions = new ArrayList<>();
    

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Views are created before listeners, and both before event registration, because a
        // pending sticky event can be delivered during register. That delivery immediately runs
        // updateDatas, which needs titleView, progressBar and trackItems.
        initView();
        initListener();
        initBottom();
        NetStatus.networkStatusOK(this);
        registerEventBus();
        setStatusBarHeight(findViewById(R.id.viewStatusBar));
    }

    @Override
    public void onDestroy() {
        if (bottomBar != null) {
            // The bottom bar is released before unregistering and before the base class finishes
            // destruction.
            bottomBar.release();
        }
        unregisterEventBus();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventMessage message) {
        // Type 41 carries the OnlineListRequest for this list. The subscription is sticky, so an event
        // posted before this activity registered is still delivered, and the first page loads at
        // that point.
        if (message.getType() == 41) {
            requestParams = (OnlineListRequest) message.getData();
            updateDatas();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Player callbacks were not received while the activity was stopped, so the playing row is
        // recomputed and the visible rows are redrawn on return.
        if (adapter != null) {
            checkPlayPosition();
            adapter.notifyDataSetChanged();
        }
        SmartPlayer.getInstance().addOnPlayerStateListener(playerListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerListener != null) {
            SmartPlayer.getInstance().removeOnPlayerStateListener(playerListener);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_recommend_playlist);
        SlidingFinishFrameForLToRLayout slidingFinishLayout = findViewById(R.id.frameLayout);
        slidingFinishLayout.setOnSlidingFinish(this::onSlideFinish);

        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        titleView = findViewById(R.id.tv_activity_title);
        backButton = findViewById(R.id.btn_back);
        adapter = new TrackAdapter();
        listView.setAdapter(adapter);
    }

    private void initListener() {
        trackItems = new ArrayList<>();
        itemClickListener = new ItemClickListener();
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only checked when scrolling comes to rest, so a fling triggers at most one check
                // when it stops.
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                    // Near the end of the list: request the next page if more tracks exist
                    if (absListView.getLastVisiblePosition() == (absListView.getCount() - 10)
                            || absListView.getLastVisiblePosition() > absListView.getCount() * 2 / 3) {
                        // Example: total 75 with 30 loaded gives a request, and so does 60 loaded.
                        // At 75 loaded no further request is made.
                        if (!isLoading && pageInfo.getTotal() > trackItems.size()) {
                            requestDatasOnline(true);
                        }
                        // A load-more request does not show the spinner itself. It is shown here
                        // only if the user has reached the last row while that request is still
                        // running.
                        if (isLoading && absListView.getLastVisiblePosition() >= absListView.getCount() - 1 ){
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        backButton.setOnClickListener(this);
    }

    private void initBottom() {
        bottomLayout = findViewById(R.id.bottom_layout);
        bottomBar = new BottomPlayBar(this);
        bottomLayout.addView(bottomBar.getView());

        if (Util.checkIsLanShow(this)) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bottomLayout != null && bottomBar != null) {
            // Both the container and the bar view are toggled: hidden in landscape, shown
            // otherwise. This replaces the visibility chosen in initBottom.
            bottomLayout.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? View.GONE : View.VISIBLE);
            bottomBar.getView().setVisibility(newConfig.orientation == Configuration
                    .ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finishActivity(false);
                break;
        }
    }

    private void requestDatasOnline(boolean loadMore) {
        // The offset is taken from trackItems at call time and captured by the callback, so the
        // merge below can tell whether the list changed while the request was running.
        isLoading = true;
        if (!loadMore) {
            // The full-screen spinner is shown only for the first page. Load-more requests rely on
            // the scroll listener.
            progressBar.setVisibility(View.VISIBLE);
        }
        int size = pageSize;
        int offset = trackItems.size();
        requestParams.request(size, offset, new OnlineListRequest.Callback() {
            @Override
            public void onSuccess(OnlineListRequest requestParams, ApiResponse response) {
                // A non-zero response code is handled the same way as a network failure.
                if (response.getCode() == 0) {
                    String body = response.getBody();
                    Type type = requestParams.getResultType();
                    OnlinePage<OnlineTrack> result = JSON.parseObject(body, type);
                    if (result == null) {
                        onRequestFailed();
                        return;
                    }
                    // Taken when trackItems already grew past this request's offset. Example:
                    // offset 30 while the list now holds 60. The first 30 are kept, this page's
                    // items follow, and the rest is dropped.
                    if (offset < trackItems.size()) {
                        List<OnlineTrack> newTracks = new ArrayList<>();
                        for (int i = 0; i < offset; i++) {
                            newTracks.add(trackItems.get(i));
                        }
                        for (int i = 0; i < result.getSize(); i++) {
                            newTracks.add(result.getItem(i));
                        }
                        trackItems.clear();
                        trackItems.addAll(newTracks);
                        // The size may be unchanged after the replacement, so the cache is cleared
                        // explicitly to make getMediaList rebuild it.
                        mediaList = null;
                    } else {
                        for (int i = 0; i < result.getSize(); i++) {
                            trackItems.add(result.getItem(i));
                        }
                    }
                    showTrackList(result.getTotalNumberOfItems(), trackItems);
                } else {
                    onRequestFailed();
                }
            }

            @Override
            public void onFailure(OnlineListRequest requestParams, Throwable throwable) {
                onRequestFailed();
            }
        });
    }

    /**
     * Clears isLoading so the next idle scroll can retry. Tracks already loaded stay shown, and no
     * message is displayed.
     */
    private void onRequestFailed() {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    private void updateDatas() {
        // A new page info is made for each type-41 event. trackItems is not cleared here, so the
        // request offset continues from the current count.
        pageInfo = new AlbumGroup(requestParams.getId(), requestParams.getTitle(this), null);
        titleView.setText(pageInfo.getTitle());
        titleView.setGravity(Gravity.CENTER);
        requestDatasOnline(false);
    }

    private void showTrackList(int count, List<OnlineTrack> trackItems) {
        // The server total is stored so the scroll listener knows whether more pages remain.
        pageInfo.setTotal(count);
        // The adapter clears its own list and copies every loaded track into it, not just the new
        // page.
        adapter.replaceTracks(trackItems);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    private void finishActivity(boolean isViewPager) {
        finish();
    }

    private void registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onSlideFinish(boolean isViewPager) {
        finishActivity(isViewPager);
    }

    private void clearLoadPositionsDelayed() {
        // After 500 ms, resets the adapter's loading index and clears the indicator from every row
        // recorded in loadPositions.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setLoadingIndex(-1);
                }
                for (int i = 0; i < loadPositions.size(); i++) {
                    setListViewAnimation(ANIM_NONE, loadPositions.get(i));
                }
                loadPositions.clear();
            }
        }, 500);
    }

    /**
     * Same clearing as clearLoadPositionsDelayed, but immediate, and it leaves the adapter's
     * loadingIndex unchanged.
     */
    private void cancelLoadPosition() {
        for (int i = 0; i < loadPositions.size(); i++) {
            setListViewAnimation(ANIM_NONE, loadPositions.get(i));
        }
        loadPositions.clear();
    }

    private void checkPlayPosition() {
        // The media list's indexOf finds which loaded row holds the audio now playing.
        AudioInfo playingAudio = PlayerManager.getInstance().currentPlayer().currentPlayingAudio();
        if (playingAudio == null) {
            return;
        }
        if (getMediaList() == null) {
            return;
        }
        int position = getMediaList().indexOf(playingAudio);
        // Both indexes are set to the playing row so getView draws it correctly when rows are
        // recycled.
        adapter.setLoadingIndex(position);
        adapter.setPlayingIndex(position);
        // The true argument takes the row from the player's current playing list position, not
        // from the index computed above.
        setPlayOrPausePlayAnimation(true);
        // Example: playback moves from row 3 to row 5. Row 3 loses its indicator and row 5 becomes
        // playingPosition.
        if (playingPosition != -1 && playingPosition != position) {
            setListViewAnimation(ANIM_NONE, playingPosition);
        }
        playingPosition = position;
    }

    private void setLoadPosition(int position) {
        // Earlier loading rows are cleared first, then this row is recorded. Its adapter index is
        // set so recycled views redraw it, and it is marked now if visible.
        loadingPosition = position;
        cancelLoadPosition();
        loadPositions.add(position);
        adapter.setLoadingIndex(position);
        setListViewAnimation(ANIM_LOADING, position);
    }

    private void downLoadImage(String imagePath, ImageView targetView) {
        // The themed default cover is shown until the image loads, and it stays if the load fails.
        Glide.with(this).load(imagePath).placeholder(ThemeManager.getInstance().getDrawable(R.drawable.music_default_cover)).into(targetView);
    }

    private void setPlayOrPausePlayAnimation(boolean fromPlayer) {
        int pos;
        // true means a player event: the row is the player's list position. false uses the row
        // stored here.
        if (fromPlayer) {
            pos = SmartPlayer.getInstance().getCurrentPlayingList().getPosition();
        } else {
            pos = playingPosition;
        }
        setListViewAnimation(ANIM_PLAYING, pos);
    }

    // Updates the title indicator of a visible row: playing, loading or none
    private void setListViewAnimation(int animType, int position) {
        TextView lastView = null;
        // Only visible rows have child views, and getChildAt counts from the first visible row.
        // Example: first visible 12 and position 15 give child 3. Rows off screen are skipped, and
        // getView draws them later from the adapter indexes.
        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        if (position >= firstPosition && position <= lastPosition) {
            View view = listView.getChildAt(position - firstPosition);
            TrackAdapter.ViewHolder viewHolder = (TrackAdapter.ViewHolder) view.getTag();
            lastView = viewHolder.titleText;
        }
        if (lastView == null) {
            return;
        }
        switch (animType) {
            case ANIM_PLAYING:
                // No playing indicator is drawn while the adapter has no playing row.
                if (adapter.playingIndex == -1) {
                    break;
                }
                AnimationTool.setCurPlayAnimation(this, lastView);
                break;
            case ANIM_LOADING:
                // The loading index is recorded as well, so the row keeps its indicator if it is
                // rebound.
                adapter.setLoadingIndex(position);
                AnimationTool.setLoadPlayAnimation(this, lastView);
                break;
            case ANIM_NONE:
                lastView.setCompoundDrawables(null, null, null, null);
                break;
            default:
                break;
        }
    }

    private MediaList<AudioInfo> getMediaList() {
        // The media list is rebuilt whenever the tracks are replaced or their count changes, for
        // example after a page loads, so its indexes match trackItems.
        if (trackItems != null && (mediaList == null
                || mediaList.size() != trackItems.size())) {
            mediaList = TidalManager.getInstance().createMediaList(trackItems);
        }
        return mediaList;
    }

    private void playSong(int position) {
        // The row shows the loading indicator before playback is requested. If the track at that
        // index is null, the method returns and the indicator stays.
        setLoadPosition(position);
        if (getMediaList() != null) {
            if (trackItems.get(position) == null) {
                return;
            }
            // The same index works in both lists because getMediaList keeps the media list's size
            // equal to trackItems.
            AudioInfo audioInfo = getMediaList().get(position);
            audioInfo.play();
        }
        // The false argument uses playingPosition, the row marked before this request, not the
        // tapped row.
        setPlayOrPausePlayAnimation(false);
    }

    /**
     * Each callback posts its work with runOnUiThread because it touches views and adapter state.
     * The adapter null check guards that work.
     */
    public class PlayerStateListener extends SmartPlayer.SimplePlayerStateListener {
        private Context context;

        public PlayerStateListener(Context context) {
            this.context = context;
        }

        @Override
        public void onMetaAvailable(AudioItem audioItem) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        setPlayOrPausePlayAnimation(false);
                    }
                }
            });
        }

        @Override
        public void onStop() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        setPlayOrPausePlayAnimation(false);
                    }
                }
            });
        }

        @Override
        public void onResume() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        checkPlayPosition();
                    }
                }
            });
        }

        @Override
        public void onPause() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        setPlayOrPausePlayAnimation(false);
                    }
                }
            });
        }

        @Override
        public void onAudioStarted(String audio) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // When audio starts, the loading indicator is removed and the playing row
                        // is recomputed from the player.
                        cancelLoadPosition();
                        checkPlayPosition();
                    }
                }
            });
        }

        @Override
        public void onError(int code) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // A failed start clears the loading row's indicator, the adapter's loading
                        // index and every recorded loading row, so no loading indicator is left
                        // behind. The superclass handler runs right after the UI work is posted.
                        setListViewAnimation(ANIM_NONE, loadingPosition);
                        adapter.setLoadingIndex(-1);
                        cancelLoadPosition();
                    }
                }
            });
            super.onError(code);
        }
    }

    /**
     * Binds rows from its own copy of the tracks. Its public playingIndex and loadingIndex are
     * read by setListViewAnimation and the item click listener.
     */
    public class TrackAdapter extends BaseAdapter implements View.OnClickListener {
        private List<OnlineTrack> tracks = new ArrayList<>();
        /**
         * Last playing audio of that type reported by the player. getView compares its id with
         * each row's track id, so a matching index alone does not mark a row as playing.
         */
        private TidalAudioInfo currentAudio;
        public int playingIndex = -1;
        public int loadingIndex = -1;

        private void replaceTracks(List<OnlineTrack> trackItems) {
            tracks.clear();
            if (trackItems != null) {
                tracks.addAll(trackItems);
                notifyDataSetChanged();
            }
        }

        public void setPlayingIndex(int playingIndex) {
            // If the player's audio is some other type, currentAudio keeps its earlier value.
            AudioInfo audioInfo = PlayerManager.getInstance().currentPlayingAudio();
            if (audioInfo instanceof TidalAudioInfo) {
                currentAudio = (TidalAudioInfo) audioInfo;
            }
            this.playingIndex = playingIndex;
        }

        public void setLoadingIndex(int loadingIndex) {
            this.loadingIndex = loadingIndex;
        }

        @Override
        public int getCount() {
            return tracks.size();
        }

        @Override
        public Object getItem(int position) {
            return tracks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.listview_song, null);
                viewHolder = new ViewHolder();
                viewHolder.coverImage = convertView.findViewById(R.id.cover);
                viewHolder.titleText = convertView.findViewById(R.id.title);
                viewHolder.albumText = convertView.findViewById(R.id.album);
                viewHolder.container = convertView.findViewById(R.id.ll_listview_container);
                viewHolder.moreButton = convertView.findViewById(R.id.button_more);
                viewHolder.mqaBadge = convertView.findViewById(R.id.local_treble);
                viewHolder.moreButton.setOnClickListener(this);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every track item is cast to TidalTrackListBean.ItemsBean. Any other OnlineTrack
            // type throws ClassCastException here.
            TidalTrackListBean.ItemsBean trackItem = (TidalTrackListBean.ItemsBean) tracks.get(position);
            // The cover URL is built from the track's cover field.
            String imageUrl = TidalManager.getPlaylistImageUrl(trackItem.getCover());
            downLoadImage(imageUrl, viewHolder.coverImage);
            viewHolder.titleText.setText(trackItem.getTitle());
            viewHolder.titleText.setMaxEms(25);
            viewHolder.albumText.setText(trackItem.getAlbumName());
            viewHolder.albumText.setMaxEms(36);
            // The row position is stored on the more button when each row is bound, because
            // recycled views change position.
            viewHolder.moreButton.setTag(Integer.valueOf(position));
            String audioQuality = trackItem.getAudioQuality();
            // Comparing on the literal handles a null quality. The badge appears only for that one
            // quality value.
            int visibilityType = "MQA".equals(audioQuality) ? View.VISIBLE : View.GONE;
            viewHolder.mqaBadge.setVisibility(visibilityType);
            if (loadingIndex == position) {
                AnimationTool.setLoadPlayAnimation(TidalTrackListActivity.this, viewHolder.titleText);
            }
            if (playingIndex == position) {
                // The playing indicator needs both the index and the track id to match, so a row
                // that now holds a different track is not marked.
                if (currentAudio != null
                        && currentAudio.id.equals(trackItem.getId())) {
                    AnimationTool.setCurPlayAnimation(TidalTrackListActivity.this, viewHolder.titleText);
                }
            }
            // Rows are recycled, so a reused view must lose any indicator drawn earlier. It is
            // cleared unless this row is the loading row or the playing track.
            if ((currentAudio == null
                    || !currentAudio.id.equals(trackItem.getId())) && loadingIndex != position) {
                viewHolder.titleText.setCompoundDrawables(null, null, null, null);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Opens the options menu with the playable list and the row index stored in getView.
            int position = (int) v.getTag();
            TrackOptionHelper.showOptions(TidalTrackListActivity.this, getMediaList(), position);
        }

        public class ViewHolder {
            public ImageView coverImage;
            public TextView titleText;
            public TextView albumText;
            public LinearLayout container;
            public ImageView moreButton;
            public ImageView mqaBadge;
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The subscription check runs first. Only a positive result lets the tap play
            // anything, and an error shows the same tip as a negative result.
            TidalManager.getInstance().isSubscriptionHiFi(new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean isSubHiFi) {
                    if (!isSubHiFi) {
                        ToastTool.showToast(TidalTrackListActivity.this, getString(R.string.tidal_subscribe_tips));
                        return;
                    }
                    // Tapping the row already marked as playing does not restart it. If it is
                    // playing, startAudioPlayActivity is called; otherwise the player resumes.
                    if (adapter.playingIndex == position) {
                        if (PlayerManager.getInstance().isPlaying()) {
                            startAudioPlayActivity();
                        } else {
                            PlayerManager.getInstance().play();
                        }
                    } else {
                        // Any other row is marked as loading and started through playSong, which
                        // marks it again.
                        setLoadPosition(position);
                        playSong(position);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    ToastTool.showToast(TidalTrackListActivity.this, getString(R.string.tidal_subscribe_tips));
                }

            });
        }
    }
}
