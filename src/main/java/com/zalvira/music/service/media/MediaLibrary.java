/*
 * Serves the library to media browsers as a tree. getChildren maps a parent id to the four root
 * categories, to all tracks, to the collections of one category, or to the tracks of one named
 * collection. A track id is its category path joined by "/" before its uuid. playFromMediaId
 * splits that path back off to rebuild the same track list for MediaListManager. Searches scan all
 * tracks on one field, and tracks() turns any path into a list, with an unknown or missing
 * category meaning the whole library.
 */
package com.zalvira.music.service.media;

import android.content.res.Resources;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;

import com.zalvira.music.R;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.medialist.MediaListManager;
import com.zalvira.music.smartplayer.mediaprovider.MediaCollection;
import com.zalvira.music.smartplayer.mediaprovider.MediaProviderManager;
import com.zalvira.music.smartplayer.mediaprovider.query.QueryResult;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.player.PlayerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * The browse tree of the library for media browsers: from "_ROOT_" all tracks, albums, artists
 * and genres; a track's id is its category path then its uuid. Searches and playing by id.
 */
public class MediaLibrary {
    public static final String ROOT = "_ROOT_";
    public static final String ALL = "__ALL__";
    public static final String ALBUMS = "__ALBUMS__";
    public static final String ARTISTS = "__ARTISTS__";
    public static final String GENRES = "__GENRES__";

    public interface PlayCallback {
        void onResult(boolean success);
    }

    public MediaList getAudioList() {
        return MediaListManager.getInstance().getAllMusic();
    }

    public List<MediaBrowser.MediaItem> getChildren(String parentId, Resources resources) {
        List<MediaBrowser.MediaItem> items = new ArrayList<>();
        // The split is made at most once, so "__ALBUMS__/Some/Name" keeps "Some/Name" whole in
        // path[1], and an id with no "/" gives length 1.
        String[] path = parentId.split(MediaIdHelper.SEPARATOR, 2);
        if (ROOT.equals(parentId)) {
            items.add(browsable(ALL, resources.getString(R.string.all_music)));
            items.add(browsable(ALBUMS, resources.getString(R.string.browse_albums)));
            items.add(browsable(ARTISTS, resources.getString(R.string.browse_artists)));
            items.add(browsable(GENRES, resources.getString(R.string.browse_genres)));
        } else if (ALL.equals(parentId)) {
            addTracks(items, tracks(null, null), ALL);
        } else if (path.length == 1) {
            MediaList<? extends MediaCollection> collections = collections(parentId);
            for (int i = 0; collections != null && i < collections.size(); i++) {
                String name = collections.get(i).name();
                if (name != null) {
                    // The child id is category then name, e.g. createMediaId("Blue", "__ALBUMS__")
                    // gives "__ALBUMS__/Blue".
                    items.add(browsable(MediaIdHelper.createMediaId(name, parentId), name));
                }
            }
        } else {
            // Tracks get both path parts, so their ids read "__ALBUMS__/Blue/" plus the uuid,
            // which playFromMediaId splits back.
            addTracks(items, tracks(path[0], path[1]), path[0], path[1]);
        }
        return items;
    }

    /** The current playing list, as playable items. */
    public List<MediaBrowser.MediaItem> getPlaylistMediaItems() {
        List<MediaBrowser.MediaItem> items = new ArrayList<>();
        Playlist playlist = PlayerManager.getInstance().currentPlaylist();
        if (playlist != null) {
            // Queue items carry the ALL path, so playing one by id rebuilds the whole library, not
            // this playlist.
            addTracks(items, playlist.myResult(), ALL);
        }
        return items;
    }

