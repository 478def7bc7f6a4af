/*
 * Shows one Qobuz album or playlist with its header, cover, blurred background and a playable
 * track list. A sticky EventMessage supplies a PlaylistInfo, whose type picks the album request or
 * the playlist request through QobuzManager. The parsed bean is stored in albumInfo, its tracks go
 * into contentData, and updateInfo fills the header and the list adapter. Taps go through
 * playSong, which plays an AudioInfo from a MediaList built lazily from albumInfo and then marks
 * the row as loading through a Handler message. PlayerStateListener is attached between onStart
 * and onStop; its callbacks hop to the UI thread and re-sync the playing row through
 * checkPlayPosition.
 */
package com.zalvira.music.onlinesource.qobuz;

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

import com.alibaba.fastjson.JSON;
import com.google.android.material.appbar.AppBarLayout;
import com.zalvira.music.Activity.Activity3.SearchHistoryActivity;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.dingfang.MoreTextView;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.online.qobuz.QobuzManager;
import com.zalvira.music.smartplayer.online.qobuz.bean.QobuzAlbumBean;
import com.zalvira.music.smartplayer.online.qobuz.bean.QobuzPlaylistBean;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.smartplayer.utils.ExtraForHibyDownloader;
import com.zalvira.music.tools.AnimationTool;
import com.zalvira.music.tools.BitmapTool;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.zalvira.music.ui.widgets.AppBarStateChangeListener;
import com.zalvira.music.event.EventMessage;
import com.zalvira.music.smartplayer.online.qobuz.bean.OnlineListBean;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.online.PlaylistInfo;
import com.zalvira.music.online.OnlineTrack;
import com.zalvira.music.online.TrackOptionHelper;
import com.zalvira.music.online.adapter.OnlineTrackAdapter;
import com.zalvira.music.event.OnlineListChangedEvent;
import com.zalvira.music.playbar.BottomPlayBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen state is split across fields: contentData holds the request and the parsed track list,
 * albumInfo the parsed response bean, mediaList the playable list derived from albumInfo, and
 * playingPosition, loadingPosition and pendingPositions the row indicators.
 */
public class QobuzAlbumInfoActivity extends BaseActivity {
    private static final Logger logger = Logger.getLogger(QobuzAlbumInfoActivity.class);
    private String logTag = "QobuzAlbumInfoActivity";
    private com.google.android.material.appbar.AppBarLayout appBarLayout;
    private ProgressBar loadingBar;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView backgroundImage;
    private ImageView coverImage;
    private TextView titleText;
    private TextView subtitleText;
    private ImageButton backButton;
    private ImageButton searchButton;
    private ImageButton playButton;
    private ListView trackList;
    private MoreTextView descriptionText;
    private ImageView typeIcon;
    public RelativeLayout bottomBarContainer;
    public DisplayImageOptions blurOptions;   //磨砂的操作
    public DisplayImageOptions defaultCoverOptions;
    private Handler mainHandler;
    /**
     * Set only by the sticky EventMessage; the reload subscriber and updateInfo dereference it, so
     * they rely on that event having arrived first.
     */
    private PlaylistInfo contentData;
    /**
     * Holds a QobuzAlbumBean after loadAlbumTracks and a QobuzPlaylistBean after loadPlaylist;
     * updateInfo and the option listener cast it according to which path ran.
     */
    public OnlineListBean albumInfo;
    private OnlineTrackAdapter trackAdapter = null;
    private PlayerStateListener playerStateListener = new PlayerStateListener(this);
    private int playingPosition = -1; //播放item的位置
    private int loadingPosition = -1; //缓冲item的位置
    /**
     * Rows whose loading indicator was started. setLoadPosition empties it before adding, so it
     * holds at most one entry.
     */
    private List<Integer> pendingPositions = new ArrayList<>();
    /**
     * Created lazily by initHandler on the first playSong.
     */
    private Handler messageHandler;
    private BottomPlayBar bottomBar;
    /**
     * Cache rebuilt by getMediaList when its size no longer matches albumInfo; updateInfo resets
     * it to null.
     */
    private MediaList<AudioInfo> mediaList;
    private boolean isUserPlaylist = false;

