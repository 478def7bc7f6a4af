/*
 * Shows one Tidal playlist or album as a header (title, subtitle, description, cover and blurred
 * background) above a paged track list. A sticky EventBus message supplies the PlaylistInfo, and
 * its type picks the album loader or the playlist loader. Each reply page is stored by its offset
 * in a sorted map, the flat track list is rebuilt from every stored page in offset order, and then
 * the header and adapter refresh. Scrolling near the end requests the next page, and row taps
 * check the HiFi subscription before playing through a MediaList built from the tracks. Player
 * callbacks, registered only between onStart and onStop, drive the loading and playing animations
 * on visible rows.
 */
package com.zalvira.music.onlinesource.tidal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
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
import com.zalvira.music.smartplayer.event.CookErrorEvent;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.online.tidal.TidalAudioInfo;
import com.zalvira.music.smartplayer.online.tidal.TidalManager;
import com.zalvira.music.smartplayer.online.tidal.bean.TidalItemsOnPlaylistBean;
import com.zalvira.music.smartplayer.online.tidal.bean.TidalTracksOnAlbumBean;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.smartplayer.utils.ExtraForHibyDownloader;
import com.zalvira.music.tools.AnimationTool;
import com.zalvira.music.tools.BitmapTool;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;
import com.smartinterview.my.R;

import com.zalvira.music.ui.widgets.AppBarStateChangeListener;
import com.zalvira.music.event.EventMessage;
import com.zalvira.music.online.OnlineTrack;
import com.zalvira.music.online.OnlinePage;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.online.TrackOptionHelper;
import com.zalvira.music.online.adapter.OnlineTrackAdapter;
import com.zalvira.music.online.PlaylistInfo;
import com.zalvira.music.event.EditorialEvent;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.playbar.BottomPlayBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The public static one-argument helpers in this class only forward to a private member or field
 * of the given activity; the anonymous listeners and inner classes reach the activity's state
 * through them.
 */
public class TidalPlaylistInfoActivity extends BaseActivity {

    /**
     * The tag is cut to 23 characters, which fits the length limit that older Android log APIs
     * enforce on tags.
     */
    private static final String TAG = "TidalPlaylistInfoActivi";
    private static final Logger logger = Logger.getLogger(TidalPlaylistInfoActivity.class);
    private OnlineTrackAdapter adapter = null;
    private PlaylistInfo playlistInfo;
    private ListView trackListView;
    private ImageView headerShadow;
    private TextView titleView;
    private TextView toolbarTitleView;
    private TextView subtitleView;
    private MoreTextView descriptionView;
    private ImageView coverImage;
    private ImageView backgroundImage;
    private ImageButton backButton;
    private ImageButton searchButton;
    private ImageButton playButton;
    /**
     * Cached list that getMediaList builds from tracks; each successful page reply sets it to null
     * so the next access rebuilds it from the new tracks.
     */
    private MediaList<AudioInfo> mediaList;

    /**
     * PlayerStateListener.onError reads this to stop the animation on the row the user last
     * tapped.
     */
    public static int getLoadingPosition(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        return tidalPlaylistInfoActivity.loadingPosition;
    }

    public static void requestPlaylistPage(TidalPlaylistInfoActivity tidalPlaylistInfoActivity,
                                           boolean loadMore) {
        tidalPlaylistInfoActivity.loadPlaylistPage(loadMore);
    }

    public static void showLoading(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        tidalPlaylistInfoActivity.showProgress();
    }

    public static TextView getToolbarTitleView(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        return tidalPlaylistInfoActivity.toolbarTitleView;
    }

    public static Toolbar getToolbar(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        return tidalPlaylistInfoActivity.toolbar;
    }

    public static ImageButton getBackButton(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        return tidalPlaylistInfoActivity.backButton;
    }

    /**
     * Returns the blurred header background view.
     */
    public static ImageView getBackgroundImageView(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        return tidalPlaylistInfoActivity.backgroundImage;
    }

    /**
     * Goes through getMediaList, so the caller gets a list rebuilt to match the current tracks,
     * not a stale cache.
     */
    public static MediaList getMediaListOf(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        return tidalPlaylistInfoActivity.getMediaList();
    }

    private ProgressBar loadingProgress;
    /**
     * Set true when a page request starts and reset by hideProgress or refreshHeader; the scroll
     * listener reads it so only one page request runs at a time.
     */
    private boolean loading;
    private BottomPlayBar bottomBarHelper;
    public RelativeLayout bottomBarContainer;
    public DisplayImageOptions backgroundOptions;
    public DisplayImageOptions coverOptions;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    /**
     * Registered with SmartPlayer in onStart and removed in onStop, so player callbacks reach this
     * screen only while it is started.
     */
    private PlayerStateListener playerStateListener = new PlayerStateListener(this);
    
