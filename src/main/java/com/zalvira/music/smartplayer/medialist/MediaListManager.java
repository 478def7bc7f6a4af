package com.zalvira.music.smartplayer.medialist;

import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.contentprovider.LocalContentProvider;
import com.zalvira.music.smartplayer.mediaprovider.AlbumInfo;
import com.zalvira.music.smartplayer.mediaprovider.ArtistInfo;
import com.zalvira.music.smartplayer.mediaprovider.IMediaInfo;
import com.zalvira.music.smartplayer.mediaprovider.MediaCollection;
import com.zalvira.music.smartplayer.mediaprovider.MediaProvider;
import com.zalvira.music.smartplayer.mediaprovider.MediaProviderManager;
import com.zalvira.music.smartplayer.mediaprovider.PlaylistItem;
import com.zalvira.music.smartplayer.mediaprovider.StyleInfo;
import com.zalvira.music.smartplayer.mediaprovider.query.QueryResult;
import com.zalvira.music.smartplayer.meta.playlist.IPlaylist;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * The library's lists (all tracks, albums, genres, artists, searches) and the named playlists
 * (favourites, recently played, which follows the player). Lists handed out are refreshed by
 * resetDataByClass when the data of their kind changes.
 */
public class MediaListManager {
    private static final int RECENT_MAX = 100;
    private static MediaListManager sInstance;
    private final Map<String, QueryResult<PlaylistItem>> mPlaylists = new ConcurrentHashMap<>();
    private final Map<Class<?>, List<BooleanSupplier>> mRefreshers = new ConcurrentHashMap<>();

    public static synchronized MediaListManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediaListManager();
        }
        return sInstance;
    }

    private MediaListManager() {
        SmartPlayer.getInstance().addOnPlayerStateListener(new SmartPlayer.SimplePlayerStateListener() {
            @Override
            public void onAudioStarted(String uuid) {
                AudioInfo audio = SmartPlayer.getInstance().getCurrentPlayingAudioInfo();
                if (audio != null) {
                    QueryResult<PlaylistItem> recent = items(LocalContentProvider.RECENT_PLAYLIST);
                    PlaylistItem item = new PlaylistItem(LocalContentProvider.RECENT_PLAYLIST, audio);
                    recent.remove(item);
                    recent.add(0, item);
                    if (recent.size() > RECENT_MAX) {
                        recent.remove(RECENT_MAX);
                    }
                }
            }
        });
    }

    private MediaProvider provider() {
        return MediaProviderManager.getInstance().currentProvider();
    }

    private QueryResult<PlaylistItem> items(String name) {
        return mPlaylists.computeIfAbsent(name, key -> new QueryResult<>());
    }

    /** A list kept up to date: resetDataByClass(kind) loads it again. */
    private <T extends IMediaInfo> MediaList<T> list(Class<?> kind, Supplier<List<T>> load) {
        MediaList<T> list = new MediaList<>(new QueryResult<>(load.get()));
        WeakReference<MediaList<T>> handedOut = new WeakReference<>(list);
        mRefreshers.computeIfAbsent(kind, key -> new CopyOnWriteArrayList<>()).add(() -> {
            MediaList<T> alive = handedOut.get();
            if (alive != null) {
                alive.myResult().clear();
                alive.myResult().addAll(load.get());
                alive.startSync();
            }
            return alive != null;
        });
        return list;
    }

    public MediaList<AudioInfo> getAllMusic() {
        return list(AudioInfo.class, () -> new ArrayList<>(provider().audios()));
    }

    public MediaList<AlbumInfo> getAllAlbum() {
        return list(AlbumInfo.class, () -> provider().group(AlbumInfo::new, AudioInfo::album));
    }

    public MediaList<StyleInfo> getAllStyle() {
        return list(StyleInfo.class, () -> provider().group(StyleInfo::new, AudioInfo::style));
    }

    public MediaList<ArtistInfo> getAllArtist() {
        return list(ArtistInfo.class, () -> provider().group(ArtistInfo::new, AudioInfo::artist));
    }

    /** The named playlists, each as a list of its tracks. */
    public MediaList<Playlist> getAllPlaylistPersist() {
        return list(Playlist.class, () -> {
            List<Playlist> playlists = new ArrayList<>();
            for (Map.Entry<String, QueryResult<PlaylistItem>> entry : mPlaylists.entrySet()) {
                List<String> paths = new ArrayList<>();
                for (PlaylistItem item : entry.getValue()) {
                    paths.add((String) item.audioInfo().getMeta(IPlaylist.PlaylistItemInfo.MetaKey.AUDIO_PATH));
                }
                playlists.add(Playlist.create(entry.getKey(), entry.getKey(), paths, false));
            }
            return playlists;
        });
    }

    public MediaList<PlaylistItem> getPlaylistItem(String name) {
        return list(PlaylistItem.class, () -> new ArrayList<>(items(name)));
    }

    public MediaList<PlaylistItem> getFavPlaylist() {
        return getPlaylistItem(LocalContentProvider.FAV_PLAYLIST);
    }

    /** Tracks whose name, artist or album contains the words, ignoring case. */
    public MediaList<AudioInfo> rawQuery(String words) {
        String key = words.toLowerCase(Locale.ROOT);
        return list(AudioInfo.class, () -> {
            List<AudioInfo> found = new ArrayList<>();
            for (AudioInfo audio : provider().audios()) {
                if ((audio.displayName() + "\n" + audio.artist() + "\n" + audio.album()).toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(audio);
                }
            }
            return found;
        });
    }

    public MediaList<AlbumInfo> searchAlbumForContains(String name) {
        return list(AlbumInfo.class, () -> named(provider().group(AlbumInfo::new, AudioInfo::album), name));
    }

    public MediaList<ArtistInfo> searchArtist(String name) {
        return list(ArtistInfo.class, () -> named(provider().group(ArtistInfo::new, AudioInfo::artist), name));
    }

    public MediaList<StyleInfo> searchStyle(String name) {
        return list(StyleInfo.class, () -> named(provider().group(StyleInfo::new, AudioInfo::style), name));
    }

    private static <C extends MediaCollection> List<C> named(List<C> collections, String name) {
        List<C> found = new ArrayList<>();
        for (C collection : collections) {
            if (collection.name().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) {
                found.add(collection);
            }
        }
        return found;
    }

    /** Loads again the lists handed out of a kind (AudioInfo, AlbumInfo, Playlist, …). */
    public void resetDataByClass(Class<?> kind) {
        List<BooleanSupplier> refreshers = mRefreshers.get(kind);
        if (refreshers != null) {
            refreshers.removeIf(refresher -> !refresher.getAsBoolean());
        }
    }
}