    public void playFromMediaId(String mediaId, PlayCallback callback) {
        // The track key starts at the "[pathbase]" marker, and everything before it, less the
        // separator, is the category path. Example: "__ALBUMS__/Blue/[pathbase]..." has the marker
        // at index 16, so substring(0, 15) gives "__ALBUMS__/Blue" and the split gives
        // ["__ALBUMS__", "Blue"].
        int uuidAt = mediaId.indexOf("[pathbase]");
        String[] path = uuidAt > 0 ? mediaId.substring(0, Math.max(0, uuidAt - MediaIdHelper.SEPARATOR.length())).split(MediaIdHelper.SEPARATOR, 2) : new String[0];
        // Fewer than two parts, as with "__ALL__" or no marker, falls back to the whole library.
        List<AudioInfo> tracks = path.length >= 2 ? tracks(path[0], path[1]) : tracks(null, null);
        MediaList<AudioInfo> list = new MediaList<>(new QueryResult<>(tracks));
        // The list name joins category and name with Playlist.sign, and the root list is named
        // ALL.
        String name = path.length >= 2 ? path[0] + Playlist.sign + path[1] : ALL;
        int result = uuidAt < 0 ? -1 : MediaListManager.getInstance().play(name, list, mediaId.substring(uuidAt));
        // Only a return of 0 counts as success. A missing marker yields -1 and so reports false.
        callback.onResult(result == 0);
    }

    public List<MediaMetadata> searchSong(String query) {
        return search(query, AudioInfo::displayName);
    }

    public List<MediaMetadata> searchAlbum(String query) {
        return search(query, AudioInfo::album);
    }

    public List<MediaMetadata> searchArtist(String query) {
        return search(query, AudioInfo::artist);
    }

    public List<MediaMetadata> searchGenre(String query) {
        return search(query, AudioInfo::style);
    }

    private List<MediaMetadata> search(String query, Function<AudioInfo, String> field) {
        List<MediaMetadata> found = new ArrayList<>();
        // Both sides are lower-cased with Locale.ROOT, so matching ignores case whatever the
        // device locale. A null query is searched like an empty one.
        String key = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (AudioInfo audio : tracks(null, null)) {
            String value = field.apply(audio);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(key)) {
                // Results carry the ALL path, so playing one rebuilds the whole library.
                found.add(metadata(audio, ALL));
            }
        }
        return found;
    }

    private MediaList<? extends MediaCollection> collections(String category) {
        switch (category) {
            case ALBUMS:
                return MediaListManager.getInstance().getAllAlbum();
            case ARTISTS:
                return MediaListManager.getInstance().getAllArtist();
            case GENRES:
                return MediaListManager.getInstance().getAllStyle();
            default:
                return null;
        }
    }

    /** All tracks, or those of one album, artist or genre. */
    private List<AudioInfo> tracks(String category, String name) {
        // Category ids map to provider column names. Anything else, null included, means all
        // tracks.
        String column = ALBUMS.equals(category) ? "Album" : ARTISTS.equals(category) ? "Artist" : GENRES.equals(category) ? "Style" : null;
        if (column == null) {
            // Copied into a new list, so callers get their own list, not the manager's result.
            return new ArrayList<>(MediaListManager.getInstance().getAllMusic().myResult());
        }
        // This is an exact match on the column, so the name must equal the stored value.
        return MediaProviderManager.getInstance().currentProvider().query(AudioInfo.class).where().equalTo(column, name).done();
    }

    private static MediaBrowser.MediaItem browsable(String mediaId, String title) {
        return new MediaBrowser.MediaItem(new MediaDescription.Builder().setMediaId(mediaId).setTitle(title).build(),
                MediaBrowser.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * The path is put before each uuid to form the playable item's id.
     */
    private static void addTracks(List<MediaBrowser.MediaItem> items, List<AudioInfo> tracks, String... path) {
        for (AudioInfo audio : tracks) {
            items.add(new MediaBrowser.MediaItem(metadata(audio, path).getDescription(), MediaBrowser.MediaItem.FLAG_PLAYABLE));
        }
    }

    private static MediaMetadata metadata(AudioInfo audio, String... path) {
        return new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, MediaIdHelper.createMediaId(audio.uuid(), path))
                .putString(MediaMetadata.METADATA_KEY_TITLE, audio.displayName())
                .putString(MediaMetadata.METADATA_KEY_ARTIST, audio.artist())
                .putString(MediaMetadata.METADATA_KEY_ALBUM, audio.album())
                .putString(MediaMetadata.METADATA_KEY_GENRE, audio.style())
                .build();
    }
}
