/*
 * Exposes the app's player to media-session and browser clients, and keeps that session's
 * metadata, queue, playback state and audio focus in step with the player singletons. onCreate
 * either initializes at once, when the SDK context exists, or waits for the local
 * SERVICE_INIT_ACTION broadcast; initService then registers listeners, receivers and EventBus,
 * requests focus and hands the session token to the browser framework. Player, focus and broadcast
 * callbacks mostly post message codes to one Handler, which does the session updates on the thread
 * that created the service. Metadata lives in one shared builder: buildMetadata fills the text
 * fields, then loadAlbumArt adds a cover asynchronously through applyAlbumArt and republishes.
 * Browse and search go to MediaLibrary, and onDestroy undoes the registrations.
 */
package com.zalvira.music.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.media.MediaBrowserService;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvira.music.musicinfofetchermaster.MusicInfoConverter;
import com.zalvira.music.event.PlayerEvent;
import com.zalvira.music.service.media.MediaIdHelper;
import com.zalvira.music.service.media.MediaLibrary;
import com.zalvira.music.service.media.MediaSessionManager;
import com.zalvira.music.service.media.SearchParams;
import com.zalvira.music.event.StatusEvent;
import com.zalvira.music.service.status.StatusPublisher;
import com.zalvira.music.service.timer.SleepTimer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalvira.music.R;
import com.zalvira.music.Activity.Activity3.HiByScreenActivity;
import com.zalvira.music.musicinfofetchermaster.model.MusicInfo;
import com.zalvira.music.sdk.HibyMusicSdk;
import com.zalvira.music.sdk.MediaPlayer;
import com.zalvira.music.sdk.util.AudioUtils;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.medialist.MediaListManager;
import com.zalvira.music.smartplayer.mediaprovider.IMediaInfo;
import com.zalvira.music.smartplayer.mediaprovider.PlayableMedia;
import com.zalvira.music.smartplayer.mediaprovider.PlaylistItem;
import com.zalvira.music.smartplayer.meta.PlayMode;
import com.zalvira.music.smartplayer.meta.playlist.IPlaylist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.model.ItemModel;
import com.zalvira.music.smartplayer.player.IPlayer;
import com.zalvira.music.smartplayer.player.JiShiHouBo;
import com.zalvira.music.smartplayer.player.LocalPlayer;
import com.zalvira.music.smartplayer.player.PlayerManager;
import com.zalvira.music.smartplayer.player.SamplePlayerStateListener;
import com.zalvira.music.smartplayer.utils.NameString;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;
import com.zalvira.music.smartplayer.utils.Util;
import com.zalvira.music.smartplayer.xmodule.IXModule;
import com.zalvira.music.tools.SmartPlayerApplication;
import com.zalvira.music.tools.SystemScreenTool;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HiByMusicService extends MediaBrowserService {
    private static final Logger LOGGER = Logger.getLogger(HiByMusicService.class);
    private static final String TAG = "HiByMusicService";
    /**
     * Local broadcast action that triggers initService when the SDK context was still null in
     * onCreate; it is received only through LocalBroadcastManager, so only senders in this process
     * reach it.
     */
    public static final String SERVICE_INIT_ACTION = "com.zalvira.music.serviceinit";
    /**
     * Key put into the browser root's extras so clients know they may send search requests, which
     * land in onPlayFromSearch.
     */
    public static final String SEARCH_SUPPORTED_EXTRA = "android.media.browse.SEARCH_SUPPORTED";

    private ScreenOffReceiver screenOffReceiver;
    private MediaConnectionReceiver connectionReceiver;
    private PlayerStateListener playerStateListener;
    private MusicChangeListener musicChangeListener;
    private PlaybackStateListener playbackListener;
    private AudioFocusListener audioFocusListener;
    private ServiceInitReceiver serviceInitReceiver;
    private PlaylistChangeListener playlistListener;
    private MediaSessionCallback sessionCallback;
    /**
     * Reused for every track, so any key not overwritten by the next build carries over, such as
     * the album art of the previous track until applyAlbumArt replaces it, or the "playMode" entry
     * once it has been added.
     */
    private MediaMetadata.Builder metadataBuilder;
    private AudioFocusRequest audioFocusRequest;
    private List<MediaMetadata> mediaMetadataList;
    private MediaList<PlaylistItem> favPlaylist;
    private Disposable timerDisposable;
    /**
     * Track whose metadata was last published; applyAlbumArt compares uuids against it to drop
     * covers that arrive after the track changed.
     */
    private AudioInfo currentAudioInfo;
    private MediaLibrary mediaLibrary;
    private AudioTrack audioTrack;
    private Context appContext;

    /**
     * Snapshot taken in initService of whether any music was already playing; when it is true no
     * focus is requested at start-up.
     */
    private boolean musicActive = false;
    /**
     * Set when a transient focus loss paused playback, and read and cleared on the next focus
     * gain. requestAudioFocus has a parameter with the same name that hides this field.
     */
    private boolean resumeOnFocus = false;
    /**
     * Tracks the last focus request result and the focus callbacks; playStateChange asks for focus
     * again when playback starts while this is false.
     */
    private boolean focusGranted = false;
    /**
     * Driven by PlayerEvent; while true, a permanent focus loss does not pause the player.
     */
    private boolean playbackActive = false;
    private boolean mediaConnected = false;
    /**
     * Guard that limits initService to one run per service instance, whether it is called from
     * onCreate or from the init broadcast.
     */
    private boolean started;
    private int timerMinutes = 0;

    /**
     * Message codes for the handler; every sender uses sendEmptyMessage, so a message carries no
     * payload.
     */
    private static final int MSG_UPDATE_AUDIO_INFO = 1;
    private static final int MSG_REFRESH_PROGRESS = 2;
    private static final int MSG_REFRESH_NOTIFICATION = 3;
    private static final int MSG_UPDATE_PLAYING_STATE = 4;
    private static final int MSG_INIT_PLAYER = 5;
    private static final int MSG_UPDATE_KEYGUARD = 6;
    private static final int MSG_REFRESH_METADATA = 7;


    /**
     * Built with the default Looper of the creating thread, which for a service is the main
     * thread, so every case below runs there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_AUDIO_INFO:
                    // Reads the player's current track each time instead of trusting the field, so
                    // a message queued during a track change still publishes the newest track.
                    currentAudioInfo = SmartPlayer.getInstance().getCurrentPlayingAudioInfo();
                    MediaSessionManager.getInstance().setMetadata(buildMetadata(currentAudioInfo));
                    loadAlbumArt(currentAudioInfo);
                    break;
                case MSG_REFRESH_NOTIFICATION:
                    MediaSessionManager.getInstance().updatePlaybackState();
                    break;
                case MSG_INIT_PLAYER:
                    // Uses the SmartPlayer accessor that can return null and reposts itself every
                    // 200 ms until an instance exists, with no retry limit, so metadata and queue
                    // load only once the player is up.
                    if (SmartPlayer.getInstanceWithoutCheckNull() == null) {
                        handler.sendEmptyMessageDelayed(MSG_INIT_PLAYER, 200);
                    } else {
                        updateCurrentAudioInfo();
                        loadQueueItems();
                    }
                    break;
                case MSG_UPDATE_PLAYING_STATE:
                    MediaSessionManager.getInstance().setPlaying(PlayerManager.getInstance().isPlaying());
                    break;
                case MSG_UPDATE_KEYGUARD:
                    updateKeyguard();
                    break;
                case MSG_REFRESH_METADATA:
                    StatusPublisher.getInstance().refresh();
                    break;
            }
            // Returning true marks every message as handled, unknown codes included.
            return true;
        }
    });

    /**
     * A SYSTEM_APP preference of 0, which is also the default when it is unset, counts as system.
     * Example: flag 0, playing, not HibyLink gives true; flag 1 gives false whatever the player
     * does.
     */
    private boolean shouldDisableKeyguard(Context context) {
        int systemAppFlag = ShareprefenceTool.getInstance().getIntShareprefence(NameString.SYSTEM_APP, SmartPlayerApplication.getInstance(), 0);
        final boolean isSystem = systemAppFlag == 0;
        boolean isPlaying = PlayerManager.getInstance().isPlaying();
        boolean isHibyLink = PlayerManager.getInstance().isHibyLink();

        // && binds tighter than ||, so this reads (system && playing && not HibyLink) || (system
        // && the SmartPlayer focus-audio check).
        return isSystem && isPlaying && !isHibyLink || isSystem && SmartPlayer.getInstance().isRoonFocusAudio();
    }

    /**
     * Copies each metadata entry with its media id rewritten by MediaIdHelper.createMediaId, and
     * numbers queue ids by position. Example: three results become queue ids 0, 1 and 2; an empty
     * input gives an empty list.
     */
    private static List<MediaSession.QueueItem> toQueueItems(Iterable<MediaMetadata> metadata, String... params) {
        List<MediaSession.QueueItem> queueItems = new ArrayList<>();
        int index = 0;
        for (MediaMetadata meta : metadata) {
            String mediaId = meta.getDescription().getMediaId();
            mediaId = MediaIdHelper.createMediaId(mediaId, params);
            MediaMetadata newMetaData = new MediaMetadata.Builder(meta)
                    .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, mediaId)
                    .build();
            queueItems.add(new MediaSession.QueueItem(newMetaData.getDescription(), index));
            index++;
        }
        return queueItems;
    }

    private static Logger getLogger() {
        return LOGGER;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself serves as context for preferences, local broadcasts and the screen
        // activity intent.
        appContext = this;
        // Without the SDK context initialization is deferred: only the init receiver is
        // registered, and mediaLibrary stays null until the broadcast arrives.
        if (HibyMusicSdk.context() == null) {
            registerServiceInitReceiver();
        } else {
            initService();
        }
    }

    /**
     * Runs from the handler after the screen turns off. When shouldDisableKeyguard is true it
     * opens HiByScreenActivity on every API level, and below API 26 it also calls disableKeyGuard
     * first; otherwise it re-enables the keyguard.
     */
    private void updateKeyguard() {
        boolean lockScreen = shouldDisableKeyguard(appContext);
        if (lockScreen) {
            if (Build.VERSION.SDK_INT < 26) {
                SystemScreenTool.getInstance().disableKeyGuard();
            }
            openScreenActivity();
        } else
            SystemScreenTool.getInstance().reenableKeyguard();
    }

    /**
     * Tries the focused field first (album, genre, artist, then song, in that priority), each with
     * the raw query and then the parsed field. Example: album focus with query "blue" tries
     * searchAlbum("blue"), then searchAlbum(searchMeta.album); if both are empty it falls through
     * to searchSong("blue") and then searchGenre("blue").
     */
    private List<MediaSession.QueueItem> searchQueueItems(String query, Bundle extras) {
        SearchParams searchMeta = new SearchParams(query, extras);
        List<MediaMetadata> ret = null;
        if (searchMeta.isAlbumFocus) {
            ret = mediaLibrary.searchAlbum(query);
            if (ret == null || ret.isEmpty())
                ret = mediaLibrary.searchAlbum(searchMeta.album);
        } else if (searchMeta.isGenreFocus) {
            ret = mediaLibrary.searchGenre(query);
            if (ret == null || ret.isEmpty())
                ret = mediaLibrary.searchGenre(searchMeta.genre);
        } else if (searchMeta.isArtistFocus) {
            ret = mediaLibrary.searchArtist(query);
            if (ret == null || ret.isEmpty())
                ret = mediaLibrary.searchArtist(searchMeta.artist);
        } else if (searchMeta.isSongFocus) {
            ret = mediaLibrary.searchSong(query);
            if (ret == null || ret.isEmpty())
                ret = mediaLibrary.searchSong(searchMeta.song);
        }
        // An unstructured query, or a focused search that found nothing, falls back to song and
        // then genre matches on the raw text.
        if (searchMeta.isUnstructured || ret == null || ret.isEmpty()) {
            ret = mediaLibrary.searchSong(query);
            if (ret.isEmpty())
                ret = mediaLibrary.searchGenre(query);
        }
        // Ids are tagged with "_SEARCH_" and the query, so they can be told apart from browse ids.
        List<MediaSession.QueueItem> queueItems = toQueueItems(ret, "_SEARCH_", query);
        return queueItems;
    }

    private void initService() {
        if (started) return;
        started = true;
        // The library is created here and not in onCreate, so browse calls depend on
        // initialization having run.
        mediaLibrary = new MediaLibrary();
        registerConnectionReceiver();
        // The callback is attached before the session token is published, so clients never reach a
        // session without it.
        if (sessionCallback == null) {
            sessionCallback = new MediaSessionCallback();
            MediaSessionManager.getInstance().setCallback(sessionCallback);
        }

        if (musicChangeListener == null)
            musicChangeListener = new MusicChangeListener();
        MediaPlayer.getInstance().setPlayMusicChangeLisener(musicChangeListener);
        if (playerStateListener == null)
            playerStateListener = new PlayerStateListener();
        SmartPlayer.getInstance().addOnPlayerStateListener(playerStateListener);
        if (playbackListener == null)
            playbackListener = new PlaybackStateListener();
        // Favorites changes are forwarded to StatusPublisher through playlistListener; onDestroy
        // removes it from this same list object.
        favPlaylist = MediaListManager.getInstance().getFavPlaylist();
        if (playlistListener == null)
            playlistListener = new PlaylistChangeListener();
        favPlaylist.registerOnChangedListener(playlistListener);

        // Listeners are all registered before MSG_INIT_PLAYER is posted, so player events during
        // the start-up poll are not missed.
        PlayerManager.getInstance().registerStateListener(playbackListener);
        handler.sendEmptyMessage(MSG_INIT_PLAYER);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        musicActive = audioManager.isMusicActive();
        // Focus is taken without resuming (false); on a grant, resumeAudio(false) starts and then
        // pauses a track, so nothing plays.
        if (!musicActive) {
            requestAudioFocus(false);
        }
        registerEventBus();
        registerScreenOffReceiver();
        // Gives browser clients the token of the shared MediaSessionManager session, so transport
        // controls from them reach MediaSessionCallback.
        setSessionToken(MediaSessionManager.getInstance().getSessionToken());
        // Publishes metadata straight away; this message has no null check, unlike the
        // MSG_INIT_PLAYER path.
        handler.sendEmptyMessage(MSG_UPDATE_AUDIO_INFO);

    }

    private void registerConnectionReceiver() {
        // Listens for the connection-status broadcast that MediaConnectionReceiver parses.
        IntentFilter intentFilter = new IntentFilter("com.google.android.gms.car.media.STATUS");
        if (connectionReceiver == null) {
            connectionReceiver = new MediaConnectionReceiver();
        }
        // The receiver object is reused, but registerReceiver is called each time this runs. Only
        // the started guard in initService limits that to one registration.
        // The status comes from another app, so from Android 13 on the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(connectionReceiver, intentFilter, RECEIVER_EXPORTED);
        else
            registerReceiver(connectionReceiver, intentFilter);
    }

    /**
     * The lint suppression covers the non-standard "playMode" key passed to putString.
     */
    @SuppressLint("WrongConstant")
    private MediaMetadata buildMetadata(AudioInfo audio) {
        // ItemModel supplies the fields; the media id is the file path and the duration is its
        // mLength widened to long.
        ItemModel item = new ItemModel(audio);
        String name = item.mName;
        String artist = item.mArtist;
        String album = item.mAlbum;
        int duration = item.mLength;
        String path = item.mPath;
        if (metadataBuilder == null)
            metadataBuilder = new MediaMetadata.Builder();
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, path)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, duration)
                .putString(MediaMetadata.METADATA_KEY_TITLE, name);
        // When any of the three Util checks is true an extra "playMode" = "Music" entry is added;
        // since the builder is shared, it then stays in every later build.
        if (Util.checkIsXiaopengCar() || Util.checkIsHarmonyCar() || Util.checkAppIsProductCar()) {
            metadataBuilder.putString("playMode","Music");
        }
        MediaMetadata metadata = metadataBuilder.build();
        // Art left over from an earlier build may have been recycled since; putting a recycled
        // bitmap into the session is avoided by swapping in the default drawable and rebuilding.
        if (metadata.containsKey(MediaMetadata.METADATA_KEY_ALBUM_ART)) {
            Bitmap bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
            if (bitmap != null && bitmap.isRecycled()) {
                Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_album_empty_full);
                metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, defaultBitmap);
                metadata = metadataBuilder.build();
            }
        }
        return metadata;
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        Bundle extra = new Bundle();
        extra.putBoolean(SEARCH_SUPPORTED_EXTRA, true);
        return new BrowserRoot("_ROOT_", extra);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowser.MediaItem>> result) {
        // Answers synchronously; MediaLibrary decides which items belong under each parent id.
        result.sendResult(mediaLibrary.getChildren(parentId, getResources()));
    }

    /**
     * Clears the JiShiHouBo list, then for each search result adds every library track whose uuid
     * equals the result's id key, keeping result order, and plays from index 0. Cost is results
     * times library size comparisons. With a null or empty library list nothing is played, though
     * the caller has already set the queue.
     */
    private void playSearchResults(List<MediaSession.QueueItem> searchResult) {
        MediaList medias = mediaLibrary.getAudioList();

        if (medias != null && medias.size() > 0) {
            JiShiHouBo.get().clear();
            for (MediaSession.QueueItem item:searchResult) {
                String mediaId=item.getDescription().getMediaId();
                if (mediaId == null) continue;
                // The key starts at the "[pathbase]" marker and includes it; for an id
                // "abc[pathbase]def" the compared key is "[pathbase]def".
                String pathBase = mediaId.substring(mediaId.indexOf("[pathbase]"));
                for (int index =0; index < medias.size(); index++) {
                    if (pathBase.equals(((AudioInfo) medias.get(index)).uuid())) {
                        JiShiHouBo.add((AudioInfo) medias.get(index));
                    }
                }
            }

            if (JiShiHouBo.get().size() > 0)
                JiShiHouBo.get().playIndex(0);
        }
    }

    private void registerScreenOffReceiver() {
        // The null check limits this to one registration; unregisterScreenOffReceiver clears the
        // field so a later call could register again.
        if (screenOffReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            screenOffReceiver = new ScreenOffReceiver();
            registerReceiver(screenOffReceiver, filter);
        }
    }

    private void registerEventBus() {
        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // repeated calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this process can
     * trigger initService.
     */
    private void registerServiceInitReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SERVICE_INIT_ACTION);
        if (serviceInitReceiver == null) {
            serviceInitReceiver = new ServiceInitReceiver();
            LocalBroadcastManager.getInstance(appContext).registerReceiver(serviceInitReceiver, filter);
        }
    }

    /**
     * Returns whether focus was granted at once and mirrors that in focusGranted. On API 26+ one
     * request object is built and reused, so onDestroy can abandon that same request.
     */
    private boolean requestAudioFocus(boolean resumeOnFocus) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ret;
        if (audioFocusListener == null)
            audioFocusListener = new AudioFocusListener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (audioFocusRequest == null) {
                AudioAttributes audioAttributes = new AudioAttributes
                        .Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                audioFocusRequest = new AudioFocusRequest
                        .Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(audioFocusListener)
                        .build();
            }
            ret = audioManager.requestAudioFocus(audioFocusRequest);
            if (ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusGranted = false;
                return false;
            } else {
                // resumeAudio runs only on the API 26+ path; below that a grant just sets the
                // flag.
                resumeAudio(resumeOnFocus);
                focusGranted = true;
            }
        } else {
            ret = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusGranted = false;
                return false;
            } else {
                focusGranted = true;
            }
        }


        return true;
    }

    /**
     * Resumes the SDK's own AudioTrack when AudioUtils has one. Otherwise it uses a service-owned
     * 44.1 kHz stereo 16-bit stream track, created once and released in onDestroy; with state
     * false it is started and paused at once, with state true it is left playing and the session
     * is marked playing.
     */
    private void resumeAudio(boolean state) {
        if (AudioUtils.getAudioTrack() != null) {
            AudioUtils.resume();
        } else {
            if (audioTrack == null) {
                int rate = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize returns a negative error code when it fails, and Math.max turns
                // that into an 8-byte buffer.
                rate = Math.max(rate, 8);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, rate, AudioTrack.MODE_STREAM);
            }
            try {
                audioTrack.play();
                if (!state)
                    audioTrack.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if (state)
                MediaSessionManager.getInstance().setPlaying(true);
        }
    }

    /**
     * SINGLE, ORDER and RANDOM get their own strings; every other mode keeps the list-loop default
     * set below. The text is shown by whatever subscriber handles SHOW_MESSAGE.
     */
    private void postPlayModeMessage(PlayMode mode) {
        // message for any other play mode
        int resId = R.string.play_mode_list_loop;
        switch (mode) {
            case SINGLE:
                resId = R.string.play_mode_single;
                break;
            case ORDER:
                resId = R.string.play_mode_all;
                break;
            case RANDOM:
                resId = R.string.play_mode_random;
                break;
        }
        EventBus.getDefault().post(new PlayerEvent(PlayerEvent.SHOW_MESSAGE, resId));
    }

    /**
     * Zero cancels the timer and refreshes the session's playback state; any other value stores
     * the minutes statically in SleepTimer and starts it.
     */
    private void applySleepTimer(int minutes) {
        if (minutes == 0) {
            SleepTimer.getInstance().cancel();
            MediaSessionManager.getInstance().updatePlaybackState();
        } else {
            SleepTimer.setMinutes(minutes);
            SleepTimer.getInstance().start();
        }
    }

    private void openScreenActivity() {
        try {
            Intent intent = new Intent(appContext, HiByScreenActivity.class);
            // NEW_TASK is required because the activity is started from a service context and not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterScreenOffReceiver() {
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    private void unregisterServiceInitReceiver() {
        // The field is not cleared here, so this relies on onDestroy being the only caller.
        if (serviceInitReceiver != null)
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(serviceInitReceiver);
    }

    /**
     * Cloud tracks load their COVER_URI url; other tracks go through the Glide loader for
     * MusicInfo models. Both decode to 300x300 with source caching, and any failure falls back to
     * the default art in applyAlbumArt.
     */
    private void loadAlbumArt(final AudioInfo audioInfo) {
        if (audioInfo != null && audioInfo.isCloudAudio()) {
            String url = (String) audioInfo.getMeta(IPlaylist.PlaylistItemInfo.MetaKey.COVER_URI);
            Glide.with(this).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).override(300, 300).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    applyAlbumArt(null, audioInfo);
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    applyAlbumArt(resource, audioInfo);
                }
            });
        } else {
            MusicInfo musicInfo = MusicInfoConverter.toMusicInfo(new ItemModel(audioInfo));
            Glide.with(this).from(MusicInfo.class).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).load(musicInfo).override(300, 300).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    applyAlbumArt(null, audioInfo);
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    applyAlbumArt(resource, audioInfo);
                }
            });
        }
    }

    /**
     * A failed load always installs the default art. A loaded bitmap is stored only if its track
     * is still the current one; either way the builder is rebuilt and republished. Example: track
     * A's cover arrives after a skip to B, so the uuids differ, A's bitmap is dropped, and the
     * session gets B's fields with the art already in the builder.
     */
    private void applyAlbumArt(Bitmap resource, AudioInfo audio) {
        if (resource == null) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_album_empty_full);
            metadataBuilder.putBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART, bmp);
        } else {
            if (audio.uuid().equals(currentAudioInfo.uuid()))
                metadataBuilder.putBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART, resource);
        }
        android.media.MediaMetadata metadata = metadataBuilder.build();
        MediaSessionManager.getInstance().setMetadata(metadata);
    }

    /**
     * The returned Disposable is not kept (hence the CheckResult suppression), so the load always
     * runs to completion and is not cancelled by onDestroy.
     */
    @SuppressLint("CheckResult")
    private void loadQueueItems() {
        Observable.create(new ObservableOnSubscribe<List<MediaSession.QueueItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MediaSession.QueueItem>> emitter) throws Exception {
                List<MediaSession.QueueItem> queueItems = new ArrayList<>();
                // Runs on the io scheduler because reading the playlist items may be slow; queue
                // ids are the list positions.
                List<MediaBrowser.MediaItem> medias = mediaLibrary.getPlaylistMediaItems();
                for (int index = 0; index < medias.size(); index++) {
                    queueItems.add(new MediaSession.QueueItem(medias.get(index).getDescription(), index));
                }
                emitter.onNext(queueItems);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MediaSession.QueueItem>>() {
                    @Override
                    public void accept(List<MediaSession.QueueItem> queueItems) throws Exception {
                        // Queue and title are set on the main thread, titled with the all-music
                        // string whatever playlist the items came from.
                        MediaSessionManager.getInstance().setQueue(queueItems);
                        MediaSessionManager.getInstance().setQueueTitle(getString(R.string.all_music));
                    }
                });
    }

    /**
     * Gives a short burst of position updates after a track start or seek, replacing any burst
     * still running.
     */
    private void startPositionTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        // interval emits 0, 1, 2 … starting 250 ms after subscription. Example: ticks 0–4 arrive
        // at 250–1250 ms, and after the fifth update (tick 4 > 3) the stream stops itself.
        timerDisposable = Observable.interval(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        MediaSessionManager.getInstance().updatePosition();
                        if (aLong > 3) {
                            if (timerDisposable != null)
                                timerDisposable.dispose();
                            // Clearing the field lets the next startPositionTimer call skip the
                            // dispose step.
                            timerDisposable = null;
                        }
                    }
                });
    }

    /**
     * Null-checked version of MSG_UPDATE_AUDIO_INFO used once the player exists; with no current
     * track the field becomes null and the published metadata is left as it was.
     */
    private void updateCurrentAudioInfo() {
        SmartPlayer smartPlayer = SmartPlayer.getInstance();
        if (smartPlayer != null) {
            currentAudioInfo = SmartPlayer.getInstance().getCurrentPlayingAudioInfo();
            if (currentAudioInfo != null) {
                MediaSessionManager.getInstance().setMetadata(buildMetadata(currentAudioInfo));
                loadAlbumArt(currentAudioInfo);
            }
        }
    }

    /////////////////////////////////////////////EVENT BUS///////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEvent(PlayerEvent event) {
        // These two event types toggle playbackActive; any other PlayerEvent type is ignored here.
        if (event.type.equals(PlayerEvent.PLAYBACK_ACTIVE)) {
            playbackActive = true;
        } else if (event.type.equals(PlayerEvent.PLAYBACK_INACTIVE)) {
            playbackActive = false;
        }
    }

    ////////////////////////////////////////////RECEIVER//////////////////////////////////////////////
    public class ServiceInitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeated init broadcasts are harmless because initService returns once started is
            // set.
            initService();
        }
    }

    public class MediaConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stringExtra = intent.getStringExtra("media_connection_status");
            // Any value other than "media_connected", a missing extra included, marks the
            // connection as down; only a connect triggers a metadata republish.
            mediaConnected = ("media_connected".equals(stringExtra));
            getLogger().debug("onReceive: " + mediaConnected);
            if (mediaConnected) {
                handler.sendEmptyMessage(MSG_UPDATE_AUDIO_INFO);
            }

        }
    }

    public class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The keyguard work is posted to the handler, not done inside onReceive.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                handler.sendEmptyMessage(MSG_UPDATE_KEYGUARD);
            }
        }
    }

    public class PlaylistChangeListener implements MediaList.OnChangedListener {
        @Override
        public <T extends IMediaInfo> void onChanged(MediaList<T> mediaList) {
            // Only completed changes are forwarded; change-start and error notices are ignored.
            StatusPublisher.getInstance().onFavoritesChanged();
        }

        @Override
        public <T extends IMediaInfo> void onChangeStart(MediaList<T> mediaList) {

        }

        @Override
        public void onError(Throwable throwable) {

        }
    }

    ///////////////////////////////////////////LISTENER///////////////////////////////////////////////
    public class PlayerStateListener extends SmartPlayer.SimplePlayerStateListener {
        @Override
        public void updatePlaylist() {
            // Each playlist update rebuilds the whole session queue on the io scheduler.
            loadQueueItems();
        }


    }

    public class MusicChangeListener implements MediaPlayer.PlayMusicChangeLisener {
        @Override
        public void playMusicwillChange() {
            // Focus is requested with resume enabled before each track change, so an earlier loss
            // does not keep the new track silent.
            requestAudioFocus(true);
        }

        @Override
        public void playStateChange(boolean playing) {
            // The session's playing state is updated through the handler, and focus is asked for
            // again if playback started without it.
            StatusPublisher.getInstance().updatePlayState(playing);
            handler.sendEmptyMessage(MSG_UPDATE_PLAYING_STATE);
            if (playing && !focusGranted)
                requestAudioFocus(true);
        }

        @Override
        public void Dragchange() {
            // A drag of the seek position triggers a position burst so clients see the new
            // position.
            startPositionTimer();
        }

    }

    public class PlaybackStateListener extends SamplePlayerStateListener {
        @Override
        public void onResume(IPlayer player) {
            super.onResume(player);
            // Resume and track start both re-enable StatusPublisher before pushing the playing
            // state.
            StatusPublisher.setEnabled(true);
            StatusPublisher.getInstance().updatePlayState(true);
        }

        @Override
        public void onAudioStarted(IPlayer player, AudioInfo audio) {
            StatusPublisher.setEnabled(true);
            // A new track gets fresh metadata and cover through the handler, plus a position
            // burst.
            handler.sendEmptyMessage(MSG_UPDATE_AUDIO_INFO);
            startPositionTimer();
            StatusPublisher.getInstance().updatePlayState(true);
        }

        @Override
        public void onStop(IPlayer player) {
            // The audio info is kept (only the state goes to paused) when a current track exists
            // and the player is either not LocalPlayer or the JiShiHouBo list is non-empty;
            // otherwise it is cleared. The player is cast to IXModule to read its id. Example:
            // LocalPlayer with an empty JiShiHouBo list clears the info.
            if (player != null && player.currentPlayingAudio() != null && (!((IXModule) player).myId().equals(LocalPlayer.MY_ID) || JiShiHouBo.get().size() != 0)) {
                StatusPublisher.getInstance().updatePlayState(false);
            } else {
                StatusPublisher.getInstance().updateAudioInfo(null);
            }
        }

        @Override
        public void onPause(IPlayer player) {
            StatusPublisher.getInstance().updatePlayState(false);
        }

        @Override
        public void onPlayModeChanged(IPlayer player, PlayMode mode) {
            // The session state is refreshed and a message naming the new mode is posted.
            handler.sendEmptyMessage(MSG_REFRESH_NOTIFICATION);
            postPlayModeMessage(mode);
        }

        @Override
        public void onMetaAvailable(IPlayer player, AudioInfo audio) {
            StatusPublisher.getInstance().updateAudioInfo(audio);
        }

        @Override
        public void onCoverAvailable(IPlayer player, Bitmap coverBitmap) {
            StatusPublisher.getInstance().updateCover(coverBitmap);
        }
    }

    public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            IPlayer player = PlayerManager.getInstance().currentPlayer();
            // When the "audio_focus_other" preference is set, a loss while playing breaks out
            // before any pause.
            boolean isOtherFocus = ShareprefenceTool.getInstance().getBooleanShareprefence("audio_focus_other", appContext, false);
            // With no current player every focus change is ignored, so focusGranted and
            // resumeOnFocus also stay as they were.
            if (player == null)
                return;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Playback resumes only if a transient loss paused it, and the flag is cleared
                    // so a later gain does not resume again.
                    if (resumeOnFocus && !player.isPlaying()) {
                        player.playOrPause(true);
                        resumeOnFocus = false;
                    }
                    focusGranted = true;
                    MediaSessionManager.getInstance().activate();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // The early break for the preference skips the player pause and everything
                    // below, so the session stays active and focusGranted stays true.
                    if (player.isPlaying()) {
                        if (isOtherFocus)
                            break;
                        if (!playbackActive)
                            player.playOrPause(false);
                    }
                    // Both the service's own track and the SDK track are paused and the session is
                    // deactivated, even when the player was not playing.
                    if (audioTrack != null)
                        audioTrack.pause();
                    AudioUtils.pause();
                    MediaSessionManager.getInstance().deactivate();
                    focusGranted = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    getLogger().debug("12-19-log onAudioFocusChange:AUDIOFOCUS_LOSS_TRANSIENT ");
                    // Only a playing player is paused, and it is marked for resume on the next
                    // gain; focusGranted is not changed for a transient loss.
                    if (player.isPlaying()) {
                        if (isOtherFocus)
                            break;

                        // When the Util check is on, the player's mmq flag for the system audio
                        // manager is set to 0 before pausing.
                        if (Util.checkIsOpenMmqFunction())
                            SmartPlayer.getInstance().setMmqFlagForSystemAudioManger(0);

                        player.playOrPause(false);

                        resumeOnFocus = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Duck requests are only logged; neither the player nor the session state
                    // changes.
                    getLogger().debug("12-19-log onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ");
                    break;
                default:
                    getLogger().debug("onAudioFocusChange: " + focusChange);
                    break;
            }
        }
    }

    public class MediaSessionCallback implements MediaSessionManager.Callback {

        @Override
        public void onPlay(){

        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Steps the sleep timer through 15-minute multiples up to 120, then off. Worked
            // numbers: 0 → 15, 15 → 30, 105 → 120, 120 → 0 (cancel). A value off the grid skips
            // ahead: 20 gives 20/15 = 1, plus 2 = 3, so 45; 110 gives 7 + 2 = 9 > 8, so 0.
            if (action.equals("com.zalvira.music.timing.stop")) {
                int current = SleepTimer.getMinutes();
                int extraMinutes = current % 15;
                int ret = current / 15;
                if (extraMinutes > 0) {
                    ret += 2;
                } else
                    ret++;
                if (ret > 8)
                    ret = 0;
                else
                    ret *= 15;
                applySleepTimer(ret);
                MediaSessionManager.getInstance().updatePlaybackState();
            } else if (action.equals("com.zalvira.music.play.mode"))
                PlayerManager.getInstance().nextPlayMode();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            if (mediaId != null) {
                // Null ids are ignored; once the library reports back, metadata is refreshed
                // whether the play succeeded or not.
                mediaLibrary.playFromMediaId(mediaId, new MediaLibrary.PlayCallback() {
                    @Override
                    public void onResult(boolean success) {
                        handler.sendEmptyMessage(MSG_UPDATE_AUDIO_INFO);
                    }
                });
            }
        }

        @Override
        public void onSkipToQueueItem(long id) {
            // Only the metadata refresh is posted; the player's current track decides what is
            // shown.
            handler.sendEmptyMessage(MSG_UPDATE_AUDIO_INFO);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            // An empty query means "play something": with no player, no current playlist, or one
            // of at most one item, the first track of all music plays (or a no-results error is
            // set when none exist); otherwise the player skips to the next track. Example: a
            // playlist of one item plays the first all-music track.
            if (TextUtils.isEmpty(query)) {
                IPlayer player = PlayerManager.getInstance().currentPlayer();
                if (player == null || PlayerManager.getInstance().currentPlaylist() == null || PlayerManager.getInstance().currentPlaylist().size() <= 1) {
                    MediaList medias = MediaListManager.getInstance().getAllMusic();
                    if (medias.size() > 0)
                        ((PlayableMedia) medias.get(0)).play();
                    else
                        MediaSessionManager.getInstance().setErrorMessage(appContext.getString(R.string.no_search_results));
                } else {
                    player.playNext();
                }
            } else {
                if (mediaMetadataList == null)
                    mediaMetadataList = new ArrayList<>();
                // A non-empty query replaces the session queue with the results before playback
                // starts; no results only sets the error message.
                List<MediaSession.QueueItem> searchResult = searchQueueItems(query, extras);
                if (searchResult == null || searchResult.size() == 0) {
                    MediaSessionManager.getInstance().setErrorMessage(appContext.getString(R.string.no_search_results));
                    return;
                }
                MediaSessionManager.getInstance().setQueue(searchResult);
                playSearchResults(searchResult);
            }
        }


    }
    /////////////////////////////////////////////LIFECYCLE///////////////////////////////////////////

    @Override
    public void onDestroy() {
        // Every step is null-checked or guarded, so it also works when initService never ran and
        // only the init receiver was registered.
        getLogger().debug("onDestroy: ");
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
        if (musicChangeListener != null) {
            MediaPlayer.getInstance().removeMusicChangeLisenner(musicChangeListener);
            musicChangeListener = null;
        }
        if (playerStateListener != null) {
            SmartPlayer.getInstance().removeOnPlayerStateListener(playerStateListener);
            playerStateListener = null;
        }
        if (playbackListener != null) {
            PlayerManager.getInstance().unregisterStateListener(playbackListener);
            playbackListener = null;
        }
        if (sessionCallback != null) {
            MediaSessionManager.getInstance().setCallback(null);
            sessionCallback = null;
        }
        if (favPlaylist != null && playlistListener != null) {
            favPlaylist.removeOnChangedListener(playlistListener);
            playlistListener = null;
        }
        unregisterEventBus();
        unregisterScreenOffReceiver();
        unregisterServiceInitReceiver();
        if (audioTrack != null) {
            // Releases the service's own AudioTrack created by resumeAudio; the SDK track from
            // AudioUtils is not touched.
            audioTrack.release();
            audioTrack = null;
        }
        if (audioFocusListener != null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Focus is abandoned the same way it was requested: through the stored request on API
            // 26+, otherwise through the listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && audioFocusRequest != null)
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            else
                audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEvent(StatusEvent event) {
        // CLEAR empties the published audio info and refreshes; REFRESH only refreshes;
        // SYNC_PLAY_STATE pushes the player's current playing state; CLOSE closes the publisher;
        // other types are ignored.
        if (event.getType() == StatusEvent.CLEAR) {
            StatusPublisher.getInstance().updateAudioInfo(null);
            StatusPublisher.getInstance().refresh();

        } else if (event.getType() == StatusEvent.REFRESH) {
            StatusPublisher.getInstance().refresh();

        }else if (event.getType() == StatusEvent.SYNC_PLAY_STATE) {
            StatusPublisher.getInstance().updatePlayState(PlayerManager.getInstance().isPlaying());
        }else if (event.getType() == StatusEvent.CLOSE) {
            StatusPublisher.getInstance().close();
        }
    }

}
