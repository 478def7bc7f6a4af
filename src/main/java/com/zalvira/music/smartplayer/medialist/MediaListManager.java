package com.zalvira.music.smartplayer.medialist;

import com.zalvira.music.smartplayer.contentprovider.ContentProvider;
import com.zalvira.music.smartplayer.mediaprovider.AlbumInfo;
import com.zalvira.music.smartplayer.mediaprovider.ArtistInfo;
import com.zalvira.music.smartplayer.mediaprovider.IMediaInfo;
import com.zalvira.music.smartplayer.mediaprovider.MediaFile;
import com.zalvira.music.smartplayer.mediaprovider.MediaProviderManager;
import com.zalvira.music.smartplayer.mediaprovider.PlaylistItem;
import com.zalvira.music.smartplayer.mediaprovider.StyleInfo;
import com.zalvira.music.smartplayer.mediaprovider.local.LocalProvider;
import com.zalvira.music.smartplayer.mediaprovider.query.QueryResult;
import com.zalvira.music.smartplayer.meta.playlist.IPlaylist;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The library's lists: all music, albums, artists, styles, searches and saved playlists. */
public class MediaListManager {
    private static MediaListManager sInstance;

    public static synchronized MediaListManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediaListManager();
        }
        return sInstance;
    }

    private LocalProvider provider() {
        return (LocalProvider) MediaProviderManager.getInstance().getProvider(LocalProvider.MY_ID);
    }

    public MediaList<AudioInfo> getAllMusic() {
        return provider().library();
    }

    public MediaList<AlbumInfo> getAllAlbum() {
        return searchAlbumForContains("");
    }

    public MediaList<ArtistInfo> getAllArtist() {
        return searchArtist("");
    }

    public MediaList<StyleInfo> getAllStyle() {
        return searchStyle("");
    }

    public MediaList<AlbumInfo> searchAlbumForContains(String name) {
        return new MediaList<>(provider().query(AlbumInfo.class).where().contains("Album", name).done());
    }

    public MediaList<ArtistInfo> searchArtist(String name) {
        return new MediaList<>(provider().query(ArtistInfo.class).where().contains("Artist", name).done());
    }

    public MediaList<StyleInfo> searchStyle(String name) {
        return new MediaList<>(provider().query(StyleInfo.class).where().contains("Style", name).done());
    }

    /** The tracks whose title, artist or album holds the words, ignoring case. */
    public MediaList<AudioInfo> rawQuery(String words) {
        String key = words.toLowerCase(Locale.ROOT);
        QueryResult<AudioInfo> hits = new QueryResult<>();
        for (AudioInfo audio : provider().library().myResult()) {
            if ((audio.displayName() + "\n" + audio.artist() + "\n" + audio.album()).toLowerCase(Locale.ROOT).contains(key)) {
                hits.add(audio);
            }
        }
        return new MediaList<>(hits);
    }

    /** The saved playlists but the favourites and recently played. */
    public MediaList<Playlist> getAllPlaylistPersist() {
        QueryResult<Playlist> playlists = new QueryResult<>();
        for (Map.Entry<String, List<String>> saved : ContentProvider.getInstance().playlists().entrySet()) {
            String name = saved.getKey();
            if (!name.equals(ContentProvider.getInstance().getFavPlaylistName()) && !name.equals(ContentProvider.getInstance().getRecentPlaylistName())) {
                playlists.add(Playlist.create(name, name, paths(getPlaylistItem(name)), true));
            }
        }
        return new MediaList<>(playlists);
    }

    /** The tracks of a saved playlist that the library holds; empty when there is no such list. */
    public MediaList<PlaylistItem> getPlaylistItem(String name) {
        List<String> uuids = ContentProvider.getInstance().playlists().get(name);
        QueryResult<PlaylistItem> items = new QueryResult<>();
        MediaList<AudioInfo> library = getAllMusic();
        for (String uuid : uuids == null ? new ArrayList<String>() : uuids) {
            int index = library.indexOf(uuid);
            if (index >= 0) {
                items.add(new PlaylistItem(library.get(index), name));
            }
        }
        return new MediaList<>(items);
    }

    public MediaList<PlaylistItem> getFavPlaylist() {
        return getPlaylistItem(ContentProvider.getInstance().getFavPlaylistName());
    }

    /** Lists are read afresh on each call, so no data of any class is held to drop. */
    public void resetDataByClass(Class<?> type) {
    }

    /**
     * Plays the track with that uuid (or file path) as part of a list of tracks or files, under
     * the playlist name given; 0 when it plays, -1 when the list doesn't hold it.
     */
    public int play(String playlistName, MediaList<? extends IMediaInfo> list, String uuid) {
        Playlist playlist = Playlist.create(playlistName, playlistName, paths(list), false);
        for (int i = 0; i < playlist.size(); i++) {
            AudioInfo audio = playlist.get(i);
            if (uuid.equals(audio.uuid()) || uuid.equals(audio.getMeta(IPlaylist.PlaylistItemInfo.MetaKey.AUDIO_PATH))) {
                playlist.playRealIndex(i);
                return 0;
            }
        }
        return -1;
    }

    /** The files of the tracks (or of the file entries) of a list, each once. */
    private static List<String> paths(MediaList<? extends IMediaInfo> list) {
        Set<String> paths = new LinkedHashSet<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            IMediaInfo item = list.get(i);
            if (item instanceof PlaylistItem) {
                item = ((PlaylistItem) item).audioInfo();
            }
            if (item instanceof AudioInfo) {
                paths.add((String) ((AudioInfo) item).getMeta(IPlaylist.PlaylistItemInfo.MetaKey.AUDIO_PATH));
            } else if (item instanceof MediaFile && !((MediaFile) item).isDirectory()) {
                paths.add(((MediaFile) item).path());
            }
        }
        return new ArrayList<>(paths);
    }
}
