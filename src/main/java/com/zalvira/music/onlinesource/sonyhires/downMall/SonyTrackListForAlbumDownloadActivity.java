/*
 * Shows the tracks of a purchased Sony album so the user can pick tracks and start downloads. The
 * album arrives as a sticky SonyPaidMusic EventBus event that is delivered on the main thread.
 * onEvent passes it to bindAlbum, which rewrites the album JSON, parses it into SonyAlbumListBean
 * and fills the header, label icons, blurred cover, header image and track adapter. Selection
 * state moves between the adapter callbacks, the select-all checkbox and the download button.
 * onCreate builds the views and image options before it registers with EventBus, because a sticky
 * event already posted is delivered during registration and bindAlbum needs those views and
 * options.
 */
package com.zalvira.music.onlinesource.sonyhires.downMall;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.zalvira.music.Activity.Activity3.SearchHistoryActivity;
import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.dingfang.OnlineDownLoadSong;
import com.zalvira.music.smartplayer.online.sony.bean.AlbumLabel;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPaidMusic;
import com.zalvira.music.smartplayer.utils.ExtraForHibyDownloader;
import com.zalvira.music.smartplayer.utils.NameString;
import com.zalvira.music.tools.AliJsonUtil;
import com.zalvira.music.tools.BitmapTool;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.zalvira.music.ui.widgets.indexable.IndexableRecyclerView;
import com.zalvira.music.online.sony.SonyDownloadHelper;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.onlinesource.sonyhires.downMall.AlbumTrackDownloadAdapter;
import com.zalvira.music.playbar.BottomPlayBar;
import com.smartinterview.my.R;
import com.umeng.socialize.UMShareAPI;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonyTrackListForAlbumDownloadActivity extends BaseActivity {
    private static final Logger logger = Logger.getLogger(SonyTrackListForAlbumDownloadActivity.class);
    private ImageView coverImage;
    private ImageView headerImage;
    /**
     * Created in initImageLoader on the main thread; the cover displayer posts the blurred bitmap
     * through it so the ImageView is only touched on the UI thread.
     */
    private Handler mainHandler;
    private SonyAlbumListBean album;
    private TextView albumName;

    private TextView artistName;

    private ImageButton backButton;
    private IndexableRecyclerView trackRecyclerView;

    private AlbumTrackDownloadAdapter trackAdapter = null;
    private LinearLayoutManager layoutManager;

    /**
     * Tracks of the bound album, each carrying the album's format; onSelectionChanged compares the
     * selection size against this list's size.
     */
    private List<SonyAudioInfoBean> trackList;
    /**
     * Used for the blurred background cover (coverImage); iconOptions is used for the sharp header
     * image.
     */
    public DisplayImageOptions coverOptions;
    public DisplayImageOptions iconOptions;
    private CheckBox selectAllCheckBox;
    private ProgressBar loadingBar;

    private LinearLayout selectAllLayout;
    private TextView trackCount;
    private TextView formatText;
    private LinearLayout labelContainer;
    private TextView downloadManagerButton;
    private TextView downloadButton;
    private BottomPlayBar bottomPlayBar;
    public SonyDownloadHelper helper;
    public RelativeLayout playBarContainer;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so share flows started from this page get their
        // callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The play bar container is shown in portrait and hidden in any other orientation.
        updatePlayBar(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        super.darkStatus = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sony_album_download);
        initUI();
        initImageLoader();
        initBottom();
        NetStatus.networkStatusOK(this);
        // Done last: registering may deliver the sticky album at once, and bindAlbum relies on the
        // views, coverOptions and iconOptions set up above.
        registerEventBus();
    }

    private void initBottom() {
        playBarContainer = (RelativeLayout) findViewById(R.id.rl_playbar_layout);
        bottomPlayBar = new BottomPlayBar(this);
        playBarContainer.addView(bottomPlayBar.getView());
        // When checkIsLanShow is true, the bar view itself is made visible but its container is
        // hidden, the same state onConfigurationChanged sets for landscape.
        if (Util.checkIsLanShow(this)) {
            bottomPlayBar.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    @Override
    public void onDestroy() {
        if (bottomPlayBar != null) {
            // The play bar is released before super.onDestroy; EventBus is unregistered after it.
            bottomPlayBar.release();
        }
        super.onDestroy();
        unregisterEventBus();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SonyPaidMusic sonyPaidMusic) {
        bindAlbum(sonyPaidMusic);
        // Sticky events stay stored until removed, so removing it stops a later registration from
        // binding the same album again.
        EventBus.getDefault().removeStickyEvent(sonyPaidMusic);
    }

    @Override
    public void onStart() {
        // Redraws the rows when the page comes back to the foreground, so they reflect any state
        // that changed while it was stopped.
        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    /**
     * Target of the sliding-finish callback set in initUI; the swipe flag is passed on but not
     * used.
     */
    public void exitPage(boolean isViewPager) {
        finishSelf(isViewPager);
    }

    /**
     * The isViewPager flag has no effect; the page always just finishes.
     */
    private void finishSelf(boolean isViewPager) {
        finish();
    }

    /**
     * One shared listener for the back, search, select-all, download-manager and download views,
     * which it tells apart by view id.
     */
    public class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.search_line) {
                Intent intent = new Intent(SonyTrackListForAlbumDownloadActivity.this, SearchHistoryActivity.class);
                SonyTrackListForAlbumDownloadActivity.this.startActivity(intent);
                // Search opens the search history and closes this page, so going back from search
                // skips this album.
                finish();
            } else if (v.getId() == R.id.rl_selectAll_layout) {
                if (trackAdapter != null) {
                    // The adapter gets the opposite of the current checkbox state, then the box is
                    // flipped, then download is enabled to match the new state. Example: unchecked
                    // box gives selectAll(true), box checked, download enabled. The order matters
                    // because isChecked is read again after setChecked.
                    trackAdapter.selectAll(!selectAllCheckBox.isChecked());
                    selectAllCheckBox.setChecked(!selectAllCheckBox.isChecked());
                    downloadButton.setEnabled(selectAllCheckBox.isChecked());
                }
            } else if (v.getId() == R.id.bt_downloadManager) {
                Intent intent = new Intent(SonyTrackListForAlbumDownloadActivity.this, SonyDownloadManagerActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.bt_download) {
                // Download only goes ahead when the download folder exists; otherwise a toast is
                // shown and nothing is queued.
                if (!new File(OnlineDownLoadSong.getDownloadPath(SonyTrackListForAlbumDownloadActivity.this)).exists()) {
                    ToastTool.showToast(SonyTrackListForAlbumDownloadActivity.this, NameString.getResoucesString(SonyTrackListForAlbumDownloadActivity.this, R.string.sony_download_folder_missing));
                } else {
                    // The download button is only enabled from the select-all branch (inside the
                    // adapter null check) or from the adapter's own selection callback.
                    trackAdapter.downloadSelected();
                }
            }
        }
    }

    private void initUI() {

        ((SlidingFinishFrameForLToRLayout) findViewById(R.id.slidingFinishFrameLayout)).setOnSlidingFinish(this::exitPage);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        ThemeManager.getInstance().applyProgressBarTheme(loadingBar);
        coverImage = (ImageView) findViewById(R.id.album_icon);
        headerImage = (ImageView) findViewById(R.id.album_head);
        albumName = (TextView) findViewById(R.id.album_name);
        trackCount = (TextView) findViewById(R.id.total_count);
        artistName = (TextView) findViewById(R.id.artist_name);
        backButton = (ImageButton) findViewById(R.id.back);
        selectAllLayout = (LinearLayout) findViewById(R.id.rl_selectAll_layout);
        selectAllCheckBox = (CheckBox) findViewById(R.id.ck_selectAll_checkBox);
        labelContainer = (LinearLayout) findViewById(R.id.android_music_source_pic_layout);
        formatText = (TextView) findViewById(R.id.format_text);
        trackRecyclerView = (IndexableRecyclerView) findViewById(R.id.trackListRecyclerView);
        downloadManagerButton = (TextView) findViewById(R.id.bt_downloadManager);
        downloadButton = (TextView) findViewById(R.id.bt_download);
        ClickListener clickListener = new ClickListener();
        downloadManagerButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        ThemeManager.getInstance().applyButtonTheme(downloadManagerButton, true);
        ThemeManager.getInstance().applyButtonTheme(downloadButton, true);
        ThemeManager.getInstance().setButtonDrawable(selectAllCheckBox, R.drawable.mall_select_all_checkbox);
        // Stays disabled until at least one track is selected.
        downloadButton.setEnabled(false);
        backButton.setOnClickListener(clickListener);
        Util.reservedStatusBar(backButton, this);
        selectAllLayout.setOnClickListener(clickListener);
    }

    private void initImageLoader() {
        // Built here, on the main thread during onCreate, so its posts run on the UI thread.
        mainHandler = new Handler();
        coverOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)

                .showImageOnLoading(R.drawable.blur_cover_placeholder).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).extraForDownloader(new ExtraForHibyDownloader(R.drawable.blur_cover_placeholder))
                .displayer(new BitmapDisplayer() {
                    // Shows a blurred copy of the loaded cover
                    public void display(final Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware target, LoadedFrom loadedFrom) {
                        // Ignores the ImageAware target and writes a blurred copy of the loaded
                        // bitmap into coverImage instead, so the cover is never shown unblurred.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                coverImage.setImageBitmap(BitmapTool.doBlur(bitmap, 20, false));
                            }
                        });
                    }
                }).handler(new Handler()).build();



        // Header image options: default cover while loading and on failure, cached in memory and
        // on disk, shown as is by SimpleBitmapDisplayer.
        iconOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.music_default_cover)
                .showImageOnLoading(R.drawable.music_default_cover)
                .cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).delayBeforeLoading(2).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).extraForDownloader(new ExtraForHibyDownloader(R.drawable.music_default_cover))
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .handler(new Handler()).build();
    }

    /**
     * Returns an empty ImageView at once; Glide fills it later. On load it sizes the view to 13dp
     * high and scales the width to keep the aspect ratio, using integer division. Example: 13dp =
     * 39px and a 60x20 bitmap give a width of 39*60/20 = 117px. The 5dp right margin spaces
     * neighbouring labels.
     */
    private ImageView downLoadIcon(String url) {
        final ImageView icon = new ImageView(this);
        Glide.with(this).load(url).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                int height = Util.dip2px(SonyTrackListForAlbumDownloadActivity.this, 13.0f);
                int width = (height * bitmap.getWidth()) / bitmap.getHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                params.setMargins(0, 0, Util.dip2px(SonyTrackListForAlbumDownloadActivity.this, 5.0f), 0);
                icon.setLayoutParams(params);
                icon.setImageBitmap(bitmap);
            }
        });
        return icon;
    }

    private void registerEventBus() {
        // EventBus throws if an object is registered twice, so registration only happens when it
        // is not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        // Checked first because EventBus complains when unregistering an object that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void updatePlayBar(boolean show) {
        // Null-checked because configuration changes may arrive when the container is not set.
        if (playBarContainer != null) {
            playBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void bindAlbum(SonyPaidMusic sonyAlbum) {

        // The JSON is normalized first so durations are in seconds and the top-level large and
        // normal fields that the bean reads exist.
        album = JSON.parseObject(normalizeAlbumJson(sonyAlbum.getAlbum()), SonyAlbumListBean.class);
        trackList = album.getTrackList();
        // Every track gets the album's format, which is also shown in formatText.
        for (int i = 0; i < trackList.size(); i++) {
            SonyAudioInfoBean m = trackList.get(i);
            m.setFormat(album.getFormat());
            trackList.set(i, m);
        }
        final String imgUrl = album.getLarge();
        final String labList = album.getLabelList();
        albumName.setText(album.getName());
        artistName.setText(album.getArtist());
        // The count shown comes from the paid-track count in the event, not from trackList's size.
        trackCount.setText(sonyAlbum.getPaidTraksCount() + "首歌曲");
        String bitrate = "";
        // The bitrate and its " | " separator are added only when the bitrate is non-empty.
        // Example: format "FLAC" and bitrate "96kHz" show "FLAC | 96kHz"; with no bitrate just
        // "FLAC".
        if (!TextUtils.isEmpty(album.getBitrate4Download())) {
            bitrate = " | " + album.getBitrate4Download();
        }
        formatText.setText(album.getFormat() + bitrate);
        // Old labels are cleared so binding a second album does not stack icons.
        labelContainer.removeAllViews();
        // Label icons are added in list order; an empty or missing label list hides the container.
        List<AlbumLabel> list = AliJsonUtil.getArrayList(labList, AlbumLabel.class);
        if (list != null && list.size() > 0) {
            labelContainer.setVisibility(View.VISIBLE);
            for (int i2 = 0; i2 < list.size(); i2++) {
                ImageView img = downLoadIcon(list.get(i2).getUrl());
                labelContainer.addView(img);
            }
        } else {
            labelContainer.setVisibility(View.GONE);
        }
        // The cover load waits for the first layout so coverImage has its measured size for
        // EXACTLY scaling. The listener removes itself first so the load runs once.
        coverImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                coverImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgUrl, coverImage, coverOptions);
            }
        });
        // The header image needs no layout wait and loads at once with iconOptions.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imgUrl, headerImage, iconOptions);
        // The adapter, listener and layout manager are set up only on the first bind; later binds
        // just replace the data.
        if (trackAdapter == null) {
            trackAdapter = new AlbumTrackDownloadAdapter(this);
            trackAdapter.setOnAudioItemClickListener(new AlbumTrackDownloadAdapter.OnAudioItemClickListener() {
                @Override
                public void onSelectModeChanged(boolean isSelectMode) {
                    selectAllLayout.setVisibility(isSelectMode ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public void onSelectionChanged(List<Integer> selectedList) {
                    // Download is enabled when at least one track is selected. Select-all shows
                    // checked only when every track in trackList is selected.
                    downloadButton.setEnabled(selectedList.size() > 0);
                    selectAllCheckBox.setChecked(selectedList.size() == trackList.size());
                }
            });
            if (layoutManager == null) {
                layoutManager = new LinearLayoutManager(this);
                trackRecyclerView.setLayoutManager(layoutManager);
            }
            trackRecyclerView.setAdapter(trackAdapter);
        }
        trackAdapter.setData(this.trackList);
        trackAdapter.notifyDataSetChanged();
    }

    // Turns "hh:mm:ss" durations into seconds and copies album fields into each track
    private String normalizeAlbumJson(String albumJson) {
        // Empty input or a JSONException gives an empty string.
        if (!TextUtils.isEmpty(albumJson)) {
            try {
                JSONObject albumObject = new JSONObject(albumJson);
                JSONArray tracks = albumObject.getJSONArray("trackList");
                for (int k = 0; k < tracks.length(); k++) {
                    JSONObject trackObject = tracks.getJSONObject(k);
                    // Each duration must have three numeric colon-separated fields. Example:
                    // "01:02:03" becomes 1*3600 + 2*60 + 3 = 3723 seconds.
                    String[] times = trackObject.getString("duration").split(":");
                    int hh = Integer.parseInt(times[0]);
                    int mm = Integer.parseInt(times[1]);
                    int ss = Integer.parseInt(times[2]);
                    trackObject.put("duration", (hh * 3600) + (mm * 60) + ss);
                    // The album name, numeric id and large icon URL are copied into every track so
                    // each track object carries its album details.
                    trackObject.put("album", albumObject.getString("name"));
                    trackObject.put("albumId", albumObject.getInt("id"));
                    String icon = albumObject.getJSONObject("icons").getString("large");
                    trackObject.put("icon", icon);
                    tracks.put(k, trackObject);
                }
                albumObject.put("trackList", tracks);
                // The large and normal icon URLs are copied from the nested icons object to the
                // top level, where bindAlbum reads the large one as the cover URL.
                albumObject.put("large", albumObject.getJSONObject("icons").getString("large"));
                albumObject.put("normal", albumObject.getJSONObject("icons").getString("normal"));
                return albumObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
