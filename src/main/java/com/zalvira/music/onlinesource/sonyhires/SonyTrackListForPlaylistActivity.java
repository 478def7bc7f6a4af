/*
 * Shows one online playlist's tracks and lets the user play them. The playlist id comes from the
 * launching intent. After the list view's first layout, SonyManager is asked for that playlist,
 * and the result fills the header text, a blurred header image, a cover thumbnail and a
 * TrackListAdapter. Tapping a row or the play-all button marks that row as loading, asks
 * SonyTrackLoader whether the track is playable, and plays it from a MediaList built from the same
 * playlist when it is. A SmartPlayer listener, registered in onStart and removed in onStop, moves
 * the play and load animations between the visible rows. The animations work through the shared
 * fields playingPosition, loadingPosition, loadingPositions and the adapter's selected position.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.zalvira.music.Activity.Activity3.SearchHistoryActivity;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.online.SimpleOnlinePlaylist;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPlaylistBean;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.utils.ExtraForHibyDownloader;
import com.zalvira.music.tools.AnimationTool;
import com.zalvira.music.tools.BitmapTool;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.zalvira.music.online.TrackOptionHelper;
import com.zalvira.music.online.sony.SonyTrackLoader;
import com.zalvira.music.online.sony.adapter.TrackListAdapter;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.ui.widgets.AppBarStateChangeListener;
import com.zalvira.music.playbar.BottomPlayBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate builds the views, then the bottom bar, then the image options. The track request waits
 * for the first global layout, which comes after onCreate returns, so headerOptions and
 * thumbnailOptions already exist when bindPlaylist uses them.
 */
public class SonyTrackListForPlaylistActivity extends BaseActivity {

    private static final String TAG = "SonyTrackListActivity";
    private static final Logger LOGGER = Logger.getLogger(SonyTrackListForPlaylistActivity.class);

    /**
     * 歌曲列表
     */
    private ListView trackListView;
    /**
     * 背景部分模糊背景
     */
    private ImageView headerImage;

    /**
     * 显示封面
     */
    private ImageView thumbnailImage;
    /**
     * 标题部分歌单名称
     */
    private TextView titleView;
    /**
     * 总共歌曲数量
     */
    private TextView countView;
    /*
     *标题栏的title
     */
    private TextView collapsingTitle;
    /*
     *标题栏的back按钮
     */
    private ImageButton backButton;
    /*
     *标题栏search按钮
     */
    private ImageButton searchButton;
    /*
     *标题栏播放全部按钮
     */
    private ImageButton playAllButton;

    /**
     * Stays null until the first successful load, so the player callbacks and onStart check it
     * before touching rows.
     */
    private TrackListAdapter adapter = null;

    public DisplayImageOptions headerOptions;

    public DisplayImageOptions thumbnailOptions;

    private Handler uiHandler;

    /**
     * Set only in the request's onSuccess; until then play-all does nothing and getMediaList
     * returns its cached list, which is null at first.
     */
    private SonyPlaylistBean playlistBean;
    private String sourceType = "";
    /**
     * Cache filled and refreshed by getMediaList; do not read this field directly.
     */
    private MediaList<AudioInfo> mediaList;

    /**
     * Built with this activity as its context, which each callback casts to Activity to reach the
     * UI thread.
     */
    private PlayerStateListener playerListener = new PlayerStateListener(this);

