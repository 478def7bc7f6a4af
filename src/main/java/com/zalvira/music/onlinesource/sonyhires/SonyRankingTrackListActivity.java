/*
 * Shows a ranked list of tracks for the ranking type and category passed in the launching intent,
 * and keeps per-row loading and playing indicators in step with the shared player. onCreate builds
 * the views, reads the extras and starts the ranking request. On success the returned beans fill
 * trackList and the adapter, and getMediaList lazily turns the same beans into a playable media
 * list whose indices match the rows. A row tap first checks that the track can be played, then
 * plays it through that media list. Player callbacks, registered between onStart and onStop,
 * switch to the UI thread and move the indicators, which are always addressed by adapter row
 * position.
 */
package com.zalvira.music.onlinesource.sonyhires;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.zalvira.music.event.EventMessage;
import com.zalvira.music.online.TrackOptionHelper;
import com.zalvira.music.online.sony.SonyTrackLoader;
import com.zalvira.music.playbar.BottomPlayBar;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.online.sony.SonyAudioInfo;
import com.zalvira.music.smartplayer.online.sony.SonyManager;
import com.zalvira.music.smartplayer.online.sony.bean.AlbumLabel;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.tools.AliJsonUtil;
import com.zalvira.music.tools.AnimationTool;
import com.zalvira.music.tools.NetStatus;
import com.zalvira.music.tools.ToastTool;
import com.zalvira.music.tools.Util;
import com.zalvira.music.ui.widgets.SlidingFinishFrameForLToRLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SonyRankingTrackListActivity extends BaseActivity implements View.OnClickListener {
    private static final Logger LOGGER = Logger.getLogger(SonyRankingTrackListActivity.class);

    private ListView listView;
    private ProgressBar progressBar;
    private TextView titleText;
    private ImageButton backButton;

    private TrackAdapter trackAdapter;
    private ItemClickListener itemClickListener;
    private BottomPlayBar bottomPlayer;
    public RelativeLayout bottomBar;

    private MediaList mediaList;
    private List<SonyAudioInfoBean> trackList;

    private String rankingTypeId;
    private String categoryId;
    /**
     * Blocks a second ranking request while one is running: the request listener's onLoad clears
     * it, and onSuccess and onFail both set it back.
     */
    private boolean canLoad = true;

    /**
     * Created during field initialization with this activity as its context; it is added in
     * onStart and removed in onStop, so player events reach the list only while the activity is
     * started.
     */
    private PlayerStateListener playerStateListener = new PlayerStateListener(this);

    /**
     * Last playing row found by checkPlayPosition, where -1 means none yet; it is kept so the old
     * row's indicator can be cleared when playback moves to another row.
     */
    private int playingPosition = -1;
    /**
     * Row last tapped; the player listener's onError clears the indicator on this row.
     */
    private int loadPosition = -1;

    /**
     * Indicator states passed to setListViewAnimation: playing, loading, or cleared.
     */
    private final int ANIM_PLAYING = 1;
    private final int ANIM_LOADING = 2;
    private final int ANIM_CLEAR   = 3;

    /**
     * Rows whose loading indicator was drawn directly on a visible view; cancelLoadPosition and
     * the delayed clear walk this list, remove those drawables, then empty it, so setLoadPosition
     * leaves at most one entry.
     */
    private List<Integer> loadingPositions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: initView creates listView, titleText and trackAdapter, which initListener
        // uses, and initListener starts the request that later fills the adapter.
        initView();
        initListener(getIntent());
        initBottom();
        NetStatus.networkStatusOK(this);
        setStatusBarHeight(findViewById(R.id.status_bar_height));
    }

    @Override
    public void onDestroy() {
        if (bottomPlayer != null) {
            bottomPlayer.release();
        }
        super.onDestroy();
    }

    private void initBottom() {
        bottomBar = (RelativeLayout) findViewById(R.id.layout_bottom);
        bottomPlayer = new BottomPlayBar(this);
        bottomBar.addView(bottomPlayer.getView());

        // Only when Util.checkIsLanShow passes is the bar view made visible, and then its
        // container is hidden through updatePlayBar(false); onConfigurationChanged later shows the
        // container in portrait and hides it otherwise.
        if (Util.checkIsLanShow(this)) {
            bottomPlayer.getView().setVisibility(View.VISIBLE);
            updatePlayBar(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // initView always sets trackAdapter during onCreate, so this refreshes the indicators for
        // whatever the player moved to while the activity was stopped.
        if (trackAdapter != null) {
            checkPlayPosition();
            trackAdapter.notifyDataSetChanged();
        }

        SmartPlayer.getInstance().addOnPlayerStateListener(playerStateListener);
    }

    /**
     * Looks up the player's current audio in the media list, marks that row as both loading and
     * playing in the adapter, and draws the playing indicator. It returns early when nothing is
     * playing or before the ranking has loaded, because getMediaList stays null until trackList is
     * set.
     */
    private void checkPlayPosition() {
        AudioInfo audioInfo = PlayerManager.getInstance().currentPlayer().currentPlayingAudio();

        if (null == audioInfo) {
            return;
        }

        if (getMediaList() == null) {
            return;
        }

        int position = getMediaList().indexOf(audioInfo);
        trackAdapter.setLoadingPosition(position);
        trackAdapter.setPlayingPosition(position);
        // Passing true takes the position from the player's current playing list, not the position
        // just found.
        setPlayOrPausePlayAnimation(true);

        // Clears the old row only when one was recorded and playback has moved: with
        // playingPosition 3 and position 5, row 3 is cleared, then playingPosition becomes 5.
        if (playingPosition != -1 && playingPosition != position) {
            setListViewAnimation(ANIM_CLEAR, playingPosition);
        }

        playingPosition = position;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playerStateListener != null) {
            SmartPlayer.getInstance().removeOnPlayerStateListener(playerStateListener);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_web_radio_info);

        SlidingFinishFrameForLToRLayout root = (SlidingFinishFrameForLToRLayout) findViewById(R.id.sliding_root);
        // Finishing by sliding the root closes the activity the same way as the back button.
        root.setOnSlidingFinish(isViewPager -> finishActivity(isViewPager));

        listView    = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ThemeManager.getInstance().applyProgressBarTheme(progressBar);

        titleText = (TextView) findViewById(R.id.name_text);

        backButton = (ImageButton) findViewById(R.id.backButton);

        trackAdapter = new TrackAdapter();
        listView.setAdapter(trackAdapter);
    }

    private void initListener(Intent intent) {
        itemClickListener = new ItemClickListener();
        listView.setOnItemClickListener(itemClickListener);

        backButton.setOnClickListener(this);

        // Both extras are required; requestRanking does nothing if either is missing or empty, so
        // the list stays empty.
        rankingTypeId    = intent.getStringExtra("rankingTypeId");
        categoryId = intent.getStringExtra("categoryId");

        String name = intent.getStringExtra("name");
        titleText.setText(name);

        updateDatas();
    }

    /**
     * Also run by onEvent for event type 54, so the request can be repeated without recreating the
     * activity.
     */
    private void updateDatas() {
        titleText.setGravity(Gravity.CENTER);
        requestRanking();
    }

    private void requestRanking() {
        if (TextUtils.isEmpty(rankingTypeId) || TextUtils.isEmpty(categoryId)) {
            return;
        }

        if (!canLoad) {
            return;
        }

        // The listener's onLoad runs when the request starts, and onSuccess or onFail ends it; the
        // success result becomes both trackList and the adapter rows.
        SonyManager.getInstance().requestTrackRankingByTypeCategoryList(rankingTypeId, categoryId, new SonyManager.RequestListListener() {
            public void onSuccess(Object object, SonyPagination pagination, boolean isLastPage) {
                canLoad = true;
                // The result is cast unchecked to a bean list; trackList is what getMediaList
                // converts, so rows and media list entries share indices.
                trackList = (List<SonyAudioInfoBean>) object;
                onRequestSuccess(trackList);
            }

            public void onLoad() {
                canLoad = false;
            }

            public void onFail(String message) {
                canLoad = true;
                // On failure the list is shown with whatever it already held, and a toast reports
                // the error.
                onRequestFailed();
                ToastTool.showToast(SonyRankingTrackListActivity.this, R.string.net_search_fail);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finishActivity(false);
                break;
        }
    }

    public class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        public ItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row already marked as playing does not restart it: while playing it
            // opens the player screen, and otherwise it resumes the current player.
            if (trackAdapter.playingPosition == position) {
                if (PlayerManager.getInstance().isPlaying()) {
                    startAudioPlayActivity();
                } else {
                    PlayerManager.getInstance().play();
                }
                return;
            }

            // The loading indicator appears at once, before the asynchronous playability check
            // returns.
            loadPosition = position;
            setLoadPosition(loadPosition);

            final SonyAudioInfoBean bean = trackList.get(position);

            // playSong uses the tapped position as an index into the media list, which relies on
            // it having the same order as trackList.
            SonyTrackLoader.getInstance().checkTrackPlayable(SonyRankingTrackListActivity.this, bean.getId(), new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean playable) {
                    // When the track is not playable, the loading marks are cleared 500 ms later.
                    if (playable) {
                        playSong(position);
                    } else {
                        scheduleClearAnimations();
                    }
                }

                public void onError(Throwable throwable) {
                    scheduleClearAnimations();
                }
            });
        }
    }

    /**
     * Clears only rows recorded in loadingPositions that are still on screen; the adapter's
     * loadingPosition is left as it is, so rebinding that row can draw the indicator again.
     */
    private void cancelLoadPosition() {
        for (int i = 0; i < loadingPositions.size(); i++) {
            setListViewAnimation(ANIM_CLEAR, loadingPositions.get(i));
        }

        loadingPositions.clear();
    }

    /**
     * Moves the single loading mark: it clears earlier marks, records the new row, and updates
     * both the adapter state and the visible view; ANIM_LOADING sets the adapter's loadingPosition
     * a second time.
     */
    private void setLoadPosition(int position) {
        loadPosition = position;
        cancelLoadPosition();

        loadingPositions.add(position);
        trackAdapter.setLoadingPosition(position);
        setListViewAnimation(ANIM_LOADING, position);
    }

    /**
     * With true, the position comes from the player's current playing list, which matches these
     * rows only when that list is this media list; with false it is playingPosition as last set by
     * checkPlayPosition.
     */
    private void setPlayOrPausePlayAnimation(boolean fromPlayer) {
        setListViewAnimation(ANIM_PLAYING, fromPlayer ? SmartPlayer.getInstance().getCurrentPlayingList().getPosition() : playingPosition);
    }

    /**
     * Starts the media list entry at position, then redraws the playing indicator on the
     * previously recorded row and marks position as loading; onAudioStarted later moves the
     * playing mark through checkPlayPosition. If getMediaList is null nothing plays, but the
     * indicators still change.
     */
    private void playSong(int position) {
        if (getMediaList() != null) {
            ((AudioInfo) getMediaList().get(position)).play();
        }

        setPlayOrPausePlayAnimation(false);
        setLoadPosition(position);
    }

    /**
     * Holds its own copy of the beans plus a playing row and a loading row, where -1 means none.
     * It also keeps the current playing audio, so a row can show as playing by id even when
     * positions differ, for example when the current track was started from another list.
     */
    public class TrackAdapter extends BaseAdapter implements View.OnClickListener {
        private List<SonyAudioInfoBean> items = new ArrayList<>();
        public int playingPosition = -1;
        public int loadingPosition = -1;
        private SonyAudioInfo playingAudio;

        /**
         * Copies the beans into items so the adapter owns its rows; given null, items is only
         * cleared.
         */
        private void replaceItems(List<SonyAudioInfoBean> list) {
            items.clear();

            if (list != null) {
                items.addAll(list);

                notifyDataSetChanged();
            }
        }

        /**
         * Besides storing the row, remembers the player's current audio when it is a
         * SonyAudioInfo; getView compares its id with each bean.
         */
        public void setPlayingPosition(int position) {
            AudioInfo audioInfo = PlayerManager.getInstance().currentPlayingAudio();
            if (audioInfo instanceof SonyAudioInfo) {
                playingAudio = (SonyAudioInfo) audioInfo;
            } else {
                playingAudio = null;
            }

            playingPosition = position;
        }

        public void setLoadingPosition(int position) {
            loadingPosition = position;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rebinds a row from its bean: cover, name, artist, a one-based index, label icons, and
         * indicator drawables chosen from adapter state. Recycled views keep their old drawables,
         * so the final test removes them where neither loading nor playing applies.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.item_web_radio_track, null);
                holder = new ViewHolder();
                holder.coverImage = (ImageView) convertView.findViewById(R.id.cover_image);
                holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
                holder.artistText = (TextView) convertView.findViewById(R.id.artist_text);
                holder.labelContainer = (LinearLayout) convertView.findViewById(R.id.layout_label_container);
                holder.actionImage = (ImageView) convertView.findViewById(R.id.action_image);
                holder.indexText = (TextView) convertView.findViewById(R.id.tv_index);
                holder.actionImage.setOnClickListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SonyAudioInfoBean bean = items.get(position);

            loadImage(bean.getIcon(), holder.coverImage);

            holder.nameText.setText(bean.getName());
            holder.nameText.setMaxEms(25);
            holder.artistText.setText(bean.getArtist());
            holder.artistText.setMaxEms(36);

            // Formats a two-digit one-based index: row 0 shows "01", row 9 shows "10", and rows
            // from 99 on show three digits.
            holder.indexText.setText(String.format("%02d", (position + 1)));

            // The tag carries the row position to onClick and is reset on every bind, so a
            // recycled button reports the row it now shows.
            holder.actionImage.setTag(position);

            // Label icons are rebuilt on every bind because the container may be recycled from
            // another row.
            holder.labelContainer.removeAllViews();

            String labelList = bean.getLabelList();

            if (!TextUtils.isEmpty(labelList)) {
                // labelList is a JSON array string parsed into AlbumLabel objects; labels without
                // a URL get no icon.
                List<AlbumLabel> labelArray = AliJsonUtil.getArrayList(labelList, AlbumLabel.class);

                if (labelArray != null && labelArray.size() > 0) {
                    for (int i = 0; i < labelArray.size(); i++) {
                        final String urlString = labelArray.get(i).getUrl();
                        if (null != urlString) {
                            final ImageView imageView =createLabelImage(urlString);
                            holder.labelContainer.addView(imageView);
                        }
                    }
                }
            }

            // The playing animation is applied after the loading one, so a row that is both gets
            // the playing call last.
            if (loadingPosition == position) {
                AnimationTool.setLoadPlayAnimation(SonyRankingTrackListActivity.this, holder.nameText);
            }

            // Matches by position first, then by id, so the current track is marked even if its
            // row differs from playingPosition.
            if (playingPosition == position) {
                AnimationTool.setCurPlayAnimation(SonyRankingTrackListActivity.this, holder.nameText);
            } else if(playingAudio!= null && playingAudio.id.equals(bean.getId()) ){
                AnimationTool.setCurPlayAnimation(SonyRankingTrackListActivity.this, holder.nameText);
            }

            // Keep the indicator on the track with the playing id or the one being loaded
            if ((playingAudio == null || !playingAudio.id.equals(bean.getId())) && loadingPosition != position) {
                // The test reads as "(no SonyAudioInfo is playing, or id differs) and row is not
                // loading". So the loading row keeps its indicator even with no playing audio.
                holder.nameText.setCompoundDrawables(null, null, null, null);
            }

            return convertView;
        }

        /**
         * Returns an empty ImageView at once and fills it when Glide delivers the bitmap; sizing
         * waits for onResourceReady because the aspect ratio is known only then.
         */
        private ImageView createLabelImage(String urlString) {
            final ImageView imageView = new ImageView(SonyRankingTrackListActivity.this);
            Glide.with(SonyRankingTrackListActivity.this).load(urlString).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    int dimenHeight = Util.dip2px(SonyRankingTrackListActivity.this, 13);
                    // Keeps the aspect ratio at a fixed 13dp height: if 13dp is 39px, a 60x20
                    // bitmap gets width 39*60/20 = 117px, and integer division drops any fraction.
                    int dimenWidth = dimenHeight * bitmap.getWidth() / bitmap.getHeight();
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dimenWidth, dimenHeight);
                    // A 5dp right margin spaces consecutive labels.
                    lp.setMargins(0, 0, Util.dip2px(SonyRankingTrackListActivity.this, 5), 0);
                    imageView.setLayoutParams(lp);
                    imageView.setImageBitmap(bitmap);
                }
            });
            return imageView;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the adapter row, so the index handed to TrackOptionHelper lines up
            // with the matching media list entry.
            int position = (int) v.getTag();
            TrackOptionHelper.showOptions(SonyRankingTrackListActivity.this, getMediaList(), position);
        }

        public class ViewHolder {
            public ImageView coverImage;
            public TextView nameText;
            public TextView artistText;
            public LinearLayout labelContainer;
            public ImageView actionImage;
            public TextView indexText;
        }
    }

    /**
     * Shows the default icon while the cover loads; a new load into the same ImageView replaces
     * that view's earlier Glide request, which keeps recycled rows from showing old covers.
     */
    private void loadImage(String url, ImageView imageView) {
        Glide.with(this).load(url).placeholder(R.drawable.online_local_icon_default).into(imageView);
    }

    /**
     * Once data arrives, the list is shown and the progress bar hidden.
     */
    private void onRequestSuccess(List<SonyAudioInfoBean> items) {
        trackAdapter.replaceItems(items);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void onRequestFailed() {
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each callback posts its work through runOnUiThread on the activity given as context, so view
     * and adapter changes run on the main thread.
     */
    public class PlayerStateListener extends SmartPlayer.SimplePlayerStateListener {
        private Context context;

        public PlayerStateListener(Context context) {
            this.context = context;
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

        /**
         * onMetaAvailable, onStop and onPause all redraw the playing indicator at playingPosition
         * without recomputing that row.
         */
        public void onMetaAvailable(AudioItem audioItem) {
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

        @Override
        public void onError(int errorCode) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (trackAdapter != null) {
                        // Clears only the last tapped row, and only if it is on screen;
                        // loadingPositions and the adapter's loadingPosition are left unchanged.
                        setListViewAnimation(ANIM_CLEAR, loadPosition);
                    }
                }
            });

            // Base handling runs at once, before the posted runnable has executed.
            super.onError(errorCode);
        }
    }

    /**
     * Changes a row's on-screen view directly, without notifyDataSetChanged. The child index is
     * position minus the first visible row: with rows 10 to 16 visible, row 12 is child 2.
     * Off-screen rows are skipped and get their indicators from adapter state when getView binds
     * them.
     */
    private void setListViewAnimation(int state, int position) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();

        TextView nameText = null;

        if (position >= start && position <= end) {
            TrackAdapter.ViewHolder holder = (TrackAdapter.ViewHolder) listView.getChildAt((position - start)).getTag();
            nameText = holder.nameText;
        }

        if (nameText == null) {
            return;
        }

        switch (state) {
            case ANIM_PLAYING:
                // The playing indicator is drawn only once the adapter has a playing row, even
                // though the position passed in may be a different row.
                if (trackAdapter.playingPosition == -1) {
                    return;
                }

                AnimationTool.setCurPlayAnimation(SonyRankingTrackListActivity.this, nameText);
                break;
            case ANIM_LOADING:
                // Also updates the adapter, so a later rebind of this row shows the same loading
                // state.
                trackAdapter.setLoadingPosition(position);
                AnimationTool.setLoadPlayAnimation(this, nameText);
                break;
            case ANIM_CLEAR:
                nameText.setCompoundDrawables(null, null, null, null);
                break;
        }
    }

    /**
     * After 500 ms, resets the adapter's loading row and clears every recorded loading indicator
     * still on screen, then empties the record.
     */
    private void scheduleClearAnimations(){

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (trackAdapter != null) {
                    trackAdapter.setLoadingPosition(-1);
                }

                for (int i = 0; i < loadingPositions.size(); i++) {
                    setListViewAnimation(ANIM_CLEAR, loadingPositions.get(i));
                }

                loadingPositions.clear();
            }
        }, 500);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The bottom bar is shown in portrait and hidden in any other orientation.
        boolean portrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

        updatePlayBar(portrait);
    }

    private void updatePlayBar(boolean isShow) {
        if (bottomBar != null) {
            bottomBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * As a sticky subscriber it also receives the last sticky event of this type once registered;
     * only type 54 re-runs updateDatas, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventMessage eventMessage) {
        switch (eventMessage.getType()) {
            case 54: {
                updateDatas();
                break;
            }
        }
    }

    /**
     * Built on first use after the ranking loads, from a copy of trackList, and reused afterwards;
     * before then it returns null, which checkPlayPosition and playSong check.
     */
    private MediaList getMediaList() {
        if (mediaList == null && trackList != null) {
            List<SonyAudioInfoBean> array = new ArrayList<>(trackList);
            mediaList = SonyManager.getInstance().createMediaList(array);
        }

        return mediaList;
    }

    /**
     * Both the sliding gesture and the back button end here with finish().
     */
    private void finishActivity(boolean isViewPager){
        finish();
    }

    /**
     * Registers only when not already registered, because EventBus rejects a second registration
     * of the same subscriber.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregisters only when registered, so calling it twice does nothing the second time.
     */
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