    /**
     * Row that checkPlayPosition last marked as playing, or -1 before any match; checkPlayPosition
     * uses it to clear the old row when the track changes.
     */
    private int playingPosition = -1;
    /**
     * Row most recently passed to playSong, or -1 before any tap; the error handlers stop the
     * loading animation on this row.
     */
    private int loadingPosition = -1;
    private Handler loadHandler;
    /**
     * Rows that currently carry a loading animation; cancelLoadPosition stops each of them and
     * then empties the list.
     */
    private List<Integer> loadingPositions = new ArrayList<Integer>();
    private Handler mainHandler;
    
    /**
     * Number of tracks asked for per request; it is sent to TidalManager as a string together with
     * the offset.
     */
    private int pageSize = 50;
    public List<OnlineTrack> tracks = new ArrayList<OnlineTrack>();
    /**
     * A TreeMap keeps pages sorted by offset, so values() yields them in track order; a reply for
     * an offset already stored replaces that page instead of adding its tracks twice.
     */
    public Map<Integer, OnlinePage<OnlineTrack>> pagesByOffset = new TreeMap<Integer, OnlinePage<OnlineTrack>>();
    public int loadOffset = 0;

    /**
     * A load-more request starts at the number of tracks already held, so with 50 tracks loaded
     * the request asks for 50 items at offset 50; a fresh load drops every stored page and starts
     * at offset 0.
     */
    private void loadPlaylistPage(boolean loadMore) {
        this.loading = true;

        if (loadMore) {
            this.loadOffset = tracks.size();
        } else {
            // The old pages are dropped before the request is sent, but tracks keeps its items
            // until a successful reply rebuilds it.
            this.pagesByOffset.clear();
            this.loadOffset = 0;
        }
        TidalManager.getInstance().getItemsOnPlaylist(playlistInfo.getId(), pageSize + "", loadOffset + "", new Callback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // Only a response code of 0 updates the data; any other code skips the refresh but
                // still hides the progress bar below.
                if (apiResponse.getCode() == 0) {
                    TidalItemsOnPlaylistBean itemsOnPlaylistBean = JSON.parseObject(apiResponse.getBody(), TidalItemsOnPlaylistBean.class);
                    // The page is stored under the offset the reply reports, not under loadOffset.
                    pagesByOffset.put(itemsOnPlaylistBean.getOffset(), itemsOnPlaylistBean);
                    // tracks is rebuilt from every stored page: pages at offsets 0 and 50 holding
                    // 50 and 30 items give 80 tracks in that order.
                    tracks.clear();
                    // Dropping the cached list makes getMediaList build a fresh one that matches
                    // the rebuilt tracks.
                    mediaList = null;
                    for (OnlinePage<OnlineTrack> next : pagesByOffset.values()) {
                        for (int i = 0; i < next.getSize(); i++) {
                            tracks.add(next.getItem(i));
                        }
                    }
                    // PlaylistInfo gets its own media list from the same tracks, and its total
                    // count is what the scroll listener compares with tracks.size() to decide
                    // whether more pages remain.
                    TidalPlaylistInfoActivity.this.playlistInfo.setMediaList(TidalPlaylistInfoActivity.this.playlistInfo.createMediaList(tracks));
                    TidalPlaylistInfoActivity.this.playlistInfo.setTotalCount(itemsOnPlaylistBean.getTotalNumberOfItems());
                    updateHeader(TidalPlaylistInfoActivity.this, loadMore);
                }
                // Runs for every response code, so the progress bar is hidden and loading cleared
                // even when the data was not updated.
                hideLoading(TidalPlaylistInfoActivity.this);
            }

            // The stored pages and tracks are left as they were, and hideLoading clears loading so
            // a later idle scroll can send a new request.
            public void onError(Throwable th) {
                ToastTool.showToast(TidalPlaylistInfoActivity.this, th.getMessage());
                hideLoading(TidalPlaylistInfoActivity.this);
            }
        });
    }

    /**
     * Same paging as loadPlaylistPage, but it calls the album-tracks endpoint and parses
     * TidalTracksOnAlbumBean; both bean types are stored in the same pagesByOffset map as
     * OnlinePage<OnlineTrack>.
     */
    private void loadAlbumTracks(boolean loadMore) {
        this.loading = true;

        if (loadMore) {
            this.loadOffset = tracks.size();
        } else {
            this.pagesByOffset.clear();
            this.loadOffset = 0;
        }
        TidalManager.getInstance().getTracksOnAlbum(playlistInfo.getId(), pageSize + "", loadOffset + "", new Callback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                if (apiResponse.getCode() == 0) {
                    TidalTracksOnAlbumBean tidalTracksOnAlbumBean = JSON.parseObject(apiResponse.getBody(), TidalTracksOnAlbumBean.class);
                    // The album page is keyed by its reported offset, and tracks and the media
                    // lists are rebuilt exactly as for playlist pages.
                    pagesByOffset.put(tidalTracksOnAlbumBean.getOffset(), tidalTracksOnAlbumBean);
                    tracks.clear();
                    mediaList = null;
                    for (OnlinePage<OnlineTrack> next : pagesByOffset.values()) {
                        for (int i = 0; i < next.getSize(); i++) {
                            tracks.add(next.getItem(i));
                        }
                    }
                    TidalPlaylistInfoActivity.this.playlistInfo.setMediaList(TidalPlaylistInfoActivity.this.playlistInfo.createMediaList(tracks));
                    TidalPlaylistInfoActivity.this.playlistInfo.setTotalCount(tidalTracksOnAlbumBean.getTotalNumberOfItems());
                    updateHeader(TidalPlaylistInfoActivity.this, loadMore);
                }
                hideLoading(TidalPlaylistInfoActivity.this);
            }

            // Like the playlist loader, a failure here shows the error message and hides the
            // progress bar.
            public void onError(Throwable th) {
                ToastTool.showToast(TidalPlaylistInfoActivity.this, th.getMessage());
                hideLoading(TidalPlaylistInfoActivity.this);
            }
        });
    }

    /**
     * Besides hiding the bar, this is one of the two places that reset loading, which lets the
     * scroll listener request the next page.
     */
    private void hideProgress() {
        this.loadingProgress.setVisibility(View.GONE);
        this.loading = false;
    }

    /**
     * The flag does not change anything here; the activity finishes in every case.
     */
    private void finishActivity(boolean isViewPager) {
        finish();
    }

    /**
     * Only shows the bar; loading itself is set by the loader that the caller starts.
     */
    private void showProgress() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the header from playlistInfo, creates the adapter on the first call and then marks the
     * currently playing row; it runs after each successful page reply.
     */
    private void refreshHeader(boolean loadMore) {
        titleView.setText(playlistInfo.getTitle());
        toolbarTitleView.setText(playlistInfo.getTitle());
        // Album types in either case show the artist name; any other type shows the total count,
        // such as "120 " followed by the track string, and a placeholder description that the
        // check further down replaces or hides.
        if (this.playlistInfo.getType().equals("albums") || this.playlistInfo.getType().equals("ALBUMS")) {
            subtitleView.setText(playlistInfo.getArtistName());
        } else {
            subtitleView.setText(playlistInfo.getTotalCount() + " " + getResources().getString(R.string.str_common_track));
            descriptionView.setText(getString(R.string.tidal_playlist_no_description));
        }

        // The background image is loaded only after layout, because its options use the EXACTLY
        // scale type and need the view's final size; the listener removes itself so it loads once
        // per refresh.
        headerShadow.setVisibility(View.VISIBLE);
        backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TidalPlaylistInfoActivity.getBackgroundImageView(TidalPlaylistInfoActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ImageLoader.getInstance().displayImage(TidalPlaylistInfoActivity.getPlaylistInfo(TidalPlaylistInfoActivity.this).getCoverUrl(), TidalPlaylistInfoActivity.getBackgroundImageView(TidalPlaylistInfoActivity.this), backgroundOptions);
            }
        });

        // The cover loads at once with the fade-in options, which show the default cover on
        // failure or an empty URL.
        ImageLoader.getInstance().displayImage(this.playlistInfo.getCoverUrl(), this.coverImage, this.coverOptions);

        if (!TextUtils.isEmpty(playlistInfo.getDescription())) {
            descriptionView.setText(playlistInfo.getDescription());
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // The adapter is created once and bound to the tracks list itself, so later page replies
        // only need notifyDataSetChanged to show the new rows.
        if (adapter == null) {
            adapter = new OnlineTrackAdapter(this, trackListView);
            adapter.setData(tracks);
            adapter.setOnOptionClickListener(new OnlineTrackAdapter.OnOptionClickListener() {
                
                public void onOptionClick(int pos) {
                    // Playlists with a nonzero size open the option menu with code 9 and the
                    // playlist id, album types open it with code 10, and every other case uses the
                    // overload that takes no code.
                    if (TidalPlaylistInfoActivity.getPlaylistInfo(TidalPlaylistInfoActivity.this).getType().equalsIgnoreCase("playlists") && TidalPlaylistInfoActivity.getPlaylistInfo(TidalPlaylistInfoActivity.this).getSize() != 0) {
                        TrackOptionHelper.showOptions(TidalPlaylistInfoActivity.this, 9, TidalPlaylistInfoActivity.getMediaListOf(TidalPlaylistInfoActivity.this), pos, TidalPlaylistInfoActivity.getPlaylistInfo(TidalPlaylistInfoActivity.this).getId());
                    } else if (TidalPlaylistInfoActivity.getPlaylistInfo(TidalPlaylistInfoActivity.this).getType().equals("albums") || TidalPlaylistInfoActivity.getPlaylistInfo(TidalPlaylistInfoActivity.this).getType().equals("ALBUMS")) {
                        TrackOptionHelper.showOptions(TidalPlaylistInfoActivity.this, 10, TidalPlaylistInfoActivity.getMediaListOf(TidalPlaylistInfoActivity.this), pos);
                    } else {
                        TrackOptionHelper.showOptions(TidalPlaylistInfoActivity.this, TidalPlaylistInfoActivity.getMediaListOf(TidalPlaylistInfoActivity.this), pos);
                    }
                }
                
            });
            this.trackListView.setAdapter(adapter);
        }
        // The selected id and the playing row are set before notifyDataSetChanged, so the redrawn
        // rows show both marks.
        adapter.setCurrentId(playlistInfo.getSelectedId());
        checkPlayPosition();
        adapter.notifyDataSetChanged();
        this.loading = false;
    }

    public static PlaylistInfo getPlaylistInfo(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        return tidalPlaylistInfoActivity.playlistInfo;
    }

    public static void playTrackAt(TidalPlaylistInfoActivity tidalPlaylistInfoActivity, int pos) {
        tidalPlaylistInfoActivity.playSong(pos);;
    }

    public static Handler getMainHandler(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        return tidalPlaylistInfoActivity.mainHandler;
    }

    public static OnlineTrackAdapter getAdapter(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        return tidalPlaylistInfoActivity.adapter;
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static List getLoadingPositions(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        return tidalPlaylistInfoActivity.loadingPositions;
    }

    /**
     * The row is marked as loading before the bounds check, so a position past the end of tracks,
     * or a null track, returns with the loading mark already posted; with 80 tracks a tap on
     * position 80 plays nothing.
     */
    private void playSong(int pos) {
        setLoadPosition(pos);
        if (getMediaList() != null) {
            if (pos >= tracks.size() || tracks.get(pos) == null) {
                return;
            }
            // The item is taken from the media list, so the same position in tracks and in the
            // media list must refer to the same song.
            getMediaList().get(pos).play();
        }
        setPlayOrPausePlayAnimation(false);
    }

    // mode: 1 = playing animation, 2 = loading animation, 3 = clear animation
    private void setListViewAnimation(int mode, int position) {
        // Only visible rows have a child view, so the position is turned into a child index
        // relative to the first visible row: with first = 10 and position = 12 the title comes
        // from getChildAt(2). Rows outside the visible range return without any change.
        int first = this.trackListView.getFirstVisiblePosition();
        int last = this.trackListView.getLastVisiblePosition();
        TextView textView = null;
        if (position >= first && position <= last) {
            textView = ((OnlineTrackAdapter.ViewHolder) this.trackListView.getChildAt(position - first).getTag()).title;
        }
        if (textView == null) {
            return;
        }
        // Mode 2 records the loading row in the adapter and starts the loading animation, mode 3
        // removes the title's compound drawables, and mode 1 starts the playing animation only
        // when the adapter has a playing row.
        if (mode != animationPlay) {
            if (mode == animationLoad) {
                this.adapter.setLoadingPosition(position);
                AnimationTool.setLoadPlayAnimation(this, textView);
            } else if (mode == animationStop) {
                textView.setCompoundDrawables(null, null, null, null);
            }
        } else if (this.adapter.playingPosition == -1) {
            // do nothing
        } else {
            AnimationTool.setCurPlayAnimation(this, textView);
        }
    }

    /**
     * The load animation goes out as a handler message, so it runs on a later pass of the loop;
     * cancelLoadPosition then stops the earlier loading rows at once, so afterwards the list holds
     * only the new position and a repeated tap on the same row restarts its animation.
     */
    private void setLoadPosition(int position) {
        this.loadingPosition = position;
        initHandler();
        this.loadHandler.sendMessage(this.loadHandler.obtainMessage(animationLoad, position, 0));
        cancelLoadPosition();
        this.loadingPositions.add(Integer.valueOf(position));
    }

    private void setPlayOrPausePlayAnimation(boolean fromPlayer) {
        // With fromPlayer the row comes from the player's current list position; otherwise it is
        // the row this screen last marked as playing.
        setListViewAnimation(animationPlay, fromPlayer ? SmartPlayer.getInstance().getCurrentPlayingList().getPosition() : this.playingPosition);
    }

    /**
     * After a 500 ms delay this clears the adapter's loading mark, stops the animation on every
     * recorded loading row and empties the list.
     */
    private void stopAllLoadPosition() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TidalPlaylistInfoActivity.getAdapter(TidalPlaylistInfoActivity.this) != null) {
                    TidalPlaylistInfoActivity.getAdapter(TidalPlaylistInfoActivity.this).setLoadingPosition(-1);
                }
                for (int i = 0; i < TidalPlaylistInfoActivity.getLoadingPositions(TidalPlaylistInfoActivity.this).size(); i++) {
                    setListViewAnimation(animationStop, ((Integer) TidalPlaylistInfoActivity.getLoadingPositions(TidalPlaylistInfoActivity.this).get(i)).intValue());
                }
                TidalPlaylistInfoActivity.getLoadingPositions(TidalPlaylistInfoActivity.this).clear();
            }
        }, 500);
    }

    public static void applyListViewAnimation(TidalPlaylistInfoActivity tidalPlaylistInfoActivity, int mode, int position) {
        tidalPlaylistInfoActivity.setListViewAnimation(mode, position);
    }

    /**
     * Mode codes shared by setListViewAnimation and by the message what values that loadHandler
     * handles.
     */
    private final int animationPlay = 1;
    private final int animationLoad = 2;
    private final int animationStop = 3;

    public static void updateHeader(TidalPlaylistInfoActivity tidalPlaylistInfoActivity, boolean loadMore) {
        tidalPlaylistInfoActivity.refreshHeader(loadMore);
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public static void hideLoading(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        tidalPlaylistInfoActivity.hideProgress();
    }

    public static void setPlayOrPauseAnimation(TidalPlaylistInfoActivity tidalPlaylistInfoActivity, boolean fromPlayer) {
        tidalPlaylistInfoActivity.setPlayOrPausePlayAnimation(fromPlayer);

    }

    public static void clearLoadPositions(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        tidalPlaylistInfoActivity.cancelLoadPosition();
    }

    public static void checkCurrentPosition(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        tidalPlaylistInfoActivity.checkPlayPosition();
    }

    public static boolean isLoading(TidalPlaylistInfoActivity tidalPlaylistInfoActivity) {
        return tidalPlaylistInfoActivity.loading;
    }

    public static void requestAlbumPage(TidalPlaylistInfoActivity tidalPlaylistInfoActivity, boolean loadMore) {
        tidalPlaylistInfoActivity.loadAlbumTracks(loadMore);
    }

    /**
     * Stops the animation on every recorded loading row, then forgets them, so each row is stopped
     * only once.
     */
    private void cancelLoadPosition() {
        for (int i = 0; i < this.loadingPositions.size(); i++) {
            setListViewAnimation(animationStop, this.loadingPositions.get(i).intValue());
        }
        this.loadingPositions.clear();
    }

    /**
     * Finds the player's current audio in this screen's media list, marks that index as both
     * loading and playing, and returns early when nothing is playing or there is no list. Example:
     * previous row 3 and current row 4 clears row 3 and leaves playingPosition at 4.
     */
    private void checkPlayPosition() {
        AudioInfo currentPlayingAudio = PlayerManager.getInstance().currentPlayer().currentPlayingAudio();

        if (currentPlayingAudio == null) {
            return;
        }
        if (getMediaList() == null)  {
            return;
        }
        int currentPosition = getMediaList().indexOf(currentPlayingAudio);
        this.adapter.setLoadingPosition(currentPosition);
        this.adapter.setPlayingPosition(currentPosition);
        // The playing animation here uses the player's list position (fromPlayer = true), not the
        // index found above.
        setPlayOrPausePlayAnimation(true);
        int previousPosition = this.playingPosition;
        // The old row is cleared only when one was set and it differs from the new one, so a
        // repeated call for the same track keeps its animation.
        if (!(previousPosition == -1 || previousPosition == currentPosition)) {
            setListViewAnimation(animationStop, previousPosition);
        }
        this.playingPosition = currentPosition;
    }

    private MediaList<AudioInfo> getMediaList() {
        // The list is rebuilt when a reply has replaced the tracks or its length differs from
        // theirs.
        if (tracks != null && (mediaList == null || mediaList.size() != tracks.size())) {

            mediaList = TidalManager.getInstance().createMediaList(tracks);
        }
        return mediaList;
    }

    /**
     * The bottom play bar is added to its host, and the host is hidden when Util.checkIsLanShow
     * returns true.
     */
    private void initBottomBar() {
        this.bottomBarContainer = (RelativeLayout) findViewById(R.id.bottom_bar_host);
        this.bottomBarHelper = new BottomPlayBar(this);
        this.bottomBarContainer.addView(this.bottomBarHelper.getView());
        if (Util.checkIsLanShow(this)) {
            this.bottomBarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Created lazily on the first play; a Handler built without a Looper binds to the creating
     * thread, and playSong runs on the UI thread.
     */
    private void initHandler() {
        if (this.loadHandler == null) {
            this.loadHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == animationLoad) {
                        setListViewAnimation(animationLoad, message.arg1);
                    }
                    super.handleMessage(message);
                }
            };
        }
    }

    /**
     * mainHandler must exist before any background image arrives, because the custom displayer
     * below posts to it.
     */
    private void initImageLoader() {
        this.mainHandler = new Handler();
        this.backgroundOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.music_default_cover)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .extraForDownloader(new ExtraForHibyDownloader(R.drawable.music_default_cover))
                .displayer(new BitmapDisplayer() {

                    // The loaded bitmap is blurred with radius 20 by BitmapTool and set on the
                    // header background from the main handler.
                    public void display(final Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        getMainHandler(TidalPlaylistInfoActivity.this).post(new Runnable() {
                            @Override
                            public void run() {
                                getBackgroundImageView(TidalPlaylistInfoActivity.this).setImageBitmap(BitmapTool.doBlur(bitmap, 20, false));
                            }
                        });

                    }
                })
                .handler(new Handler())
                .build();

        // Cover images fall back to the themed default cover on failure or an empty URL and fade
        // in over 300 ms.
        this.coverOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(ThemeManager.getInstance().getDrawable(R.drawable.music_default_cover))
                .showImageForEmptyUri(ThemeManager.getInstance().getDrawable(R.drawable.music_default_cover))
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(2)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(300))
                .handler(new Handler())
                .build();
    }

    private void initUI() {
        ((SlidingFinishFrameForLToRLayout) findViewById(R.id.sliding_finish_frame_for_l_to_r_layout))
                .setOnSlidingFinish(this::closeActivity);

        toolbarTitleView = findViewById(R.id.toolbar_title);
        appBarLayout = findViewById(R.id.app_bar_layout);
        loadingProgress = findViewById(R.id.loading_progress);
        ThemeManager.getInstance().applyProgressBarTheme(this.loadingProgress);
        toolbar = findViewById(R.id.toolbar);
        backgroundImage = findViewById(R.id.header_background);
        coverImage = findViewById(R.id.playlist_cover);
        titleView = findViewById(R.id.playlist_title);
        subtitleView = findViewById(R.id.playlist_subtitle);
        backButton = findViewById(R.id.back_button);
        searchButton = findViewById(R.id.search_button);
        playButton = findViewById(R.id.play_button);

        trackListView = findViewById(R.id.track_list);
        // Row taps go through TrackClickListener, which checks the subscription before playing.
        trackListView.setOnItemClickListener(new TrackClickListener());

        descriptionView = findViewById(R.id.playlist_description);
        headerShadow = findViewById(R.id.header_shadow);
        HeaderClickListener listener = new HeaderClickListener();
        backButton.setOnClickListener(listener);
        searchButton.setOnClickListener(listener);
        playButton.setOnClickListener(listener);
        setStatusBarHeight(findViewById(R.id.toolbar));
        trackListView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling stops with the last visible row within three
                // of the end, no request running and fewer tracks loaded than the total. Example:
                // 50 rows and last visible 47 meets 47 >= 47. Album types in either case use the
                // album loader, and every other type uses the playlist loader.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= view.getCount() - 3
                            && !isLoading(TidalPlaylistInfoActivity.this)
                            && playlistInfo.getTotalCount() > tracks.size()) {
                        if (playlistInfo.getType().equals("ALBUMS")) {
                            requestAlbumPage(TidalPlaylistInfoActivity.this, true);
                        } else if (playlistInfo.getType().equals("albums")) {
                            requestAlbumPage(TidalPlaylistInfoActivity.this, true);
                        } else {
                            requestPlaylistPage(TidalPlaylistInfoActivity.this, true);
                        }
                    }

                    // The progress bar appears only when a request has just set loading.
                    if (isLoading(TidalPlaylistInfoActivity.this)) {
                        showLoading(TidalPlaylistInfoActivity.this);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

                // Collapsed shows the toolbar title and themed toolbar. Expanded and idle both
                // hide the title and make the toolbar transparent.
                if (state == State.COLLAPSED) {

                    getToolbarTitleView(TidalPlaylistInfoActivity.this).setVisibility(View.VISIBLE);

                    ThemeManager.getInstance().setViewBackground(getToolbar(TidalPlaylistInfoActivity.this), R.color.toolbar_themed_bg);
                    ThemeManager.getInstance().setTextColor(getToolbarTitleView(TidalPlaylistInfoActivity.this), R.color.toolbar_themed_title);
                    ThemeManager.getInstance().applyImageButtonTheme(getBackButton(TidalPlaylistInfoActivity.this), R.drawable.icon_back_white);
                    darkStatus = true;
                } else if (state == State.EXPANDED) {
                    getToolbarTitleView(TidalPlaylistInfoActivity.this).setVisibility(View.INVISIBLE);
                    getToolbar(TidalPlaylistInfoActivity.this).setBackgroundColor(Color.TRANSPARENT);
                    getBackButton(TidalPlaylistInfoActivity.this).setImageResource(R.drawable.m3_btn_back);
                    darkStatus = false;
                } else if (state == State.IDLE) {
                    getToolbarTitleView(TidalPlaylistInfoActivity.this).setVisibility(View.INVISIBLE);
                    getToolbar(TidalPlaylistInfoActivity.this).setBackgroundColor(Color.TRANSPARENT);
                    getBackButton(TidalPlaylistInfoActivity.this).setImageResource(R.drawable.m3_btn_back);
                    darkStatus = false;
                }
                updateStatusBar(false);
            }
        });
    }

    /**
     * Landscape hides both the bottom bar host and its view, and portrait shows them;
     * TrackOptionHelper receives the new configuration as well.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (!(this.bottomBarContainer == null || this.bottomBarHelper == null)) {
            this.bottomBarContainer.setVisibility(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
            this.bottomBarHelper.getView().setVisibility(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
        }
        TrackOptionHelper.onConfigurationChanged(configuration, this);
    }

    /**
     * darkStatus is set before super.onCreate. EventBus registers last because sticky events are
     * delivered during registration, and their handlers use the views and image options set up
     * just before.
     */
    @Override
    public void onCreate(Bundle bundle) {
        darkStatus = false;
        super.onCreate(bundle);
        setContentView(R.layout.activity_tidal_playlist_info);
        initUI();
        initBottomBar();
        initImageLoader();
        NetStatus.networkStatusOK(this);
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        if (this.bottomBarHelper != null) {
            this.bottomBarHelper.release();
        }
        unregisterEventBus();
        super.onDestroy();
    }

    /**
     * Each callback switches to the UI thread through the stored activity and does nothing until
     * the adapter exists, that is, until the first page has loaded.
     */
    public class PlayerStateListener extends SmartPlayer.SimplePlayerStateListener {
        private Context context;

        public PlayerStateListener(Context context) {
            this.context = context;
        }

        /**
         * When a track starts, the loading rows are cleared and the current track's row is marked
         * as playing.
         */
        @Override
        public void onAudioStarted(String path) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TidalPlaylistInfoActivity.getAdapter(TidalPlaylistInfoActivity.this) != null) {
                        TidalPlaylistInfoActivity.clearLoadPositions(TidalPlaylistInfoActivity.this);
                        TidalPlaylistInfoActivity.checkCurrentPosition(TidalPlaylistInfoActivity.this);
                    }
                }
            });

        }

        @Override
        public void onError(int errorCode) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TidalPlaylistInfoActivity.getAdapter(TidalPlaylistInfoActivity.this) != null) {
                        setListViewAnimation(animationStop, TidalPlaylistInfoActivity.getLoadingPosition(TidalPlaylistInfoActivity.this));
                    }
                }
            });
            super.onError(errorCode);

        }

        /**
         * New metadata, pause and stop all redraw the playing animation at the last known playing
         * row.
         */
        public void onMetaAvailable(AudioItem audioItem) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TidalPlaylistInfoActivity.getAdapter(TidalPlaylistInfoActivity.this) != null) {
                        TidalPlaylistInfoActivity.setPlayOrPauseAnimation(TidalPlaylistInfoActivity.this, false);
                    }
                }
            });
        }

        @Override
        public void onPause() {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TidalPlaylistInfoActivity.getAdapter(TidalPlaylistInfoActivity.this) != null) {
                        TidalPlaylistInfoActivity.setPlayOrPauseAnimation(TidalPlaylistInfoActivity.this, false);
                    }
                }
            });
        }

        @Override
        public void onResume() {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TidalPlaylistInfoActivity.getAdapter(TidalPlaylistInfoActivity.this) != null) {
                        TidalPlaylistInfoActivity.checkCurrentPosition(TidalPlaylistInfoActivity.this);
                    }
                }
            });
        }

        @Override
        public void onStop() {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TidalPlaylistInfoActivity.getAdapter(TidalPlaylistInfoActivity.this) != null) {
                        TidalPlaylistInfoActivity.setPlayOrPauseAnimation(TidalPlaylistInfoActivity.this, false);
                    }
                }
            });
        }
    }

    /**
     * The recorded loading rows are forgotten without stopping their animations.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.loadingPositions.clear();
    }

    @Override
    public void onStart() {
        if (this.adapter != null) {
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
            SmartPlayer.getInstance().removeOnPlayerStateListener(this.playerStateListener);
        }
    }

    /**
     * Only an EDITORIAL category reloads the playlist from its first page; the sticky event is
     * removed so it is not delivered again on a later registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EditorialEvent editorialEvent) {
        if (editorialEvent.getCategory().equals("EDITORIAL")) {
            showProgress();
            loadPlaylistPage(false);
            EventBus.getDefault().removeStickyEvent(editorialEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CookErrorEvent cookErrorEvent) {
        AudioInfo audioInfo = cookErrorEvent.getAudioInfo();
        if (audioInfo == null) {
            return;
        }
        if (audioInfo instanceof TidalAudioInfo && this.loadingPosition >= 0 && audioInfo.equals(getMediaList().get(this.loadingPosition))) {
            this.adapter.setLoadingPosition(-1);
            setListViewAnimation(animationStop, this.loadingPosition);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
        // Only type 39 is handled, and its data is read as a PlaylistInfo.
        if (eventMessage.getType() != 39) {
            return;
        }
        // playlistInfo must be set before any loader runs, because both loaders read its id.
        this.playlistInfo = (PlaylistInfo) eventMessage.getData();
        showProgress();
        // Album types in either case load album tracks, and every other type loads playlist items,
        // each from offset 0.
        if (this.playlistInfo.getType().equals("ALBUMS")) {
            loadAlbumTracks(false);
        } else if (this.playlistInfo.getType().equals("albums")) {
            loadAlbumTracks(false);
        } else {
            loadPlaylistPage(false);
        }
        // Removing the sticky event keeps a later registration from loading this page again.
        EventBus.getDefault().removeStickyEvent(eventMessage);
    }

    public void closeActivity(boolean isViewPager) {
        finishActivity(isViewPager);
    }

    /**
     * The HiFi subscription is checked before each tap is handled; without it a toast is shown and
     * nothing plays.
     */
    public class TrackClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                final int position, long id) {
            TidalManager.getInstance().isSubscriptionHiFi(new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean isSubscription) {
                    if (!isSubscription) {
                        ToastTool.showToast(TidalPlaylistInfoActivity.this, getString(2131822101));
                        return;
                    }
                    // A different row, or the same row while the player is not playing, starts
                    // playback; tapping the row that is already playing opens the player screen.
                    if (TidalPlaylistInfoActivity.getAdapter(TidalPlaylistInfoActivity.this).playingPosition != position || !PlayerManager.getInstance().isPlaying()) {
                        playTrackAt(TidalPlaylistInfoActivity.this, position);
                    } else {
                        startAudioPlayActivity();
                    }
                }

                // A failed subscription check shows the same toast as a missing subscription.
                public void onError(Throwable th) {
                    Log.e(TAG, "onError: " + th.getMessage());
                    ToastTool.showToast(TidalPlaylistInfoActivity.this, getString(2131822101));
                }
            });
        }
    }

    /**
     * Back finishes the activity, search opens search history with search type 2 and finishes this
     * screen, and play starts the first track after the same subscription check that row taps use.
     */
    public class HeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.back_button) {
                finish();
            } else if (view.getId() == R.id.search_button) {
                Intent intent = new Intent(TidalPlaylistInfoActivity.this, SearchHistoryActivity.class);
                intent.putExtra("extra_search_type", 2);
                startActivity(intent);
                finish();
            } else if (view.getId() == R.id.play_button) {
                TidalManager.getInstance().isSubscriptionHiFi(new Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isSubscription) {
                        if (!isSubscription) {
                            ToastTool.showToast(TidalPlaylistInfoActivity.this, getString(2131822101));
                            return;
                        }
                        playTrackAt(TidalPlaylistInfoActivity.this, 0);;
                    }

                    public void onError(Throwable th) {
                        ToastTool.showToast(TidalPlaylistInfoActivity.this, getString(2131822101));
                    }
                });
            }
        }
    }
}