    /**
     * Adapter row last marked as playing, or -1 when none; checkPlayPosition uses it to clear the
     * old row when playback moves.
     */
    private int playingPosition = -1;
    /**
     * Last row handed to setLoadPosition; the player's onError clears the animation on this row.
     */
    private int loadingPosition = -1;
    /**
     * Rows that carry a loading animation. setLoadPosition clears earlier entries before adding,
     * so it normally holds at most one row.
     */
    private List<Integer> loadingPositions = new ArrayList<>();
    /**
     * Created lazily by initHandler; it applies the loading animation for queued animLoad
     * messages.
     */
    private Handler messageHandler;
    private String playlistId = "";
    private ProgressBar loadingBar;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private BottomPlayBar bottomBar;
    public RelativeLayout bottomBarContainer;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bottom play bar container is shown in portrait and hidden in landscape.
        updatePlayBar(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Animation kinds for setListViewAnimation; animLoad is also the Message.what value that
     * messageHandler reacts to.
     */
    private final int animPlay = 1;
    private final int animLoad = 2;
    private final int animClear = 3;


    /**
     * Binds the views and their listeners, then defers the playlist request until the track list
     * has been laid out.
     */
    private void initViews(Intent intent) {

        SlidingFinishFrameForLToRLayout rootView = (SlidingFinishFrameForLToRLayout) findViewById(R.id.main);
        // A left-to-right slide over the root layout closes the screen.
        rootView.setOnSlidingFinish(isViewPager -> finishSelf(isViewPager));
        collapsingTitle=(TextView)findViewById(R.id.collapsing_title);
        appBarLayout=(AppBarLayout)findViewById(R.id.app_bar_layout);
        toolbar=(Toolbar)findViewById(R.id.toolbar);

        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        ThemeManager.getInstance().applyProgressBarTheme(loadingBar);
        headerImage = (ImageView) findViewById(R.id.sony_playlist_header);
        thumbnailImage = (ImageView) findViewById(R.id.thumbnail);
        titleView = (TextView) findViewById(R.id.title);
        countView = (TextView) findViewById(R.id.count);
        backButton=findViewById(R.id.btn_left);
        searchButton=findViewById(R.id.btn_search);
        playAllButton=findViewById(R.id.btn_play_all);

        trackListView = (ListView) findViewById(R.id.track_list);
        trackListView.setOnItemClickListener(new ItemClickListener());
        ButtonClickListener buttonClickListener=new ButtonClickListener();
        backButton.setOnClickListener(buttonClickListener);
        searchButton.setOnClickListener(buttonClickListener);
        playAllButton.setOnClickListener(buttonClickListener);
        // In COLLAPSED the toolbar gets the themed background, the title and the white back icon,
        // and darkStatus is set to true. IDLE and EXPANDED both restore a transparent toolbar with
        // the default back icon. updateStatusBar runs after every state change.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
                if (state == AppBarStateChangeListener.State.COLLAPSED) {
                    collapsingTitle.setVisibility(View.VISIBLE);
                    ThemeManager.getInstance().setViewBackground(toolbar, R.color.toolbar_background);
                    ThemeManager.getInstance().setTextColor(collapsingTitle, R.color.toolbar_title);
                    ThemeManager.getInstance().applyImageButtonTheme(backButton, R.drawable.icon_back_white);
                    darkStatus = true;
                }else if(state == AppBarStateChangeListener.State.IDLE){
                    collapsingTitle.setVisibility(View.INVISIBLE);
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    backButton.setImageResource(R.drawable.m3_btn_back);
                    darkStatus = false;
                }else if(state == AppBarStateChangeListener.State.EXPANDED){
                    collapsingTitle.setVisibility(View.INVISIBLE);
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    backButton.setImageResource(R.drawable.m3_btn_back);
                    darkStatus = false;
                }
                updateStatusBar(false);
            }
        });
        setStatusBarHeight(findViewById(R.id.toolbar));
        // Read here so it is set before the deferred layout callback sends the request.
        playlistId = intent.getStringExtra("id");

        trackListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the request is sent only once even though
                // later layouts fire again.
                trackListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                SonyManager.getInstance().requestTrackList("playlist", playlistId, new SonyManager.RequestTrackListListener() {

                    @Override
                    public void onSuccess(SimpleOnlinePlaylist data) {
                        // The result is cast to SonyPlaylistBean, so the manager must return that
                        // type for a "playlist" request.
                        hideLoadingBar();
                        playlistBean = (SonyPlaylistBean) data;
                        bindPlaylist(playlistBean);

                    }

                    @Override
                    public void onLoad() {
                        showLoadingBar();
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        try {
                            // The failure message is read as JSON with a "result" field. If it
                            // does not parse, the plain message is shown instead.
                            JSONObject json = new JSONObject(throwable.getMessage());
                            ToastTool.showToast(SonyTrackListForPlaylistActivity.this, json.getString("result"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastTool.showToast(SonyTrackListForPlaylistActivity.this, throwable.getMessage());
                        }
                        // The loading bar is hidden whether or not the failure message parsed as
                        // JSON.
                        hideLoadingBar();
                    }

                });
            }
        });
    }


    private void finishSelf(boolean isViewPager) {
        finish();
    }

    private void hideLoadingBar(){
        loadingBar.setVisibility(View.GONE);
    }

    private void showLoadingBar(){
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Waits 500 ms, then clears the selection and the loading animation on every recorded row and
     * empties the list. Used when a track turns out unplayable or the playability check fails.
     */
    private void clearLoadingAnimations() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    // -1 means no selection, which also makes later animPlay requests do nothing.
                    adapter.setSelectedPosition(-1);
                }

                for (int i = 0; i < loadingPositions.size(); i++) {
                    setListViewAnimation(animClear, loadingPositions.get(i));
                }
                loadingPositions.clear();
            }
        }, 500);
    }

    /**
     * Fills the header and the list from a loaded playlist; it can run again on the same adapter.
     */
    private void bindPlaylist(SonyPlaylistBean playlistBean) {
        final String title = playlistBean.getTitle();
        // Built from the playlist size; for example, a size of 12 gives the count text "12"
        // followed by a space and the localized track word.
        final String count = "" + playlistBean.getSize();
        final String icon = playlistBean.getIcon();

        sourceType = "playlists";

        collapsingTitle.setText(title);
        titleView.setText(title);
        countView.setText(count + " " + getResources().getString(R.string.str_common_track));

        // The header load waits for layout so the view has its final size for the EXACTLY scale
        // type; its displayer then shows a blurred copy.
        headerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ImageLoader.getInstance().displayImage(icon, headerImage, headerOptions);
            }
        });
        ImageLoader.getInstance().displayImage(icon, thumbnailImage, thumbnailOptions);

        // The adapter and its option-menu listener are made only once; later binds just replace
        // the data.
        if (adapter == null) {
            adapter = new TrackListAdapter(this);
            adapter.setOnOptionClickListener(new TrackListAdapter.OnOptionClickListener() {
                @Override
                public void onOptionClick(int position) {
                    TrackOptionHelper.showOptions(SonyTrackListForPlaylistActivity.this, getMediaList(), position);
                }

            });
            trackListView.setAdapter(adapter);
        }

        // Data is set before checkPlayPosition so the index it finds refers to the new track list;
        // notifyDataSetChanged then redraws the rows.
        adapter.setData(playlistBean.getTrackList());
        checkPlayPosition();
        adapter.notifyDataSetChanged();
    }

    /**
     * Same clearing as clearLoadingAnimations, but immediate and without resetting the selection.
     */
    private void cancelLoadPosition() {
        for (int i = 0; i < loadingPositions.size(); i++) {
            setListViewAnimation(animClear, loadingPositions.get(i));
        }
        loadingPositions.clear();
    }

    /**
     * Back closes the screen. Search opens search history and closes this screen. Play-all starts
     * the first track.
     */
    public class ButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_left) {
                finish();
            } else if (view.getId() == R.id.btn_search) {
                Intent intent = new Intent(SonyTrackListForPlaylistActivity.this, SearchHistoryActivity.class);
                startActivity(intent);
                finish();
            }else if (view.getId() == R.id.btn_play_all) {
                // Play-all is ignored until a playlist with at least one track has loaded.
                if(playlistBean == null ||  getMediaList() == null || getMediaList().size() <= 0){
                    return;
                }
                // Row 0 shows the loading animation before the playability check returns.
                setLoadPosition(0);

                SonyAudioInfoBean bean = (SonyAudioInfoBean) playlistBean.getItem(0);
                SonyTrackLoader.getInstance().checkTrackPlayable(SonyTrackListForPlaylistActivity.this, bean.getId(), new Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean playable) {
                        if (playable) {
                            playSong(0);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        clearLoadingAnimations();
                    }
                });

            }
        }
    }

    /**
     * Finds the player's current audio in this playlist's media list. The index from indexOf is
     * stored as both the selected and the playing position, and the play animation is refreshed.
     * Returns early if nothing is playing or no media list exists yet.
     */
    private void checkPlayPosition() {
        AudioInfo audioIem = PlayerManager.getInstance().currentPlayer().currentPlayingAudio();
        if (audioIem == null) {
            return;
        }
        if (getMediaList() == null) {
            return;
        }
        int currentPosition = getMediaList().indexOf(audioIem);

        adapter.setSelectedPosition(currentPosition);
        adapter.setPlayingPosition(currentPosition);
        // Passing true takes the row index from SmartPlayer's current playing list, not from
        // currentPosition.
        setPlayOrPausePlayAnimation(true);
        // Example: playingPosition 3 and currentPosition 5 clear the animation on row 3, and
        // playingPosition becomes 5.
        if (playingPosition != -1 && playingPosition != currentPosition) {
            setListViewAnimation(animClear, playingPosition);
        }
        playingPosition = currentPosition;

    }

    /**
     * Builds the MediaList from playlistBean on first use and rebuilds it when its size no longer
     * matches the track list. For example, a cached list of 20 items is rebuilt if the playlist
     * now has 25. It stays null until a playlist has loaded.
     */
    private MediaList<AudioInfo> getMediaList() {

        if (playlistBean != null) {
            if (mediaList == null || mediaList.size() != playlistBean.getTrackList().size()) {
                mediaList = SonyManager.getInstance().createMediaList(playlistBean);
            }
        }
        return mediaList;
    }

    /**
     * Tapping the already selected row opens the player screen if audio is playing, or resumes
     * playback otherwise. Tapping any other row goes through the loading and playability check.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (adapter.selectedPosition == position) {
                if (PlayerManager.getInstance().isPlaying()) {
                    startAudioPlayActivity();
                } else {
                    PlayerManager.getInstance().play();
                }
                return;
            }
            setLoadPosition(position);

            // The row position is used directly as an index into the track list, so list rows must
            // match the track order.
            SonyAudioInfoBean bean = playlistBean.getTrackList().get(position);
            SonyTrackLoader.getInstance().checkTrackPlayable(SonyTrackListForPlaylistActivity.this, bean.getId(), new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean playable) {
                    if (playable) {
                        playSong(position);
                    } else {
                        clearLoadingAnimations();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    clearLoadingAnimations();
                }
            });

        }
    }

    /**
     * Adds a BottomPlayBar view to its container. When Util.checkIsLanShow is true, the bar view
     * is made visible but its container is hidden through updatePlayBar(false).
     */
    private void initBottomBar() {
        bottomBarContainer = (RelativeLayout) findViewById(R.id.layout_bottom_play_bar);
        bottomBar = new BottomPlayBar(this);
        bottomBarContainer.addView(bottomBar.getView());
        if (Util.checkIsLanShow(this)) {
            bottomBar.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    private void updatePlayBar(boolean isShow) {
        if (bottomBarContainer != null) {
            bottomBarContainer.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The Handler binds to the current thread's looper. Its first creation comes from
     * setLoadPosition inside a click listener, so it runs on the main thread.
     */
    private void initHandler() {
        if (messageHandler == null) {
            messageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only animLoad messages are handled; the loading animation is drawn on the
                    // row given in arg1.
                    if (msg.what == animLoad) {
                        setListViewAnimation(animLoad, msg.arg1);
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * uiHandler is created here on the main thread so the header displayer can post bitmaps back
     * to it.
     */
    private void initImageLoader() {
        uiHandler = new Handler();
        // Header image: cached in memory and on disk, shown with a blur placeholder while loading.
        // The custom displayer blurs the loaded bitmap with radius 20 before setting it on
        // headerImage.
        headerOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.blur_cover_placeholder).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).extraForDownloader(
                new ExtraForHibyDownloader(R.drawable.blur_cover_placeholder)).displayer(new com.nostra13.universalimageloader.core.display.BitmapDisplayer() {
                    public void display(final Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, LoadedFrom loadedFrom) {
                        uiHandler.post(new Runnable() {
                            public void run() {
                                // the header background shows a blurred copy of the cover
                                headerImage.setImageBitmap(BitmapTool.doBlur(bitmap, 20, false));
                            }
                        });

                    }
                }).handler(new Handler()).build();
        // Thumbnail: shows the default cover while loading and on failure, waits 2 ms before
        // loading, and is displayed unchanged.
        thumbnailOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.music_default_cover).showImageOnLoading(R.drawable.music_default_cover).cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).delayBeforeLoading(2).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).extraForDownloader(
                new ExtraForHibyDownloader(R.drawable.music_default_cover)).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).handler(
                        new android.os.Handler()).build();
    }

    /**
     * Starts the item at position from the media list, refreshes the play animation on the
     * previous playingPosition, and marks position as loading again. onAudioStarted later clears
     * the loading mark and sets the new playing row.
     */
    private void playSong(int position) {
        if (getMediaList() != null) {
            getMediaList().get(position).play();
        }
        setPlayOrPausePlayAnimation(false);
        setLoadPosition(position);

    }

    /**
     * Changes the marker on one adapter row, but only if that row is on screen. The child index is
     * position minus the first visible position; for example, with first visible 10, row 13 is
     * child 3. Rows off screen are skipped and the adapter is not refreshed.
     */
    private void setListViewAnimation(int isWhichAnimation, int animateWhich) {
        int fristIndex = trackListView.getFirstVisiblePosition();
        int lastIndex = trackListView.getLastVisiblePosition();

        TextView textView = null;
        if (animateWhich >= fristIndex && animateWhich <= lastIndex) {
            View view = trackListView.getChildAt(animateWhich - fristIndex);
            final TrackListAdapter.ViewHolder viewHolder = (TrackListAdapter.ViewHolder) view.getTag();
            textView = viewHolder.textView;
        }

        if (textView == null) {
            return;
        }

        switch (isWhichAnimation) {
            case animPlay:
                // animPlay is skipped while no row is selected; animLoad also makes its row the
                // selected one.
                if (adapter.selectedPosition == -1) {
                    return;
                }
                AnimationTool.setCurPlayAnimation(this, textView);
                break;
            case animLoad:
                adapter.setSelectedPosition(animateWhich);
                AnimationTool.setLoadPlayAnimation(this, textView);
                break;
            case animClear:
                textView.setCompoundDrawables(null, null, null, null);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The load animation is queued as a message, while cancelLoadPosition clears older rows right
     * away. If the same row is loaded again, it is first cleared and then the queued message puts
     * the animation back.
     */
    private void setLoadPosition(int position) {
        loadingPosition = position;
        initHandler();
        Message loadingMsg = messageHandler.obtainMessage(animLoad, position, 0);
        messageHandler.sendMessage(loadingMsg);
        cancelLoadPosition();
        loadingPositions.add(position);
    }

    /**
     * With true, the row comes from SmartPlayer's current playing list position, which may belong
     * to a different list than this playlist. With false, the stored playingPosition is used.
     */
    private void setPlayOrPausePlayAnimation(boolean checkPlayerPlayingPosition) {
        if (checkPlayerPlayingPosition) {
            MediaList<AudioInfo> currentMediaList = SmartPlayer.getInstance().getCurrentPlayingList();
            int position = currentMediaList.getPosition();
            setListViewAnimation(animPlay, position);
        } else {
            setListViewAnimation(animPlay, playingPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // darkStatus is set before super.onCreate.
        darkStatus = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sony_playlist_detail);
        initViews(getIntent());
        initBottomBar();
        initImageLoader();
        NetStatus.networkStatusOK(SonyTrackListForPlaylistActivity.this);
    }

    @Override
    public void onDestroy() {
        // Releases the bottom play bar before the activity is torn down.
        if (bottomBar != null) {
            bottomBar.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only forgets the recorded loading rows; markers already drawn are not cleared here.
        loadingPositions.clear();
    }

    @Override
    public void onStart() {
        // When the screen becomes visible again, the highlighted row is synced with the player
        // before the listener is re-registered.
        if (adapter != null) {
            checkPlayPosition();
            adapter.notifyDataSetChanged();
        }
        SmartPlayer.getInstance().addOnPlayerStateListener(playerListener);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerListener != null) {
            SmartPlayer.getInstance().removeOnPlayerStateListener(playerListener);
        }
    }

    /**
     * Each callback switches to the UI thread and does nothing until the adapter exists. Pause,
     * metadata, and stop refresh the play animation; resume and audio start re-find the playing
     * row.
     */
    public class PlayerStateListener extends SmartPlayer.SimplePlayerStateListener {
        private Context context;

        public PlayerStateListener(Context context) {
            this.context = context;
        }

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

        /**
         * When a new track starts, loading markers are cleared first so only the playing marker
         * remains, and then the playing row is found again.
         */
        @Override
        public void onAudioStarted(String path) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        cancelLoadPosition();
                        checkPlayPosition();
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

        /**
         * Clears the loading marker on the last row passed to setLoadPosition; super.onError runs
         * right after the clear is posted.
         */
        @Override
        public void onError(int error) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        setListViewAnimation(animClear, loadingPosition);
                    }
                }
            });
            super.onError(error);
        }
    }
}
