package com.zalvira.music.smartplayer.online.qobuz;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.online.OnlineTrack;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.online.qobuz.bean.OnlineListBean;
import com.zalvira.music.smartplayer.online.qobuz.bean.QobuzAlbumBean;
import com.zalvira.music.smartplayer.online.qobuz.bean.QobuzPlaylistBean;
import com.zalvira.music.smartplayer.user.Callback;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the Qobuz service. Requests run off the main thread, one after another; every callback
 * comes back on the main thread. A reply with HTTP status 200 has code 0, any other its HTTP status.
 */
public class QobuzManager {
    /** System property holding the service's base URL; unset, the service on this machine. */
    public static final String BASE_URL_PROPERTY = "zalvira.qobuz.baseUrl";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/qobuz/";
    private static QobuzManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Ids of the user's own playlists, fetched with the first playlist. */
    private volatile Set<String> userPlaylistIds;

    public static synchronized QobuzManager getInstance() {
        if (instance == null) {
            instance = new QobuzManager();
        }
        return instance;
    }

    private static String baseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    /** {genres: {items: [{id, name}]}} */
    public void getGenres(Callback<ApiResponse> callback) {
        get("genre/list", callback);
    }

    /** An album with its tracks (QobuzAlbumBean). */
    public void getTracksAlbum(String albumId, Callback<ApiResponse> callback) {
        get("album/get?album_id=" + encode(albumId), callback);
    }

    /** A playlist with its tracks (QobuzPlaylistBean); the user's own playlists are known after it. */
    public void getPlaylist(String playlistId, Callback<ApiResponse> callback) {
        String url = baseUrl() + "playlist/get?playlist_id=" + encode(playlistId);
        executor.execute(() -> {
            try {
                if (userPlaylistIds == null) {
                    try {
                        ApiResponse mine = fetch(baseUrl() + "playlist/getUserPlaylists");
                        if (mine.getCode() == 0) {
                            Set<String> ids = new HashSet<>();
                            JSON.parseObject(mine.getBody()).getJSONObject("playlists").getJSONArray("items")
                                    .forEach(item -> ids.add(((JSONObject) item).getString("id")));
                            userPlaylistIds = ids;
                        }
                    } catch (IOException | RuntimeException ignored) {
                        // The user's own playlists stay unknown; the next playlist asks again.
                    }
                }
                ApiResponse response = fetch(url);
                mainHandler.post(() -> callback.onSuccess(response));
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    /** One page of a list of the service, e.g. "album/getFeatured?genre_id=g1". */
    public void getList(String path, int limit, int offset, Callback<ApiResponse> callback) {
        get(path + (path.contains("?") ? "&" : "?") + "limit=" + limit + "&offset=" + offset, callback);
    }

    /** An artist: {id, name, picture}. */
    public void getArtist(String artistId, Callback<ApiResponse> callback) {
        get("artist/get?artist_id=" + encode(artistId), callback);
    }

    /** Whether the list is one of the user's own playlists (it may then remove tracks from it). */
    public boolean isUserPlaylist(OnlineListBean bean) {
        Set<String> ids = userPlaylistIds;
        return bean instanceof QobuzPlaylistBean && ids != null && ids.contains(bean.getId());
    }

    /** The list's tracks as a playlist the player plays: each track streams from the service. */
    public MediaList<AudioInfo> createMediaList(OnlineListBean bean) {
        Playlist playlist = Playlist.create("qobuz" + Playlist.sign + bean.getId(), bean.getId(), new ArrayList<>(), false);
        for (OnlineTrack track : bean.getTracks().getItems()) {
            AudioItem item = new AudioItem();
            item.name = track.getTitle();
            item.album = track.getAlbumName();
            item.artist = bean instanceof QobuzAlbumBean && ((QobuzAlbumBean) bean).getArtist() != null
                    ? ((QobuzAlbumBean) bean).getArtist().getName() : null;
            item.path = baseUrl() + "track/stream?track_id=" + encode(track.getId());
            playlist.addAudio(item);
        }
        return playlist;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void get(String path, final Callback<ApiResponse> callback) {
        final String url = baseUrl() + path;
        executor.execute(() -> {
            try {
                ApiResponse response = fetch(url);
                mainHandler.post(() -> callback.onSuccess(response));
            } catch (IOException e) {
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    private static ApiResponse fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
            return new ApiResponse(status == HttpURLConnection.HTTP_OK ? 0 : status, body);
        } finally {
            connection.disconnect();
        }
    }
}