    /**
     * These values serve both as Message.what codes and as the mode argument of
     * setListViewAnimation.
     */
    private final int TYPE_PLAY = 1;
    private final int TYPE_LOAD = 2;
    private final int TYPE_ERROR = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts in the light status state, the same value the app bar listener uses for the
        // expanded header.
        darkStatus = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qobuz_album_info);
        initUI();
        initBottomBar();
        initImageLoader();
        NetStatus.networkStatusOK(this);
        // Registration comes after the views exist because a sticky EventMessage is delivered on
        // registration, and onEvent immediately touches loadingBar and descriptionText.
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        // The play bar is released before unsubscribing and before the base class tears down.
        if (bottomBar != null) bottomBar.release();
        unregisterEventBus();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bottomBarContainer == null) return;
        if (bottomBar == null) return;
        // Landscape hides both the container and the bar view; any other orientation shows them
        // again.
        bottomBarContainer.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        bottomBar.getView().setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    /**
     * Being sticky, this receives the last EventMessage posted before registration, so the sender
     * can post it before this screen starts. Only events whose type is 45 are handled.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        if (event.getType() == 45) {
            contentData = (PlaylistInfo) event.getData();
            showLoading();
            // The type check matches exactly "ALBUMS" or "albums"; any other value, including
            // other casings, takes the playlist path.
            if (contentData.getType().equals("ALBUMS") || contentData.getType().equals("albums")) {   //专辑
                // The id is turned into a String by concatenation, e.g. id 123 becomes "123".
                loadAlbumTracks(contentData.getId() + "");
            } else {    //用户内容
                descriptionText.setVisibility(View.GONE);
                loadPlaylist();
            }
        }
    }

    /**
     * Only changes to the "tracks" list trigger a reload, through the album or the playlist
     * request as onEvent loaded it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnlineListChangedEvent event) {
        if (event.getListType().equals("tracks")) {
            if (contentData.getType().equals("ALBUMS") || contentData.getType().equals("albums")) {
                loadAlbumTracks(contentData.getId() + "");
            } else {
                loadPlaylist();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forgets pending rows without clearing their drawables.
        pendingPositions.clear();
    }

    @Override
    public void onStart() {
        // On a return to this screen with the adapter already built, the playing row is re-synced
        // before the list redraws.
        if (trackAdapter != null) {
            checkPlayPosition();
            trackAdapter.notifyDataSetChanged();
        }
        // The player listener is attached before super.onStart and detached in onStop, so player
        // callbacks arrive only while the screen is started.
        SmartPlayer.getInstance().addOnPlayerStateListener(playerStateListener);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerStateListener != null) {
            SmartPlayer.getInstance().removeOnPlayerStateListener(playerStateListener);
        }
    }

    /**
     * isViewPager is ignored, and the activity always finishes.
     */
    public void finishOnSlide(boolean isViewPager) {
        finishActivity(isViewPager);
    }

    private void initUI() {
        SlidingFinishFrameForLToRLayout slidingFinishFrameForLToRLayout = (SlidingFinishFrameForLToRLayout) findViewById(R.id.sliding_finish);
        // A completed left-to-right slide ends in finishOnSlide.
        slidingFinishFrameForLToRLayout.setOnSlidingFinish(isViewPager -> finishOnSlide(isViewPager));
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        appBarLayout = findViewById(R.id.appBarLayout);
        loadingBar = findViewById(R.id.loading);
        ThemeManager.getInstance().applyProgressBarTheme(loadingBar);
        toolbar = findViewById(R.id.toolbar);
        backgroundImage = findViewById(R.id.backgroundImage);
        coverImage = findViewById(R.id.coverImage);
        titleText = findViewById(R.id.title);
        subtitleText = findViewById(R.id.subtitle);
        backButton = findViewById(R.id.back);
        searchButton = findViewById(R.id.search);
        playButton = findViewById(R.id.play);
        trackList = findViewById(R.id.list_tracks);
        trackList.setOnItemClickListener(new TrackClickListener());
        descriptionText = findViewById(R.id.description);
        typeIcon = findViewById(R.id.typeIcon);
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        backButton.setOnClickListener(buttonClickListener);
        searchButton.setOnClickListener(buttonClickListener);
        playButton.setOnClickListener(buttonClickListener);
        // Collapsed shows the themed toolbar title and sets darkStatus to true. Expanded and idle
        // both restore the transparent toolbar and set darkStatus to false. Every change then
        // calls updateStatusBar(false).
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
                if (state == AppBarStateChangeListener.State.COLLAPSED) {
                    //Collapsed
                    toolbarTitle.setVisibility(View.VISIBLE);
                    ThemeManager.getInstance().setViewBackground(toolbar, R.color.toolbar_themed_bg);
                    ThemeManager.getInstance().setTextColor(toolbarTitle, R.color.toolbar_themed_title);
                    ThemeManager.getInstance().applyImageButtonTheme(backButton, R.drawable.icon_back_white);
                    darkStatus = true;
                } else if (state == AppBarStateChangeListener.State.EXPANDED) {
                    //Expanded
                    toolbarTitle.setVisibility(View.INVISIBLE);
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    backButton.setImageResource(R.drawable.m3_btn_back);
                    darkStatus = false;
                } else if (state == AppBarStateChangeListener.State.IDLE) {
                    //Idle
                    toolbarTitle.setVisibility(View.INVISIBLE);
                    toolbar.setBackgroundColor(Color.TRANSPARENT);
                    backButton.setImageResource(R.drawable.m3_btn_back);
                    darkStatus = false;
                }
                updateStatusBar(false);
            }
        });
        setStatusBarHeight(findViewById(R.id.toolbar));
    }

    private void initBottomBar() {
        bottomBarContainer = findViewById(R.id.rl_bottom_bar_container);
        bottomBar = new BottomPlayBar(this);
        bottomBarContainer.addView(bottomBar.getView());
        // When Util.checkIsLanShow returns true, the container starts hidden, the same state
        // onConfigurationChanged sets for landscape.
        if (Util.checkIsLanShow(this)) {
            bottomBarContainer.setVisibility(View.GONE);
        }
    }

    private void initImageLoader() {
        // A Handler built with no arguments on the main thread posts to the main looper, so the
        // blur displayer below updates the view on the UI thread.
        mainHandler = new Handler();
        // The custom displayer ignores its ImageAware target and always puts a blurred copy of the
        // bitmap into backgroundImage, passing 20 as the blur argument.
        blurOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.music_default_cover)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .extraForDownloader(new ExtraForHibyDownloader(R.drawable.music_default_cover))
                .displayer(new com.nostra13.universalimageloader.core.display.BitmapDisplayer() {
                    public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                backgroundImage.setImageBitmap(BitmapTool.doBlur(bitmap, 20, false));
                            }
                        });
                    }
                })
                .handler(new Handler())
                .build();
        // Shows the default cover while loading and on failure, and waits 2 ms before each load.
        defaultCoverOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.music_default_cover).showImageOnLoading(R.drawable.music_default_cover)
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(2)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .extraForDownloader(new ExtraForHibyDownloader(R.drawable.music_default_cover))
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();
    }

    private void loadPlaylist() {
        // Only a response code of 0 replaces albumInfo and the track list; any other code or an
        // error keeps the previous data. The loading bar is hidden in every outcome.
        QobuzManager.getInstance().getPlaylist(contentData.getId(), new Callback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse model) {
                if (model.getCode() == 0) {
                    albumInfo = JSON.parseObject(model.getBody(), QobuzPlaylistBean.class);
                    isUserPlaylist = QobuzManager.getInstance().isUserPlaylist(albumInfo);
                    // parseTracks turns the bean into the adapter's track list, and the total
                    // count comes from albumInfo.getSize.
                    List list = contentData.parseTracks(albumInfo);
                    contentData.setTracks(list);
                    contentData.setTotalCount(albumInfo.getSize());
                    updateInfo();
                }
                hideLoading();
            }

            public void onError(Throwable e) {
                hideLoading();
            }
        });
    }

    private void loadAlbumTracks(String id) {
        QobuzManager.getInstance().getTracksAlbum(id, new Callback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse model) {
                if (model.getCode() == 0) {
                    // Same flow as loadPlaylist, but the body is parsed as a QobuzAlbumBean and no
                    // playlist ownership is checked.
                    albumInfo = JSON.parseObject(model.getBody(), QobuzAlbumBean.class);
                    List list = contentData.parseTracks(albumInfo);
                    contentData.setTracks(list);
                    contentData.setTotalCount(albumInfo.getSize());
                    updateInfo();
                }
                hideLoading();
            }

            public void onError(Throwable e) {
                hideLoading();
            }
        });
    }


    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    private void finishActivity(boolean isViewPager) {
        finish();
    }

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

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Each pending row gets its drawables cleared through TYPE_ERROR. Rows outside the visible
     * range are skipped by setListViewAnimation but are still dropped from the list.
     */
    private void cancelLoadPosition() {
        for (int i = 0; i < pendingPositions.size(); i++) {
            setListViewAnimation(TYPE_ERROR, pendingPositions.get(i));
        }
        pendingPositions.clear();
    }

    /**
     * Without a media list (no albumInfo, or a size of 0), nothing plays, but the row indicators
     * are still updated.
     */
    private void playSong(int position) {
        if (getMediaList() != null) {
            AudioInfo audio = getMediaList().get(position);
            audio.play();
        }
        setPlayOrPausePlayAnimation(false);
        setLoadPosition(position);
    }

    private void setPlayOrPausePlayAnimation(boolean fromPlayer) {
        // With fromPlayer true, the row comes from the player's current list position; otherwise
        // it comes from the cached playingPosition.
        setListViewAnimation(TYPE_PLAY, fromPlayer == true ? SmartPlayer.getInstance().getCurrentPlayingList().getPosition() : playingPosition);
    }

    /**
     * The loading animation is queued as a message, so it runs after this call returns.
     * cancelLoadPosition runs first and clears the previous row. Example: with pending [3] and a
     * tap on row 5, row 3 is cleared, pending becomes [5], then the queued message marks row 5 as
     * loading.
     */
    private void setLoadPosition(int position) {
        this.loadingPosition = position;
        initHandler();
        Message msg = messageHandler.obtainMessage(TYPE_LOAD, position, 0);
        messageHandler.sendMessage(msg);
        cancelLoadPosition();
        pendingPositions.add(position);
    }

    private void initHandler() {
        if (messageHandler == null) {
            // The Handler binds to the looper of the thread that first calls initHandler; its only
            // caller chain starts from the list and button click listeners.
            messageHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    switch (msg.what) {
                        case TYPE_LOAD:
                            setListViewAnimation(TYPE_LOAD, msg.arg1);
                            break;
                    }

                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Only visible rows are drawn: the adapter position is mapped to a child index by subtracting
     * the first visible position. Example: first = 10 and current = 12 give child 2. A position
     * such as -1 lies before the first row and does nothing.
     */
    private void setListViewAnimation(int what, int current) {
        int first = trackList.getFirstVisiblePosition();
        int last = trackList.getLastVisiblePosition();
        TextView textView;
        if (current >= first && current <= last) {
            OnlineTrackAdapter.ViewHolder holder = (OnlineTrackAdapter.ViewHolder) trackList.getChildAt(current - first).getTag();
            textView = holder.title;
        } else {
            textView = null;
        }
        if (textView == null) return;
        switch (what) {
            case TYPE_PLAY:
                // The play indicator is drawn only when the adapter has a playing row.
                if (trackAdapter.playingPosition == -1) {
                    return;
                }
                AnimationTool.setCurPlayAnimation(this, textView);
                break;

            case TYPE_LOAD:
                trackAdapter.setLoadingPosition(current);
                AnimationTool.setLoadPlayAnimation(this, textView);
                break;

            case TYPE_ERROR:
                textView.setCompoundDrawables(null, null, null, null);
                break;
        }
    }

    public class TrackClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OnlineTrack content = (OnlineTrack) trackAdapter.getItem(position);
            // Tapping the row that is already playing calls startAudioPlayActivity instead of
            // restarting the track.
            if (trackAdapter.playingPosition == position) {
                startAudioPlayActivity();
                return;
            }
            playSong(position);
        }
    }

    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.search) {
                // Opens the search history screen and closes this one.
                Intent search = new Intent(QobuzAlbumInfoActivity.this, SearchHistoryActivity.class);
                startActivity(search);
                finish();
            } else if (v.getId() == R.id.play) {
                // The header play button starts the first track.
                playSong(0);
            }
        }
    }

    /**
     * The list is rebuilt when it is missing or its size differs from albumInfo.getSize. Example:
     * albumInfo size 12 and a cached list of 10 trigger a rebuild. With no albumInfo, or a size of
     * 0, the cached value is returned as is, which is null after updateInfo.
     */
    private MediaList<AudioInfo> getMediaList() {
        if (albumInfo != null && albumInfo.getSize() > 0) {
            if (mediaList == null || mediaList.size() != albumInfo.getSize()) {
                mediaList = QobuzManager.getInstance().createMediaList(albumInfo);
            }
            return mediaList;
        }
        return mediaList;
    }

    private void checkPlayPosition() {
        // The current audio is located with indexOf in this screen's list; an audio from another
        // list gives -1, which the adapter receives for both loading and playing.
        AudioInfo curAudio = PlayerManager.getInstance().currentPlayer().currentPlayingAudio();
        if (curAudio == null) {
            return;
        }
        if (getMediaList() == null) {
            return;
        }
        int position = getMediaList().indexOf(curAudio);
        trackAdapter.setLoadingPosition(position);
        trackAdapter.setPlayingPosition(position);
        setPlayOrPausePlayAnimation(true);
        // When the playing row moves, e.g. from 2 to 4, row 2 loses its indicator before
        // playingPosition becomes 4.
        if (playingPosition != -1 && playingPosition != position) {
            setListViewAnimation(TYPE_ERROR, playingPosition);
        }
        playingPosition = position;
    }

    private void updateInfo() {
        titleText.setText(contentData.getTitle());
        toolbarTitle.setText(contentData.getTitle());
        // "ALBUMS" or "albums" (loaded as an album by onEvent) reaches the QobuzAlbumBean cast.
        if (contentData.getType().equals("ALBUMS") || contentData.getType().equals("albums")) {
            // Albums show the artist name, or the literal "unknow" when there is no artist.
            // Playlists show the count followed by the track label, e.g. "25 " plus that string.
            QobuzAlbumBean tempData = (QobuzAlbumBean) albumInfo;
            subtitleText.setText((tempData.getArtist() != null ? (((QobuzAlbumBean) albumInfo).getArtist().getName()) : "unknow"));
        } else {
            subtitleText.setText(contentData.getTotalCount() + " " + getResources().getString(R.string.str_common_track));
        }
        typeIcon.setVisibility(View.VISIBLE);
        typeIcon.setImageResource(R.drawable.search_play_list);
        // The blurred background loads after the next layout pass, when backgroundImage has its
        // measured size for the EXACTLY scale type. The listener removes itself, so it runs once
        // per updateInfo.
        backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                backgroundImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(contentData.getCoverUrl(), backgroundImage, blurOptions);
            }
        });

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(contentData.getCoverUrl(), coverImage, defaultCoverOptions);
        // The adapter and its option listener are created on the first update only. For a user
        // playlist, the option menu also receives 9 and the playlist id; any other case uses the
        // shorter overload.
        if (trackAdapter == null) {
            trackAdapter = new OnlineTrackAdapter(this, trackList);
            trackAdapter.setOnOptionClickListener(new OnlineTrackAdapter.OnOptionClickListener() {
                public void onOptionClick(int position) {
                    if (QobuzManager.getInstance().isUserPlaylist(albumInfo)) {
                        TrackOptionHelper.showOptions(QobuzAlbumInfoActivity.this, 9, getMediaList(), position, "" + ((QobuzPlaylistBean) albumInfo).getId());
                    } else {
                        TrackOptionHelper.showOptions(QobuzAlbumInfoActivity.this, getMediaList(), position);
                    }
                }
            });
            trackList.setAdapter(trackAdapter);
        }
        // Clearing the cache makes the next getMediaList rebuild from the new albumInfo even when
        // the size is unchanged.
        mediaList = null;
        trackAdapter.setData(contentData.getTracks());
        checkPlayPosition();
        trackAdapter.notifyDataSetChanged();
    }

    /**
     * Every callback posts its work to the UI thread through the activity it was given and does
     * nothing until the adapter exists.
     */
    public class PlayerStateListener extends SmartPlayer.SimplePlayerStateListener {
        private Context context;

        public PlayerStateListener(Context context) {
            this.context = context;
        }

        public void onMetaAvailable(AudioItem audio) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        setPlayOrPausePlayAnimation(false);
                    }
                }
            });
        }

        @Override
        public void onAudioStarted(String path) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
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
                    if (trackAdapter != null) {
                        setPlayOrPausePlayAnimation(false);
                    }
                }
            });
        }

        @Override
        public void onPause() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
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
                    if (trackAdapter != null) {
                        checkPlayPosition();
                    }
                }
            });
        }

        /**
         * Clears the drawable of the row last marked as loading, then passes the error to the base
         * listener.
         */
        @Override
        public void onError(int error) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        setListViewAnimation(TYPE_ERROR, loadingPosition);
                    }
                }
            });
            super.onError(error);
        }
    }

}
