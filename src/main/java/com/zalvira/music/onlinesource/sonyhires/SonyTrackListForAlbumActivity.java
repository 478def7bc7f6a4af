/*
 * Displays an online album whose id comes from the launching intent: after the track list's first
 * layout it requests the album's tracks, and bindAlbum fills the header (name, artist, label
 * icons, blurred background, cover, description, format) and the track adapter. Tapping a row
 * marks it with a loading animation, asks SonyTrackLoader whether the track can play, and only
 * then plays it from a MediaList built from the album. A player state listener, added in onStart
 * and removed in onStop, moves the playing and loading animations between rows on the UI thread.
 * playingPosition, loadPosition and loadPositions are the state shared by clicks, player callbacks
 * and the row animations.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalvira.music.Activity.Activity3.SearchHistoryActivity;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.online.SimpleOnlinePlaylist;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.AlbumLabel;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.utils.ExtraForHibyDownloader;
import com.zalvira.music.tools.AliJsonUtil;
import com.zalvira.music.tools.AnimationTool;
import com.zalvira.music.tools.BitmapTool;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.zalvira.music.ui.widgets.indexable.IndexableRecyclerView;
import com.smartinterview.my.R;
import com.umeng.socialize.UMShareAPI;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvira.music.ui.ViewBinder;
import com.zalvira.music.online.TrackOptionHelper;
import com.zalvira.music.online.sony.SonyTrackLoader;
import com.zalvira.music.online.sony.adapter.AlbumTrackAdapter;
import com.zalvira.music.share.ShareHelper;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SonyTrackListForAlbumActivity extends BaseActivity {
    private static final String TAG = "SonyTrackListForAlbumAc";
    private static final Logger logger = Logger.getLogger(SonyTrackListForAlbumActivity.class);
    /**
     * Read only through getMediaList, which builds it from albumBean and rebuilds it when its size
     * no longer matches the album's.
     */
    private MediaList mediaList;
    public RelativeLayout playBarContainer;
    private BottomPlayBar bottomPlayBar;
    private IndexableRecyclerView trackListView;
    private SonyAlbumListBean albumBean;
    private ImageView backgroundView;
    private ImageView coverView;
    private TextView albumNameView;
    private TextView albumArtistView;
    private LinearLayout labelLayout;
    private TextView formatView;
    private ScrollView scrollView;
    private ImageButton backButton;
    private LinearLayout bottomLayout;
    private ImageButton shareButton;
    private SonyAlbumTextView descriptionView;
    private AlbumTrackAdapter adapter = null;
    private String listType = "";
    public ViewBinder viewBinder;
    public DisplayImageOptions blurOptions;
    public DisplayImageOptions coverOptions;

    private PlayerStateListener playerStateListener = new PlayerStateListener(this);
    /**
     * Row of the track the player is playing, or -1 when none is known; set by checkPlayPosition
     * and compared in the row click handler to tell a resume from a new track.
     */
    private int playingPosition = -1;
    /**
     * Row most recently marked as loading by setLoadPosition; a player error clears the animation
     * on this row.
     */
    private int loadPosition = -1;
    /**
     * Rows currently showing the loading animation; cancelled and emptied by cancelLoadPosition
     * and stopAllLoadPosition, and emptied without touching the rows in onResume.
     */
    private List<Integer> loadPositions = new ArrayList<Integer>();
    private LinearLayoutManager layoutManager;
    private String albumId = "";
    private String extraInfo = "";
    /**
     * Created in initImageLoader and used only to post the blurred background onto the main
     * thread.
     */
    private Handler mainHandler;
    /**
     * Created lazily by initHandler; delivers a row's loading animation as message 2 with the row
     * in arg1.
     */
    private Handler animationHandler;
    // list item animation types: playing, loading, cancel
    private final int TYPE_PLAY = 1;
    /**
     * The value 2 equals the message code that animationHandler maps to this type.
     */
    private final int TYPE_LOAD = 2;
    private final int TYPE_CANCEL = 3;
    private ProgressBar progressBar;

    /**
     * One listener serves the back, search, play-all, options bar and share controls, choosing the
     * action by the clicked view's id.
     */
    public class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_back_layout) {
                SonyTrackListForAlbumActivity.this.finish();
            } else if (v.getId() == R.id.id_search) {
                //跳转到 版权音乐 搜索界面
                Intent intent = new Intent(SonyTrackListForAlbumActivity.this, SearchHistoryActivity.class);
                // The search screen replaces this one, since finish follows the start.
                startActivity(intent);
                finish();
            } else if (v.getId() == R.id.id_action_play) {
                // Play-all does nothing until the album has loaded and its MediaList is non-empty;
                // the getMediaList calls here also build the list when needed.
                if (albumBean == null || albumBean.getTrackList() == null || albumBean.getTrackList().size() == 0 || getMediaList() == null || getMediaList().size() == 0) {
                    return;
                }
                //设置当前正在缓存的item position
                setLoadPosition(0);
                SonyAudioInfoBean sonyAudioInfoBean = (SonyAudioInfoBean) albumBean.getItem(0);
                // Row 0 is marked as loading first, and the first track is played only when its
                // playability check succeeds with true; an error clears the loading rows after a
                // delay.
                SonyTrackLoader.getInstance().checkTrackPlayable(SonyTrackListForAlbumActivity.this, sonyAudioInfoBean.getId(), new Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean playable) {
                        if (playable == true) {
                            playSong(0);
                        }
                    }

                    public void onError(Throwable apiException) {
                        stopAllLoadPosition();
                    }

                });
            } else if (v.getId() == R.id.id_bottom_layout) {
                TrackOptionHelper.showAlbumOptions(SonyTrackListForAlbumActivity.this, albumBean);
            } else if (v.getId() == R.id.id_action_share) {
                if (albumBean == null) {
                    return;
                }
                // Fetches share text for this album, then downloads the large cover with Glide and
                // shares the name, artist, the returned text (cast to String) and the bitmap; the
                // fail and load callbacks do nothing.
                SonyManager.getInstance().getSonyShareInfo(albumBean.getId(), "album", true, "SONY", new SonyManager.RequestListListener() {
                    public void onSuccess(final Object result, SonyPagination pagination, boolean isLastPage) {
                        //下载图片，然后做底层分享
                        Glide.with(SonyTrackListForAlbumActivity.this).load(albumBean.getLarge()).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                ShareHelper shareHelper = ShareHelper.getInstance().attach(SonyTrackListForAlbumActivity.this);
                                shareHelper.setShareContent(albumBean.getName(), albumBean.getArtist(), (String) result, bitmap);
                                shareHelper.share();
                            }
                        });
                    }

                    public void onFail(String message) {
                    }

                    public void onLoad() {

                    }

                });

            }
        }
    }

    /**
     * Forwards player events to the row animations; each callback reposts to the UI thread and
     * skips its work until bindAlbum has created the adapter.
     */
    public class PlayerStateListener extends SmartPlayer.SimplePlayerStateListener {
        private Context context;

        /**
         * The context must be an Activity, since every callback casts it to one to reach
         * runOnUiThread.
         */
        public PlayerStateListener(Context activity) {
            this.context = activity;
        }

        @Override
        public void onPause() {
            ((Activity) this.context).runOnUiThread(new Runnable() {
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
            ((Activity) this.context).runOnUiThread(new Runnable() {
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
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // A resumed track may sit at another row, so the playing position is
                        // recomputed rather than just redrawn.
                        checkPlayPosition();
                    }
                }
            });

        }

        @Override
        public void onError(int error) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // A player error clears the loading animation from the last requested row.
                        setListViewAnimation(TYPE_CANCEL, loadPosition);
                    }
                }
            });

            super.onError(error);
        }

        @Override
        public void onAudioStarted(String path) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // Once audio starts, every loading row is cleared before the playing row
                        // is marked.
                        cancelLoadPosition();
                        checkPlayPosition();
                    }
                }
            });

        }

        public void onMetaAvailable(AudioItem audioItem) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // Redraws the play animation on the stored playingPosition without asking
                        // the player for its position.
                        setPlayOrPausePlayAnimation(false);
                    }
                }
            });
        }

    }

    /**
     * Looks up the views, wires one click listener to the five controls and starts the album
     * request; it runs in onCreate before initImageLoader.
     */
    private void initViews() {
        ((SlidingFinishFrameForLToRLayout) findViewById(R.id.id_sliding_finishframe_ltor_layout)).setOnSlidingFinish(this::closeActivity);
        this.progressBar = (ProgressBar) findViewById(R.id.id_loading_view);

        ThemeManager.getInstance().applyProgressBarTheme(this.progressBar);

        this.backgroundView = (ImageView) findViewById(R.id.id_album_cover);
        this.coverView = (ImageView) findViewById(R.id.id_blurred_cover);


        this.albumNameView = (TextView) findViewById(R.id.id_album_name);
        this.albumArtistView = (TextView) findViewById(R.id.id_album_author);

        this.backButton = (ImageButton) findViewById(R.id.id_back_layout);
        this.shareButton = (ImageButton) findViewById(R.id.id_action_share);
        this.descriptionView = (SonyAlbumTextView) findViewById(R.id.id_tv_description);
        this.scrollView = (ScrollView) findViewById(R.id.id_scrollView);

        this.formatView = (TextView) findViewById(R.id.id_album_bitrate);
        this.bottomLayout = (LinearLayout) findViewById(R.id.id_bottom_layout);
        this.labelLayout = (LinearLayout) findViewById(R.id.id_label_layout);
        this.trackListView = (IndexableRecyclerView) findViewById(R.id.id_rv_track_list);
        ActionClickListener actionClickListener = new ActionClickListener();
        this.backButton.setOnClickListener(actionClickListener);
        this.shareButton.setOnClickListener(actionClickListener);
        findViewById(R.id.id_search).setOnClickListener(actionClickListener);
        findViewById(R.id.id_action_play).setOnClickListener(actionClickListener);

        this.bottomLayout.setOnClickListener(actionClickListener);
        ThemeManager.getInstance().setViewBackground(this.bottomLayout, R.drawable.bg_channel_picker_normal);
        Util.reservedStatusBar(this.backButton, this);

        this.albumId = getIntent().getStringExtra("id");
        // The request waits for the list's first layout, which comes after onCreate returns, so
        // initImageLoader has already built the display options that bindAlbum uses.
        this.trackListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes the request run only once, although later layouts
                // also fire this listener.
                trackListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                SonyManager.getInstance().requestTrackList("album", albumId, new SonyManager.RequestTrackListListener() {
                    public void onLoad() {
                        showProgressBar();
                    }

                    public void onSuccess(SimpleOnlinePlaylist simpleOnlinePlaylist) {
                        // The playlist is cast to SonyAlbumListBean; any other subtype would throw
                        // ClassCastException here.
                        albumBean = (SonyAlbumListBean) simpleOnlinePlaylist;
                        bindAlbum(albumBean);

                        hideProgressBar();
                    }

                    public void onFail(Throwable throwable) {
                        hideProgressBar();
                        try {
                            // The failure message is parsed as JSON with a "result" field. If it
                            // isn't valid JSON, the exception is caught and no toast appears.
                            JSONObject jsonObject = new JSONObject(String.valueOf(throwable.getMessage()));

                            // A null message becomes the text null, and a JSON object without a
                            // result key makes getString throw; both end in the catch, with no
                            // toast.
                            ToastTool.showToast(SonyTrackListForAlbumActivity.this, jsonObject.getString("result"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });


    }

    /**
     * Adds the bottom play bar's view to its container; when Util.checkIsLanShow is true the bar
     * view is made visible while the container itself is hidden.
     */
    private void initBottomBar() {
        this.playBarContainer = (RelativeLayout) findViewById(R.id.id_play_bar_container);
        this.bottomPlayBar = new BottomPlayBar(this);
        this.playBarContainer.addView(this.bottomPlayBar.getView());
        if (Util.checkIsLanShow(this)) {
            this.bottomPlayBar.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    private void finishActivity(boolean isViewPager) {
        finish();
    }

    /**
     * Builds blurOptions for the blurred background and coverOptions for the sharp cover, both
     * cached in memory and on disk and scaled EXACTLY.
     */
    private void initImageLoader() {
        this.mainHandler = new Handler();
        this.blurOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.blur_cover_placeholder)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .extraForDownloader(new ExtraForHibyDownloader(R.drawable.blur_cover_placeholder))
                .displayer(new com.nostra13.universalimageloader.core.display.BitmapDisplayer() { //这个方法只给bitmap，没url
                    // This displayer ignores imageAware and always writes to backgroundView,
                    // posting the result of BitmapTool.doBlur(bitmap, 20, false) onto the main
                    // thread.
                    public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, LoadedFrom loadedFrom) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 处理背景图
                                backgroundView.setImageBitmap(BitmapTool.doBlur(bitmap, 20, false));
                            }
                        });
                    }
                })
                .handler(new Handler())

                .build();


        // The 640 default cover is shown both while loading and on failure, and
        // SimpleBitmapDisplayer sets the loaded image as is.
        this.coverOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.default_cover_640)
                .showImageOnLoading(R.drawable.default_cover_640)
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(2)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)

                .extraForDownloader(new ExtraForHibyDownloader(R.drawable.default_cover_640))
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())

                .handler(new Handler())
                .build();
    }

    /**
     * Creates animationHandler once and keeps it; a Handler built without a looper binds to the
     * calling thread, and setLoadPosition calls this from click handling on the main thread.
     */
    private void initHandler() {
        if (this.animationHandler == null) {
            this.animationHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // Only code 2 is handled; other codes pass to the base handler untouched.
                    switch (msg.what) {
                        case 2:
                            setListViewAnimation(TYPE_LOAD, msg.arg1);
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Records the row as loading, queues its loading animation, cancels the rows loaded before,
     * then remembers this row for the next cancel.
     */
    private void setLoadPosition(int position) {
        this.loadPosition = position;

        initHandler();
        // Queued as a message rather than applied at once, so the animation is drawn after the
        // cancel pass below has run on the same thread; a row tapped again while loading is
        // cancelled and then animated again.
        Message msg = this.animationHandler.obtainMessage(2, position, 0);
        this.animationHandler.sendMessage(msg);

        //把所有取消
        cancelLoadPosition();
        // Added after the cancel pass so the new row is not cancelled by it.
        this.loadPositions.add(position);
    }

    private void hideProgressBar() {
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Rows scrolled off screen are skipped by setListViewAnimation, but they are still dropped
     * from the list.
     */
    private void cancelLoadPosition() {
        for (int i = 0; i < this.loadPositions.size(); i++) {
            setListViewAnimation(TYPE_CANCEL, this.loadPositions.get(i));
        }
        this.loadPositions.clear();
    }

    /**
     * Finds the player's current audio in this album's MediaList and moves the adapter's load and
     * play markers to it; callers make sure the adapter exists, since it is used without a check.
     */
    private void checkPlayPosition() {
        AudioInfo playingAudio = PlayerManager.getInstance().currentPlayer().currentPlayingAudio();
        if (playingAudio == null) {
            return;
        }

        if (getMediaList() == null) {
            return;
        }
        // indexOf gives -1 when the playing audio is not in this album, which passes -1 to both
        // adapter markers and leaves playingPosition at -1.
        int index = getMediaList().indexOf(playingAudio);

        this.adapter.setLoadPlayPosition(index);
        this.adapter.setCurrentPlayPosition(index);
        // The row for this animation comes from the player's current list position, not from
        // index.
        setPlayOrPausePlayAnimation(true);

        // When the playing track changes, the play animation is cleared from the previous row.
        if (this.playingPosition != -1 && this.playingPosition != index) {
            setListViewAnimation(TYPE_CANCEL, this.playingPosition);
        }

        // For example, a change from row 2 to row 5 cancels the animation on row 2 above, then
        // stores 5.
        this.playingPosition = index;
    }


    /**
     * Plays the given row through its AudioInfo, redraws the play animation on the stored
     * playingPosition and calls Util.startAudioPlayActivityIfAllowed.
     */
    private void playSong(int position) {
        if (getMediaList() != null) {
            ((AudioInfo) getMediaList().get(position)).play();
        }
        setPlayOrPausePlayAnimation(false);
        Util.startAudioPlayActivityIfAllowed(this);
    }

    private void showProgressBar() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void updatePlayBar(boolean show) {
        if (this.playBarContainer != null) {
            this.playBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the header and track list from a loaded album; a null bean leaves the screen
     * unchanged, and a second call reuses the adapter and only replaces its data.
     */
    private void bindAlbum(SonyAlbumListBean bean) {
        if (bean == null) {
            return;
        }
        List<SonyAudioInfoBean> trackList = bean.getTrackList();
        String name = bean.getName();
        String description = bean.getDescription();
        String largeUrl = bean.getLarge();
        String labelList = bean.getLabelList();
        this.listType = "albums";
        this.albumNameView.setText(name);
        this.albumArtistView.setText(bean.getArtist());

        this.labelLayout.removeAllViews();
        // labelList is JSON array text parsed into AlbumLabel items; each gets an icon view added
        // at once, sized later when its image arrives.
        if (!TextUtils.isEmpty(labelList)) {
            List<AlbumLabel> albumLabels = AliJsonUtil.getArrayList(labelList, AlbumLabel.class);
            if (albumLabels != null && albumLabels.size() > 0) {
                for (int j = 0; j < albumLabels.size(); j++) {
                    ImageView icon = downLoadIcon(albumLabels.get(j).getUrl());
                    this.labelLayout.addView(icon);
                }
            }
        }

        // The blurred background loads only after the view's first layout, and the listener
        // removes itself so this happens once per bindAlbum call.
        this.backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                backgroundView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //加载网络图片
                ImageLoader.getInstance().displayImage(largeUrl, backgroundView, blurOptions);
            }
        });

        // The sharp cover loads right away into coverView from the same large image URL.
        ImageLoader.getInstance().displayImage(largeUrl, coverView, coverOptions);
        // A null, empty or whitespace-only description hides the text view.
        if (TextUtils.isEmpty(description) || TextUtils.isEmpty(description.trim())) {
            this.descriptionView.setVisibility(View.GONE);
        } else {
            this.descriptionView.setText(description);
            this.descriptionView.setVisibility(View.VISIBLE);
        }

        // Java concatenation turns format FLAC and bitrate 96kHz into FLAC | 96kHz, and a null
        // part shows as the text null.
        this.formatView.setText(bean.getFormat() + " | " + bean.getBitrate());


        this.bottomLayout.setVisibility(View.VISIBLE);

        // The adapter, its click listener and the layout manager are set up once, so the trackList
        // captured by the listener is the one from the first bound album.
        if (this.adapter == null) {
            this.adapter = new AlbumTrackAdapter(this);
            this.adapter.setOnAudioItemClickListener(new AlbumTrackAdapter.OnAudioItemClickListener() {
                public void onAudioItemClick(int position) {
                    // 缓存当前的曲目，如果缓存不成功，就不播放
                    if (playingPosition == position) {
                        // Tapping the row already playing does not reload it: it opens the player
                        // screen while playing, or resumes playback when paused.
                        if (PlayerManager.getInstance().isPlaying()) {
                            startAudioPlayActivity();
                        } else {
                            PlayerManager.getInstance().play();
                        }
                        return;
                    }
                    // Any other row shows the loading animation until the playability check
                    // returns.
                    setLoadPosition(position);
                    SonyTrackLoader.getInstance().checkTrackPlayable(SonyTrackListForAlbumActivity.this, trackList.get(position).getId(), new Callback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean playable) {
                            if (playable == true) {
                                playSong(position);
                            } else {
                                // A track that cannot play, or an error, clears the loading rows
                                // after the 500 ms delay in stopAllLoadPosition.
                                stopAllLoadPosition();
                            }
                        }


                        public void onError(Throwable apiException) {
                            stopAllLoadPosition();
                        }

                    });

                }

                public void onOptionClick(int position) {
                    if (getMediaList() == null || getMediaList().size() == 0) {
                        return;
                    }
                    // Options open only once a non-empty MediaList exists.
                    TrackOptionHelper.showOptions(SonyTrackListForAlbumActivity.this, 2, getMediaList(), position);
                }
            });
            if (this.layoutManager == null) {
                this.layoutManager = new LinearLayoutManager(this);
                this.trackListView.setLayoutManager(this.layoutManager);
            }
            this.trackListView.setAdapter(this.adapter);
        }
        // The data is set and the playing row recomputed before the single notifyDataSetChanged,
        // then the page scrolls back to the top.
        this.adapter.setData(trackList);
        checkPlayPosition();
        this.adapter.notifyDataSetChanged();
        this.scrollView.smoothScrollTo(0, 0);

    }

    /**
     * Returns the cached list unchanged, possibly null, while no album or an empty album is
     * loaded; otherwise builds it through SonyManager when missing or out of size.
     */
    private MediaList getMediaList() {
        if (this.albumBean == null || this.albumBean.getSize() == 0) {
            return this.mediaList;
        }

        // For example, a cached list of 10 items against a 12-track album is rebuilt, while equal
        // sizes keep the same instance.
        if (this.mediaList == null || this.mediaList.size() != this.albumBean.getSize()) {
            this.mediaList = SonyManager.getInstance().createMediaList(this.albumBean);
        }
        return this.mediaList;
    }

    /**
     * Waits 500 ms, then clears the adapter's load marker and the animation on every loading row
     * and empties loadPositions, so a refused row keeps its loading animation for half a second.
     */
    private void stopAllLoadPosition() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setLoadPlayPosition(-1);
                }
                for (int i = 0; i < loadPositions.size(); i++) {
                    setListViewAnimation(TYPE_CANCEL, loadPositions.get(i));
                }
                loadPositions.clear();

            }
        }, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to UMShareAPI so the share library receives results from the
        // screens it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The play bar container is shown only in portrait and hidden otherwise.
        updatePlayBar(configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public void closeActivity(boolean isViewPager) {
        finishActivity(isViewPager);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // darkStatus is assigned before the base onCreate is called.
        super.darkStatus = false;
        super.onCreate(bundle);
        setContentView(R.layout.pi_activity_album_online);
        initViews();
        initBottomBar();
        initImageLoader();

    }

    @Override
    public void onDestroy() {
        // Releases the play bar created in initBottomBar before the base teardown.
        if (this.bottomPlayBar != null) {
            this.bottomPlayBar.release();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forgets the loading rows on return to this screen without clearing their animations.
        this.loadPositions.clear();
    }

    /**
     * Creates an empty ImageView and starts a Glide load for it; the view is returned before the
     * bitmap arrives, so it sits in the layout with default params and no image until
     * onResourceReady fills both.
     */
    private ImageView downLoadIcon(String imageUrl) {
        final ImageView imageView = new ImageView(this);
        Glide.with(this).load(imageUrl).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT) // 加载bitmap
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                        int iconHeight = Util.dip2px(SonyTrackListForAlbumActivity.this, 13.0f);
                        // The label icon's height is fixed at 13dp, and the width is scaled to
                        // keep the bitmap's aspect ratio. For example, a 120x40 bitmap at a 39px
                        // height gives 120 * 39 / 40 = 117px.
                        int iconWidth = (bitmap.getWidth() * iconHeight / bitmap.getHeight());
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(iconWidth, iconHeight);
                        params.setMargins(0, 0, Util.dip2px(SonyTrackListForAlbumActivity.this, 5.0f), 0);
                        imageView.setLayoutParams(params);
                        imageView.setImageBitmap(bitmap);
                    }
                });
        return imageView;
    }

    @Override
    public void onStart() {
        //返回回来更新刷新一下
        if (this.adapter != null) {
            // The playing row is refreshed first because the listener was removed in onStop, so
            // playback changes while stopped were never seen.
            checkPlayPosition();
            this.adapter.notifyDataSetChanged();

        }
        SmartPlayer.getInstance().addOnPlayerStateListener(this.playerStateListener);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.playerStateListener != null) {
            // Removing the listener pairs with the add in onStart, so player callbacks reach only
            // a started screen.
            SmartPlayer.getInstance().removeOnPlayerStateListener(this.playerStateListener);
        }

    }

    /**
     * Applies one animation type to the visible row at an adapter position by reaching its title
     * TextView through the view holder; positions outside the visible rows are ignored.
     */
    private void setListViewAnimation(int type, int position) {
        if (layoutManager == null) {
            return;
        }
        int firstVisibleItemPosition = this.layoutManager.findFirstVisibleItemPosition();
        TextView textView = null;
        // For example, with first visible row 3, position 5 maps to child 2, while position 2
        // gives a negative offset and nothing changes.
        if (position - firstVisibleItemPosition >= 0) {
            // Only rows at or after the first visible position are looked up, as the child at the
            // offset from it; if no child exists there the call does nothing.
            View childAt = this.trackListView.getChildAt(position - firstVisibleItemPosition);
            if (childAt == null) {
                return;
            }
            if (trackListView == null) {
                return;
            }
            if (this.trackListView.getChildViewHolder(childAt) != null) {
                // The title view carries the animation as a compound drawable, which TYPE_CANCEL
                // removes.
                textView = ((AlbumTrackAdapter.ViewHolder) this.trackListView.getChildViewHolder(childAt)).titleView;
            }
        }
        if (textView != null) {
            if (type != TYPE_LOAD) {
                if (type != TYPE_PLAY) {
                    if (type == TYPE_CANCEL) {
                        //cancel
                        textView.setCompoundDrawables(null, null, null, null);
                    }
                } else {
                    //播放动画
                    if (this.adapter.currentPlayPosition == -1) {
                        // No play animation is drawn while the adapter has no current play row.
                        return;
                    }
                    AnimationTool.setCurPlayAnimation(this, textView);
                }
            } else {
                // The adapter's load marker moves to this row before its loading animation starts.
                this.adapter.setLoadPlayPosition(position);
                AnimationTool.setLoadPlayAnimation(this, textView);
            }
            // Every found row ends with a full adapter refresh, even for a type other than the
            // three known ones, which changes nothing on the view.
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * 让列表的状态 loading/playing/normal
     *
     * @param fromPlayer
     */
    private void setPlayOrPausePlayAnimation(boolean fromPlayer) {
        // fromPlayer true takes the row from the player's current playing list; false reuses
        // playingPosition, which is -1 until a playing row is known, so no row is found.
        int position = 0;
        if (fromPlayer) {
            position = SmartPlayer.getInstance().getCurrentPlayingList().getPosition();
        } else {
            position = this.playingPosition;
        }
        setListViewAnimation(TYPE_PLAY, position);

    }

}
