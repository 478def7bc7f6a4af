/*
 * Lists one artist's downloaded tracks, plays the row a user taps, and keeps the playing row's
 * name animated. The sticky EventMessage carrying the track list is delivered when the activity
 * registers on the bus. It is kept in tracks, copied into the adapter, and turned on demand into a
 * media list by getMediaList, which playback and the options menu index by row position. Player
 * callbacks, received only between onStart and onStop, run on the UI thread and call
 * checkPlayPosition. That method matches the current audio to a media-list index and moves the
 * animation between visible rows. The adapter redraws rows that scroll into view from its
 * playingIndex and playingAudio.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvira.music.Activity.BaseActivity;
import com.zalvira.music.R;
import com.zalvira.music.online.TrackOptionHelper;
import com.zalvira.music.event.EventMessage;
import com.zalvira.music.online.sony.event.SonyAlbumEvent;
import com.zalvira.music.playbar.BottomPlayBar;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.online.SimpleOnlinePlaylist;
import com.zalvira.music.smartplayer.online.sony.SonyDownManager;
import com.zalvira.music.smartplayer.online.sony.SonyLocalAudioInfo;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.smartplayer.utils.Util;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.tools.AnimationTool;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the downloaded tracks of one artist, which arrive through a sticky EventMessage. Tapping a
 * row plays it, and the playing row's name carries the play animation. Tapping a row's cover opens
 * its album with the album's downloaded tracks.
 */
public class SonyTrackListForDownloadedArtistActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = "TrackListForDownload";
    private Context context;
    private ListView trackListView;
    private TrackAdapter trackAdapter;
    private TextView artistNameView;
    private BottomPlayBar bottomPlayerView;
    private ProgressBar progressBar;
    private ImageButton backButton;
    /**
     * Last album loaded by openAlbum, holding only tracks that have a downloaded path.
     */
    private SonyAlbumListBean album;
    private String downloadedArtistName = "";
    private MediaList<SonyLocalAudioInfo> mediaList;
    private ItemClickListener itemClickListener;
    private PlayerStateListener playerStateListener = new PlayerStateListener(this);
    /**
     * Row last recorded as playing by checkPlayPosition; -1 until one is found.
     */
    private int playingPosition = -1;
    private final int playAnimationType = 1;
    private final int loadAnimationType = 2;
    private final int stopAnimationType = 3;

    /**
     * Rows marked as loading after a tap; setLoadPosition clears it before adding, so it holds at
     * most one entry.
     */
    private List<Integer> loadingPositions = new ArrayList<>();
    /**
     * The list from the last SUCCESS message, shared with the event and shortened in place by
     * REMOVE messages; the adapter holds its own copy.
     */
    private List<SonyAudioInfoBean> tracks;

    private static final Logger logger = Logger.getLogger(SonyTrackListForDownloadedArtistActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sony_download_track_list);
        context = this;
        initView();
        initListener();
        initBottom();
        NetStatus.networkStatusOK(this);
        // Registration comes last because the sticky message can be delivered during this call,
        // and onRequestSuccess then needs the adapter and views that initView created.
        registerEventBus();
        setStatusBarHeight(findViewById(R.id.statusBar));
    }

    @Override
    public void onDestroy() {
        if (bottomPlayerView != null) {
            bottomPlayerView.release();
        }
        // Stops bus delivery to the destroyed activity; the isRegistered check makes a second call
        // harmless.
        unregisterEventBus();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventMessage message) {
        if (message.getType() == EventMessage.SUCCESS) {
            this.tracks = (List<SonyAudioInfoBean>) message.getData();
            // Clearing the media list makes getMediaList rebuild it even when the new list has the
            // same length as the old one.
            mediaList = null;
            onRequestSuccess(tracks);
        } else if (message.getType() == EventMessage.REMOVE) {
            // Removes only the first track whose id equals the removed item's id, then re-renders;
            // with no match the list is shown unchanged. After a removal the media list size
            // differs from tracks, so it is rebuilt on next use.
            SonyLocalAudioInfo sonyLocalAudioInfo = (SonyLocalAudioInfo) message.getData();
            for (int i = 0; i < tracks.size(); i++) {
                SonyAudioInfoBean track = tracks.get(i);
                if (track.getId().equals(sonyLocalAudioInfo.id)) {
                    tracks.remove(i);
                    break;
                }
            }
            onRequestSuccess(tracks);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (trackAdapter != null) {
            // The player listener is detached while stopped, so the playing track may have
            // changed; this re-syncs the highlighted row before the list redraws.
            checkPlayPosition();
            trackAdapter.notifyDataSetChanged();
        }
        // Added here and removed in onStop, so player callbacks reach this screen only while it is
        // started.
        SmartPlayer.getInstance().addOnPlayerStateListener(playerStateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerStateListener != null) {
            SmartPlayer.getInstance().removeOnPlayerStateListener(playerStateListener);
        }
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

    /**
     * Copies the list into the adapter, shows the list and hides the progress bar; the artist
     * title comes from the first track.
     */
    private void onRequestSuccess(List<SonyAudioInfoBean> beanList) {
        trackAdapter.replaceData(beanList);
        // the list is empty once its last track has been removed
        if (!beanList.isEmpty()) {
            artistNameView.setText(beanList.get(0).getArtist());
        }
        trackListView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void initView() {
        setContentView(R.layout.activity_sony_download_track_list);
        SlidingFinishFrameForLToRLayout root = findViewById(R.id.root);
        // Sliding the root away finishes the activity the same way the back button does.
        root.setOnSlidingFinish(isViewPager -> finishActivity(isViewPager));
        trackListView = (ListView)findViewById(R.id.sony_track_list);
        progressBar = (ProgressBar)findViewById(R.id.sony_track_request_status_bar);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);
        artistNameView = (TextView)findViewById(R.id.sony_artist_name);
        backButton = (ImageButton)findViewById(R.id.close_Button);
        trackAdapter = new TrackAdapter();
        trackListView.setAdapter(trackAdapter);
    }

    private void initListener() {
        itemClickListener = new ItemClickListener();
        trackListView.setOnItemClickListener(itemClickListener);
        backButton.setOnClickListener(this);
    }

    private void initBottom() {
        RelativeLayout bottomLayout = (RelativeLayout)findViewById(R.id.linearlayout_bottom);
        bottomPlayerView = new BottomPlayBar(this);
        bottomLayout.addView(bottomPlayerView.getView());
        // When either check holds, the bar is still built but its container is hidden.
        if (Util.checkAppIsProductTV() || com.zalvira.music.tools.Util.checkIsLanShow(this)) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The tapped row position is used directly as the media-list index. After playback starts, the
     * play animation is reapplied to the previously recorded row and the tapped row is marked
     * loading. The tapped row becomes playingPosition only when onAudioStarted runs
     * checkPlayPosition.
     */
    private void playSong(int position) {
        if (getMediaList() != null) {
            ((SonyLocalAudioInfo) getMediaList().get(position)).play();
            Log.e(tag, "playSong: "+ getMediaList().size() );
        }
        setPlayOrPausePlayAnimation(false);
        setLoadPosition(position);
    }

    /**
     * When true, the row is the adapter's playing index in this list; when false, it is the last
     * position this screen recorded.
     */
    private void setPlayOrPausePlayAnimation(boolean isPlaying) {
        int currentPos;
        if (isPlaying) {
            currentPos = trackAdapter.playingIndex;
        } else {
            // With playingPosition -1 no visible row matches, so setListViewAnimation does
            // nothing.
            currentPos = playingPosition;
        }
        setListViewAnimation(playAnimationType, currentPos);
    }

    /**
     * Example: the row was 2 and the player now reports the item at index 5, so row 5 gets the
     * play animation, row 2 is cleared and playingPosition becomes 5. If the audio is not in this
     * list, indexOf gives -1, the play case is skipped, and the old row is still cleared.
     */
    private void checkPlayPosition() {
        AudioInfo playingAudio = PlayerManager.getInstance().currentPlayer().currentPlayingAudio();
        if (playingAudio != null && getMediaList() != null) {
            int newPlayPosition = getMediaList().indexOf(playingAudio);
            trackAdapter.setPlayingIndex(newPlayPosition);
            setPlayOrPausePlayAnimation(true);
            if (playingPosition != -1 && playingPosition != newPlayPosition) {
                setListViewAnimation(stopAnimationType, playingPosition);
            }
            playingPosition = newPlayPosition;
        }
    }

    private void setLoadPosition(int position) {
        // Clearing first keeps at most one loading row.
        cancelLoadPosition();
        loadingPositions.add(position);
        setListViewAnimation(loadAnimationType, position);
    }

    private void cancelLoadPosition() {
        for (int i = 0; i < loadingPositions.size(); i++) {
            setListViewAnimation(stopAnimationType, loadingPositions.get(i));
        }
        loadingPositions.clear();
    }

    private void stopAllLoadPosition() {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < loadingPositions.size(); i++) {
                    setListViewAnimation(stopAnimationType, loadingPositions.get(i));
                }
                loadingPositions.clear();
            }
        },500);
    }

    private void setListViewAnimation(int type, int position) {
        // Only rows on screen have child views. Example: with rows 3 to 9 visible, position 5 is
        // child 2, while position 12 is skipped and later drawn by getView from the adapter state.
        int first = trackListView.getFirstVisiblePosition();
        int end = trackListView.getLastVisiblePosition();
        TextView textView = null;
        if (position >= first && position <= end) {
            View childView = trackListView.getChildAt(position - first);
            // The holder is the one getView stored as the row's tag.
            SonyTrackListForDownloadedArtistActivity.TrackAdapter.ViewHolder holder = (SonyTrackListForDownloadedArtistActivity.TrackAdapter.ViewHolder)childView.getTag();
            textView = holder.nameView;
        }
        if (textView == null) {
            return;
        }
        switch (type) {
            case playAnimationType:
                // Skipped while nothing from this list is playing.
                if (trackAdapter.playingIndex == -1) {
                    return;
                }
                AnimationTool.setCurPlayAnimation(this,textView);
                break;
            case loadAnimationType:
                break;
            case stopAnimationType:
                // Stopping clears every compound drawable on the track name.
                textView.setCompoundDrawables(null,null,null,null);
                break;
        }
    }


    /** Opens the track's album on the downloaded-album screen, keeping only the album's downloaded tracks. */
    private void openAlbum(SonyAudioInfoBean track) {
        // Requests the full track list of the track's album by its id.
        SonyManager.getInstance().requestTrackList("album", String.valueOf(track.getAlbumId()), new SonyManager.RequestTrackListListener() {
            @Override
            public void onLoad() {
            }

            @Override
            public void onSuccess(SimpleOnlinePlaylist playlist) {
                album = (SonyAlbumListBean) playlist;
                // Drops each album track that has no downloaded path.
                album.getTrackList().removeIf(albumTrack -> SonyDownManager.getInstance().getDownloadedPath(albumTrack.getId()) == null);
                // A sticky post stays on the bus for subscribers that register later, so it is
                // posted before the next screen is started.
                EventBus.getDefault().postSticky(new SonyAlbumEvent(SonyAlbumEvent.TYPE_ALBUM_LOADED, album));
                startActivity(new Intent(SonyTrackListForDownloadedArtistActivity.this, SonyTrackListForDownloadedAlbumActivity.class));
            }

            @Override
            public void onFail(Throwable throwable) {
            }
        });
    }

    private void downLoadImage(String url, ImageView view) {
        Glide.with(this).load(url).placeholder(R.drawable.album_default).into(view);
    }

    /**
     * The flag is ignored; both slide and back button just finish.
     */
    private void finishActivity(boolean isViewPager) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_Button) {
            finishActivity(false);
        }
    }

    /**
     * Keeps its own track list plus the playing state used when rows are drawn or recycled.
     */
    public class TrackAdapter extends BaseAdapter implements View.OnClickListener {

        private List<SonyAudioInfoBean> tracks = new ArrayList<>();
        private SonyLocalAudioInfo playingAudio;
        public int playingIndex = -1;
        @Override
        public int getCount() {
            if (tracks == null) {
                return  0;
            }else {
                return tracks.size();
            }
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
            ViewHolder holder;
            if (convertView == null) {
                // A new row's views are cached in a holder stored as the row's tag, which recycled
                // rows and setListViewAnimation read back.
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.item_sony_download_track,null);
                holder = new ViewHolder();
                holder.iconView = (ImageView)convertView.findViewById(R.id.sony_track_icon);
                holder.nameView = (TextView)convertView.findViewById(R.id.sony_track_name);
                holder.artistView = (TextView)convertView.findViewById(R.id.sony_track_artist_name);
                holder.qualityBadge = (ImageView)convertView.findViewById(R.id.sony_track_badge);
                holder.moreButton = (ImageView)convertView.findViewById(R.id.more_Button);
                holder.container = (LinearLayout)convertView.findViewById(R.id.container);
                // The listener is attached once per inflated row; the row it acts on comes from
                // the tag refreshed on each bind.
                holder.moreButton.setOnClickListener(this);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            SonyAudioInfoBean track = tracks.get(position);
            downLoadImage(track.getIcon(),holder.iconView);
            // Reset on every bind so a recycled row opens the album of the track it now shows.
            holder.iconView.setOnClickListener(v -> openAlbum(track));
            holder.moreButton.setTag(position);
            holder.nameView.setText(track.getName());
            holder.artistView.setText(track.getArtist());
            if (track.getFormat().equals("MQA")) {
                holder.qualityBadge.setVisibility(View.VISIBLE);
            }else {
                holder.qualityBadge.setVisibility(View.GONE);
            }
            // A row is animated when it is the playing index or its id matches the playing audio.
            // The check below then clears any row whose id does not match, so only an id match
            // keeps the animation. Example: playingIndex 4 with playingAudio null animates row 4
            // and then clears it.
            if (playingIndex != position) {
                if (playingAudio != null && playingAudio.id.equals(track.getId())) {
                    AnimationTool.setCurPlayAnimation(SonyTrackListForDownloadedArtistActivity.this,holder.nameView);
                }
            }else {
                AnimationTool.setCurPlayAnimation(SonyTrackListForDownloadedArtistActivity.this, holder.nameView);
            }
            // Also clears a recycled row that still carries another row's drawables.
            if (playingAudio == null || !playingAudio.id.equals(track.getId())) {
                holder.nameView.setCompoundDrawables(null,null,null,null);
            }
            return convertView;
        }

        /**
         * Copying means later in-place changes to the caller's list reach the adapter only through
         * the next replaceData.
         */
        private void replaceData(List<SonyAudioInfoBean> newTracks) {
            this.tracks.clear();
            this.tracks.addAll(newTracks);
            notifyDataSetChanged();
        }

        public void setPlayingIndex(int index) {
            // Reads PlayerManager's current audio directly, while checkPlayPosition reads it
            // through currentPlayer(); the index comes from the caller.
            AudioInfo audio = PlayerManager.getInstance().currentPlayingAudio();
            // playingAudio is the current audio when it is a SonyLocalAudioInfo; otherwise
            // it is null.
            if (audio instanceof SonyLocalAudioInfo) {
                this.playingAudio = (SonyLocalAudioInfo) audio;
            } else {
                this.playingAudio = null;
            }
            this.playingIndex = index;
        }

        @Override
        public void onClick(View v) {
            // The row position is used as the media-list index, as in playSong.
            int position = (Integer) v.getTag();
            TrackOptionHelper.showOptions(SonyTrackListForDownloadedArtistActivity.this, TrackOptionHelper.TYPE_DOWNLOADED, getMediaList(), position);
        }

        public class ViewHolder {
            public ImageView iconView;//专辑封面
            public TextView nameView;//曲目名
            public TextView artistView;//艺术家
            public ImageView qualityBadge;//音质标识
            public ImageView moreButton;
            public LinearLayout container;
        }
    }

    /**
     * Returns null until the first track list arrives. Example: 10 tracks shrink to 9 after a
     * REMOVE, the sizes differ, and the list is rebuilt from a copy of the 9 tracks. The copy
     * means the builder does not receive the list that REMOVE messages change in place.
     */
    private MediaList<SonyLocalAudioInfo> getMediaList() {
        if (tracks != null) {

            // The media list is rebuilt only when its size differs from tracks. A SUCCESS event
            // clears it, so a new list of the same length is rebuilt as well.
            if (mediaList == null || mediaList.size() != tracks.size()) {
                List<SonyAudioInfoBean> audioInfoBeanList = new ArrayList<>();
                audioInfoBeanList.addAll(tracks);
                mediaList = SonyManager.getInstance().createLocalMediaList(audioInfoBeanList);
            }

        }
        return mediaList;
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows and media-list entries share positions, so the row position selects the item to
            // play.
            playSong(position);
        }
    }

    /**
     * The context is the activity. Each callback hands its view work to runOnUiThread, which runs
     * at once when already on the UI thread, and does it only once the adapter exists.
     */
    public class PlayerStateListener extends SmartPlayer.SimplePlayerStateListener {

        private Context context;

        public PlayerStateListener(Context context) {
            this.context = context;
        }

        @Override
        public void onPause() {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        // Reapplies the play animation to the last recorded row without
                        // recomputing which row is playing.
                        setPlayOrPausePlayAnimation(false);
                    }
                }
            });
        }

        @Override
        public void onStop() {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        setPlayOrPausePlayAnimation(false);
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode) {
            super.onError(errorCode);
        }

        public void onMetaAvailable(AudioItem audioItem) {
            ((Activity)context).runOnUiThread(new Runnable() {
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
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        // Loading rows are cleared before the playing row is found. If the tapped
                        // row is the one now playing, its name is cleared first and then given the
                        // play animation.
                        cancelLoadPosition();
                        checkPlayPosition();
                    }
                }
            });

        }

        @Override
        public void onResume() {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        // Re-syncs the playing row, since playback may have resumed on another
                        // item.
                        checkPlayPosition();
                    }
                }
            });
        }
    }
}
