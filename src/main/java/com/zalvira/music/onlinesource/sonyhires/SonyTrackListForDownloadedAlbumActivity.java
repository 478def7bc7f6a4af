/*
 * Shows the tracks of an already downloaded Sony album, marks the one that is playing and lets the
 * user play a track or open its options. The album arrives as a sticky SonyAlbumEvent on the main
 * thread. onCreate builds the views and image options before registering for events, and
 * bindAlbumData then fills the header, label icons, blurred cover and TrackAdapter. A track
 * deletion event trims albumBean's track list and binds it again. The player listener, attached
 * between onStart and onStop, posts each callback to the UI thread and redraws the play indicator
 * through checkPlayPosition and setListViewAnimation.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.online.sony.SonyLocalAudioInfo;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.AlbumLabel;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.smartplayer.utils.ExtraForHibyDownloader;
import com.zalvira.music.tools.AliJsonUtil;
import com.zalvira.music.tools.AnimationTool;
import com.zalvira.music.tools.BitmapTool;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.zalvira.music.download.DownloadHelper;
import com.zalvira.music.online.TrackOptionHelper;
import com.zalvira.music.online.sony.event.SonyAlbumEvent;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SonyTrackListForDownloadedAlbumActivity extends BaseActivity{

    private static final Logger LOGGER = Logger.getLogger(SonyTrackListForDownloadedAlbumActivity.class);

    private static final String TAG = "SonyTrackListForAlbumAc";

    private ImageView coverImage;
    private ImageView backgroundImage;
    private TextView titleText;
    private TextView artistText;
    private TextView downloadedCountText;
    private TextView formatText;
    private ImageButton backButton;
    private LinearLayout labelContainer;
    private ListView trackListView;

    private TrackAdapter trackAdapter;
    private BottomPlayBar bottomBar;
    private ProgressBar progressBar;

    private  ItemClickListener itemClickListener;
    private PlayerStateListener playerStateListener = new PlayerStateListener();

    /**
     * Row of the track currently marked as playing, or -1 before any is known; checkPlayPosition
     * updates it and clears the indicator on the previous row.
     */
    private int playingPosition = -1;
    /**
     * Last row marked as loading; onError clears the animation on this single row only.
     */
    private int loadingPosition = -1;
    /**
     * Rows whose loading indicator must be cleared. cancelLoadPosition and stopAllLoadPosition
     * empty it after clearing each row, while onResume empties it without touching the rows.
     */
    private List<Integer> loadingPositions = new ArrayList();

    /**
     * Animation codes for setListViewAnimation: ANIM_PLAY draws the playing indicator, ANIM_PAUSE
     * changes nothing and ANIM_CLEAR removes the indicator.
     */
    private final int ANIM_PLAY = 1;
    private final int ANIM_PAUSE = 2;
    private final int ANIM_CLEAR = 3;

    /**
     * Main-thread handler created in initImageLoader; the cover displayer posts its blur work to
     * it, so it must exist before the first cover is displayed.
     */
    private Handler handler;

    public DownloadHelper downloadHelper;

    private SonyAlbumListBean albumBean;
    /**
     * Cached playable list built from albumBean; getMediaList decides when it is rebuilt.
     */
    private MediaList<SonyLocalAudioInfo> mediaList;

    public DisplayImageOptions coverDisplayOptions;

    public DisplayImageOptions thumbDisplayOptions;

    private void hideProgress()
    {
        progressBar.setVisibility(View.GONE);
    }

    private void finishActivity(boolean isViewPager)
    {
        finish();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the header and track list from the album and may be called repeatedly, because it
     * clears the label icons and replaces the adapter's items instead of appending. A null album
     * is ignored, but a non-null album must have a non-null track list since its size is read.
     */
    private void bindAlbumData(SonyAlbumListBean albumBean) {
        if (albumBean == null) {
            return;
        }

        List<SonyAudioInfoBean> trackList = albumBean.getTrackList();
        String title = albumBean.getName();
        String description = albumBean.getDescription();
        final String imageUrl = albumBean.getLarge();
        String labelListJSonStr = albumBean.getLabelList();
        titleText.setText(title);
        artistText.setText(albumBean.getArtist());
        // The count is the current length of the album's track list, so it drops after each
        // deletion rebind.
        downloadedCountText.setText("已下载：" + trackList.size() + "首");
        // Removes icons from a previous bind so that binding again after a deletion does not
        // duplicate labels.
        labelContainer.removeAllViews();
        if (!TextUtils.isEmpty(labelListJSonStr)) {
            // The label list is stored as a JSON string; each parsed label's URL becomes an icon
            // added in list order, and a null or empty result adds none.
            List<AlbumLabel> labelList = AliJsonUtil.getArrayList(labelListJSonStr, AlbumLabel.class);
            if (labelList != null && labelList.size() > 0) {
                for (int i = 0; i < labelList.size(); i++) {
                    String url = labelList.get(i).getUrl();
                    ImageView icon = downLoadIcon(url);
                    labelContainer.addView(icon);
                }
            }
        }

        //由于封面图使用了模糊效果，需要视图布局完毕才获取宽高
        ViewTreeObserver vto = coverImage.getViewTreeObserver();
        // Each bind adds one listener that removes itself on the first layout pass, so the cover
        // is requested once per bind and not on every later layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                coverImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, coverImage, coverDisplayOptions);

            }
        });
        // The background uses the plain thumbnail options and loads at once without waiting for
        // layout.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, backgroundImage, thumbDisplayOptions);

        // The bitrate is appended only when present: format "FLAC" with bitrate "24bit" shows
        // "FLAC | 24bit", and an empty bitrate shows just "FLAC".
        String bitrateStr = "";
        if (!TextUtils.isEmpty(albumBean.getBitrate4Download())) {
            bitrateStr = " | " + albumBean.getBitrate4Download();
        }
        formatText.setText(albumBean.getFormat() + bitrateStr);
        // The adapter is created on the first bind and reused after that.
        if (trackAdapter == null) {
            trackAdapter = new TrackAdapter();
            trackListView.setAdapter(trackAdapter);
        }
        trackAdapter.replaceTracks(trackList);
        // The play position is computed after the items are replaced so the indicator matches the
        // new rows.
        checkPlayPosition();
        trackAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the indicator on every recorded loading row, then forgets them; setListViewAnimation
     * skips off-screen rows, and getView redraws those rows later.
     */
    private void cancelLoadPosition()
    {
        for (int i = 0; i < loadingPositions.size(); i++) {
            setListViewAnimation(ANIM_CLEAR, loadingPositions.get(i));
        }
        loadingPositions.clear();
    }

    /**
     * Finds the current audio's index in the media list, stores it in the adapter and moves the
     * indicator away from the old playingPosition row. It returns with no change when nothing is
     * playing or no album is loaded.
     */
    private void checkPlayPosition()
    {
        AudioInfo audioInfo = PlayerManager.getInstance().currentPlayer().currentPlayingAudio();
        if (audioInfo == null) {
            return;
        }
        if (getMediaList() == null) {
            return;
        }
        int position = getMediaList().indexOf(audioInfo);
        trackAdapter.setPlayingIndex(position);
        // This draws at the SmartPlayer current list's position, not at the index just found.
        setPlayOrPausePlayAnimation(true);
        // The old row is cleared only when one was marked before and it differs from the new one.
        if (playingPosition != -1 && playingPosition != position) {
            setListViewAnimation(ANIM_CLEAR, playingPosition);
        }
        playingPosition = position;
    }

    /**
     * Returns an empty ImageView at once and fills it in later: the size, a 5dp right margin and
     * the bitmap are set only when Glide delivers the image, so the icon shows nothing until then.
     */
    private ImageView downLoadIcon(final String url)
    {
        ImageView icon = new ImageView(this);
        Glide.with(this).load(url).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                int iconHeight = Util.dip2px(SonyTrackListForDownloadedAlbumActivity.this, 13f);
                // The icon is 13dp high and its width keeps the bitmap's aspect ratio. For
                // example, a 60x20 bitmap with iconHeight = 39px gives iconWidth = 60 * 39 / 20 =
                // 117px.
                int iconWidth = bitmap.getWidth() * iconHeight / bitmap.getHeight();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
                layoutParams.setMargins(0, 0, Util.dip2px(SonyTrackListForDownloadedAlbumActivity.this, 5f), 0);
                icon.setLayoutParams(layoutParams);
                icon.setImageBitmap(bitmap);
            }

        });
        return icon;
    }

    /**
     * Loads a track thumbnail and shows the placeholder drawable until the image arrives; Glide
     * ties the request to the view, so a recycled row drops its older request.
     */
    private void downLoadImage(String url, ImageView imageView)
    {
        Glide.with(this).load(url).placeholder(R.drawable.mqa_track_cover_backgroud).into(imageView);
    }

    /**
     * Builds the media list lazily and rebuilds it when none exists or its size differs from the
     * album's track list. For example, if 10 items are cached and a deletion leaves 9 tracks, the
     * next call rebuilds the list. A change that keeps the same size is not caught here, so
     * onEvent clears the field for a new album. Returns null when no album is loaded.
     */
    private MediaList<SonyLocalAudioInfo> getMediaList()
    {
        if ((albumBean != null) && (mediaList==null || mediaList.size() != albumBean.getTrackList().size())) {
            mediaList = SonyManager.getInstance().createLocalMediaList(albumBean);
        }
        return mediaList;
    }

    /**
     * The play bar is always created and added, but its frame is hidden when either of the Util
     * checks shown returns true.
     */
    private void initBottomBar() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_bottom_play_bar);
        bottomBar = new BottomPlayBar(this);
        frameLayout.addView(bottomBar.getView());
        if (com.zalvira.music.smartplayer.utils.Util.checkAppIsProductTV()||Util.checkIsLanShow(this)) {
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the image options and the handler used by the cover displayer; this must run before
     * any album is bound.
     */
    private void initImageLoader()
    {
        handler = new Handler();
        coverDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.blur_cover_placeholder).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
                .extraForDownloader(new ExtraForHibyDownloader(R.drawable.blur_cover_placeholder)).displayer(new com.nostra13.universalimageloader.core.display.BitmapDisplayer() {
                    @Override
                    public void display(final Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
                        // The displayer ignores the target it is given and always sets coverImage.
                        // It posts through the activity handler, then blurs the bitmap with the
                        // arguments shown.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                coverImage.setImageBitmap(
                                        BitmapTool.doBlur(bitmap, 20, false));
                            }
                        });
                    }
                }).handler(new Handler()).build();
        // Thumbnail options show the track placeholder while loading and on failure, and wait 2 ms
        // before loading.
        thumbDisplayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.mqa_track_cover_backgroud).showImageOnLoading(R.drawable.mqa_track_cover_backgroud).cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).delayBeforeLoading(2).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
                .extraForDownloader(new ExtraForHibyDownloader(R.drawable.mqa_track_cover_backgroud)).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).handler(new Handler()).build();
    }

    /**
     * Looks up the views and wires up back, swipe-to-close and row clicks; the later setup steps
     * and the album binding rely on these fields being set.
     */
    private void initUI() {
        ((SlidingFinishFrameForLToRLayout) findViewById(R.id.sliding_layout)).setOnSlidingFinish(this::closeActivity);
        progressBar = (ProgressBar) findViewById(R.id.pb_bar);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);

        coverImage = (ImageView) findViewById(R.id.iv_album_cover);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        titleText = (TextView) findViewById(R.id.tv_title);
        artistText = (TextView) findViewById(R.id.tv_artist);
        downloadedCountText = (TextView) findViewById(R.id.tv_track_downloaded);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        formatText = (TextView) findViewById(R.id.tv_album_format);
        labelContainer = (LinearLayout) findViewById(R.id.ll_label_container);
        trackListView = (ListView) findViewById(R.id.lv_tracks);

        BackClickListener backClickListener = new BackClickListener();
        backButton.setOnClickListener(backClickListener);

        Util.reservedStatusBar(backButton, this);
        itemClickListener = new ItemClickListener();
        trackListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Plays the tapped row by using the row position as the media list index, which relies on both
     * being built from the same track list. The indicator drawn here is at the stored
     * playingPosition; the new row is marked when onAudioStarted leads to checkPlayPosition.
     */
    private void playSong(int position)
    {

        if (getMediaList()!=null) {
            ((SonyLocalAudioInfo) getMediaList().get(position)).play();
            setPlayOrPausePlayAnimation(false);
        }
    }

    private void registerEventBus()
    {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Changes the indicator on one row's name view, and only when that row is on screen. The
     * adapter position becomes a child index by subtracting the first visible position: with rows
     * 5 to 12 visible, position 7 is child 2. Position 3 is skipped, and getView redraws it when
     * it scrolls into view.
     */
    private void setListViewAnimation(int animation, int position)
    {
        int start = trackListView.getFirstVisiblePosition();
        int end = trackListView.getLastVisiblePosition();
        TextView nameCompoundDrawableView = null;
        if (position>=start && position<=end)
        {
            View listItemView = trackListView.getChildAt(position - start);
            TrackAdapter.TrackViewHolder trackViewHolder = (TrackAdapter.TrackViewHolder) listItemView.getTag();
            nameCompoundDrawableView = trackViewHolder.nameView;
        }
        if (nameCompoundDrawableView == null) {
            return;
        }
        switch (animation) {
            case ANIM_PLAY:
                // No playing row is recorded in the adapter, so nothing is drawn.
                if (trackAdapter.playingIndex == -1) return;
                AnimationTool.setCurPlayAnimation(this, nameCompoundDrawableView);
                break;
            case ANIM_PAUSE:
                break;
            case ANIM_CLEAR:
                nameCompoundDrawableView.setCompoundDrawables(null, null, null, null);
                break;
            default:
                break;
        }
    }

    private void setLoadPosition(int position)
    {
        loadingPosition = position;
        loadingPositions.add(position);
    }

    /**
     * Draws the playing indicator at the player's current list position when fromPlayer is true,
     * otherwise at playingPosition.
     */
    private void setPlayOrPausePlayAnimation(boolean fromPlayer)
    {

        setListViewAnimation(ANIM_PLAY, fromPlayer ? SmartPlayer.getInstance().getCurrentPlayingList().getPosition() : playingPosition);
    }

    /**
     * Works like cancelLoadPosition, but the clearing runs 500 ms later through the handler from
     * getHandler.
     */
    private void stopAllLoadPosition()
    {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < loadingPositions.size(); i++) {
                    setListViewAnimation(ANIM_CLEAR, loadingPositions.get(i));
                }
                loadingPositions.clear();
            }
        }, 500);
    }

    private void unregisterEventBus()
    {

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Order matters: views, the bottom bar and image options must exist before registerEventBus,
     * because EventBus delivers an already posted sticky album event during registration and
     * bindAlbumData writes straight into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sony_activity_offline_tracklist_layout);
        initUI();
        initBottomBar();
        initImageLoader();
        NetStatus.networkStatusOK(this);
        registerEventBus();
    }

    @Override
    public void onDestroy()
    {
        // Releases the play bar and stops event delivery before the base class tears the activity
        // down.
        if (bottomBar != null) {
            bottomBar.release();
        }
        unregisterEventBus();
        super.onDestroy();
    }

    /**
     * Sticky main-thread subscriber, so the last album event reaches this screen even when it was
     * posted before the screen opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(SonyAlbumEvent event)
    {
        if (event.getType() == SonyAlbumEvent.TYPE_ALBUM_LOADED)
        {
            albumBean = (SonyAlbumListBean) event.getData();
            // Clearing the cache forces getMediaList to rebuild for the new album, even when it
            // has the same track count.
            mediaList = null;
            bindAlbumData(albumBean);
        }
        else if (event.getType() == SonyAlbumEvent.TYPE_TRACK_DELETED) {
            SonyLocalAudioInfo item = (SonyLocalAudioInfo) event.getData();
            // A deletion relies on an album having been loaded first, since albumBean is read
            // without a null check.
            List<SonyAudioInfoBean> trackList = albumBean.getTrackList();
            for (int i = 0; i < trackList.size(); i++) {
                // Matches the bean with the deleted item's id, and removes only the first match.
                if (trackList.get(i).getId().equals(item.id)) {
                    trackList.remove(i);
                    break;
                }
            }
            // Binding again refreshes the count, rows and play indicator, and getMediaList
            // rebuilds because the track count no longer matches.
            albumBean.setTrackList(trackList);
            bindAlbumData(albumBean);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        loadingPositions.clear();
        // trackAdapter is created by bindAlbumData during the sticky delivery in onCreate.
        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart()
    {
        // Refreshes the indicator because playback may have changed while the screen was stopped,
        // then listens for player changes until onStop.
        if (trackAdapter != null) {
            checkPlayPosition();
            trackAdapter.notifyDataSetChanged();
        }
        SmartPlayer.getInstance().addOnPlayerStateListener(playerStateListener);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stops player callbacks so they no longer touch this screen's views while it is not
        // visible.
        if (playerStateListener != null) {
            SmartPlayer.getInstance().removeOnPlayerStateListener(playerStateListener);
        }
    }

    /**
     * Swipe-to-close callback set in initUI; it finishes the activity through finishActivity.
     */
    public void closeActivity(boolean isViewPager)
    {
        finishActivity(isViewPager);
    }

    /**
     * Reacts to player state changes by posting each reaction to the UI thread with runOnUiThread,
     * since each one changes list views; every reaction does nothing until the adapter exists.
     */
    public class PlayerStateListener extends SmartPlayer.SimplePlayerStateListener
    {
        @Override
        public void onAudioStarted(String path) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        cancelLoading(SonyTrackListForDownloadedAlbumActivity.this);
                        refreshPlayPosition(SonyTrackListForDownloadedAlbumActivity.this);
                    }
                }
            });
        }
        @Override
        public void onError(int what) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        setItemAnimation(SonyTrackListForDownloadedAlbumActivity.this, ANIM_CLEAR, getLoadingPosition(SonyTrackListForDownloadedAlbumActivity.this));
                    }
                }
            });
            super.onError(what);
        }

        /**
         * Metadata, pause and stop all redraw the play indicator at playingPosition;
         * setPlayOrPausePlayAnimation always uses ANIM_PLAY.
         */
        public void onMetaAvailable(AudioItem audioItem) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        setPlayPauseAnimation(SonyTrackListForDownloadedAlbumActivity.this, false);
                    }
                }
            });
        }
        @Override
        public void onPause() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        setPlayPauseAnimation(SonyTrackListForDownloadedAlbumActivity.this, false);
                    }
                }
            });
        }

        @Override
        public void onResume() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        refreshPlayPosition(SonyTrackListForDownloadedAlbumActivity.this);
                    }
                }
            });
        }

        @Override
        public void onStop() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        setPlayPauseAnimation(SonyTrackListForDownloadedAlbumActivity.this, false);
                    }
                }
            });
        }
    }

    /**
     * Finishes the screen on a tap, checking the view id so that only the back button triggers it.
     */
    public class BackClickListener implements View.OnClickListener
    {
        public BackClickListener() {}

        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.ib_back) {
                finish();
            }
        }
    }

    /**
     * Plays the track of the tapped row.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            playSongAt(SonyTrackListForDownloadedAlbumActivity.this, position);
        }
    }

    /**
     * Keeps its own copy of the album's tracks and draws each row, including the playing indicator
     * and the MQA badge; the row's more button opens track options.
     */
    public class TrackAdapter extends BaseAdapter implements View.OnClickListener{

        private List<SonyAudioInfoBean> items = new ArrayList<>();

        /**
         * Row index set by checkPlayPosition; -1 means no row.
         */
        public int playingIndex = -1;
        /**
         * A row that keeps whatever indicator it already has while a Sony audio is playing under a
         * different id; see getView.
         */
        public int pendingIndex = -1;

        /**
         * The current audio when it is a downloaded Sony track, otherwise null; getView matches
         * rows against its id.
         */
        private SonyLocalAudioInfo playingAudio;

        public TrackAdapter()
        {
        }

        /**
         * Copies the tracks into the adapter's own list, so later edits to the album's list do not
         * show until the next replace.
         */
        private void replaceTracks(List<SonyAudioInfoBean> tracks)
        {
            items.clear();
            items.addAll(tracks);
            notifyDataSetChanged();
        }

        /**
         * Reads the player's current audio again on each call, then stores the row index.
         */
        public void setPlayingIndex(int index) {
            AudioInfo audioInfo = PlayerManager.getInstance().currentPlayingAudio();
            if (audioInfo instanceof SonyLocalAudioInfo) {
                playingAudio = (SonyLocalAudioInfo) audioInfo;
            } else {
                playingAudio = null;
            }
            playingIndex = index;
        }

        @Override
        public int getCount() {
            return items == null? 0:items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            TrackViewHolder trackViewHolder;
            // Builds a holder only for a fresh view and reuses the one in the tag when a view is
            // recycled.
            if(convertView == null){
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.mqa_item_track, null);
                trackViewHolder = new TrackViewHolder();
                trackViewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_track_cover);
                trackViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_track_name);
                trackViewHolder.artistView = (TextView) convertView.findViewById(R.id.tv_artist);
                trackViewHolder.mqaBadge = (ImageView)convertView.findViewById(R.id.iv_mqa_badge);
                trackViewHolder.moreButton = (ImageView) convertView.findViewById(R.id.rl_more);
                trackViewHolder.container = (LinearLayout)convertView.findViewById(R.id.ll_container);
                // The adapter itself serves every row's more button; the position stored in the
                // button's tag tells the rows apart.
                trackViewHolder.moreButton.setOnClickListener(this);
                convertView.setTag(trackViewHolder);
            }
            else {
                trackViewHolder = (TrackViewHolder) convertView.getTag();
            }
            SonyAudioInfoBean track = items.get(position);

            loadImageInto(SonyTrackListForDownloadedAlbumActivity.this, track.getIcon(), trackViewHolder.iconView);

            // The position is set on every bind because recycled views move between rows.
            trackViewHolder.moreButton.setTag(position);
            trackViewHolder.nameView.setText(track.getName());
            trackViewHolder.artistView.setText(track.getArtist());
            // The badge follows the album's format, not the track, so every row shows or hides it
            // alike; getFormat must not return null.
            if (getAlbumBean(SonyTrackListForDownloadedAlbumActivity.this).getFormat().equals("MQA")) {
                trackViewHolder.mqaBadge.setVisibility(View.VISIBLE);
            } else {
                trackViewHolder.mqaBadge.setVisibility(View.GONE);
            }

            if (playingIndex != position) {
                //设置播放的样式
                if (playingAudio != null &&
                        playingAudio.id.equals(track.getId())) {
                    AnimationTool.setCurPlayAnimation(SonyTrackListForDownloadedAlbumActivity.this, trackViewHolder.nameView);
                }
            } else {
                AnimationTool.setCurPlayAnimation(SonyTrackListForDownloadedAlbumActivity.this, trackViewHolder.nameView);
            }

            // Net effect of both checks: the indicator stays when a Sony audio is playing and its
            // id matches the row, and a pendingIndex row is left untouched while such audio plays.
            // Every other row is cleared, which also removes indicators left on recycled views.
            if (playingAudio == null ||
                    (!playingAudio.id.equals(track.getId())
                            && pendingIndex != position)) {
                //取消样式
                trackViewHolder.nameView.setCompoundDrawables(null, null, null, null);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Opens the downloaded-track options for the row stored in the tag, passing the whole
            // media list and that index.
            int position = (Integer) v.getTag();
            TrackOptionHelper.showOptions(SonyTrackListForDownloadedAlbumActivity.this, TrackOptionHelper.TYPE_DOWNLOADED,
                    getMediaListOf(SonyTrackListForDownloadedAlbumActivity.this), position);

        }

        public class TrackViewHolder{
            public ImageView iconView;
            public ImageView moreButton;
            public TextView nameView;
            public TextView artistView;
            public ImageView mqaBadge;
            public LinearLayout container;
        }
    }

    /**
     * Static helpers that forward to the activity's private members, used by the inner listeners
     * and the adapter.
     */
    public static void cancelLoading(SonyTrackListForDownloadedAlbumActivity activity)
    {
        activity.cancelLoadPosition();
    }
    public static void refreshPlayPosition(SonyTrackListForDownloadedAlbumActivity activity)
    {
        activity.checkPlayPosition();
    }

    public static int getLoadingPosition(SonyTrackListForDownloadedAlbumActivity activity)
    {
        return activity.loadingPosition;
    }

    public static void playSongAt(SonyTrackListForDownloadedAlbumActivity activity, int position)
    {
        activity.playSong(position);
    }

    public static void setPlayPauseAnimation(SonyTrackListForDownloadedAlbumActivity activity, boolean fromPlayer)
    {
        activity.setPlayOrPausePlayAnimation(fromPlayer);
    }

    public static void setItemAnimation(SonyTrackListForDownloadedAlbumActivity activity,int animation,int position)
    {
        activity.setListViewAnimation(animation,position);
    }

    public static void loadImageInto(SonyTrackListForDownloadedAlbumActivity activity, String url, ImageView imageView)
    {
        activity.downLoadImage(url,imageView);
    }

    public static SonyAlbumListBean getAlbumBean(SonyTrackListForDownloadedAlbumActivity activity)
    {
        return activity.albumBean;
    }

    public static MediaList getMediaListOf(SonyTrackListForDownloadedAlbumActivity activity)
    {
        return activity.getMediaList();
    }

    public static List getLoadingPositions(SonyTrackListForDownloadedAlbumActivity activity)
    {
        return activity.loadingPositions;
    }

    public static ImageView getCoverImage(SonyTrackListForDownloadedAlbumActivity activity)
    {
        return activity.coverImage;
    }

    public static Handler getHandler2(SonyTrackListForDownloadedAlbumActivity activity)
    {
        return activity.handler;
    }

    public static TrackAdapter getTrackAdapter(SonyTrackListForDownloadedAlbumActivity activity)
    {
        return activity.trackAdapter;
    }

}
