package com.zalvira.music.smartplayer.online.tidal;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.zalvira.music.online.ApiResponse;
import com.zalvira.music.online.OnlineTrack;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.user.Callback;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the Tidal service. Requests run off the main thread; every callback comes back on
 * the main thread. A reply with HTTP status 200 has code 0, any other its HTTP status.
 */
public class TidalManager {
    /** System property holding the service's base URL; unset, the service on this machine. */
    public static final String BASE_URL_PROPERTY = "zalvira.tidal.baseUrl";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/v1/";
    private static TidalManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TidalManager getInstance() {
        if (instance == null) {
            instance = new TidalManager();
        }
        return instance;
    }

    private static String baseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    public void getItemsOnPlaylist(String playlistId, String limit, String offset, Callback<ApiResponse> callback) {
        get("playlists/" + playlistId + "/items?limit=" + limit + "&offset=" + offset, callback);
    }

    public void getTracksOnAlbum(String albumId, String limit, String offset, Callback<ApiResponse> callback) {
        get("albums/" + albumId + "/tracks?limit=" + limit + "&offset=" + offset, callback);
    }

    /** An editorial list, e.g. "genres": a JSON array of {name, path, ...}. */
    public void getEditorialListPath(String path, Callback<ApiResponse> callback) {
        get(path, callback);
    }

    /** Asks the service for the subscription; true when its type is "HIFI". */
    public void isSubscriptionHiFi(final Callback<Boolean> callback) {
        get("subscription", new Callback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (response.getCode() != 0) {
                    callback.onError(new IOException("subscription request failed: " + response.getCode()));
                    return;
                }
                try {
                    callback.onSuccess("HIFI".equals(JSON.parseObject(response.getBody()).getString("type")));
                } catch (RuntimeException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /** A page of any list of the service, e.g. "genres/pop/albums" or "search/tracks?query=x". */
    public void getList(String path, int limit, int offset, Callback<ApiResponse> callback) {
        get(path + (path.contains("?") ? "&" : "?") + "limit=" + limit + "&offset=" + offset, callback);
    }

    /** An artist: {id, name, picture}. */
    public void getArtist(String artistId, Callback<ApiResponse> callback) {
        get("artists/" + artistId, callback);
    }

    /** Where a track streams from: {url, trackId, soundQuality}. */
    public void getStreamUrl(String trackId, Callback<ApiResponse> callback) {
        get("tracks/" + trackId + "/streamUrl?soundQuality=LOSSLESS", callback);
    }

    /** The tracks as one play list; each track gets its stream address as it starts (see TidalAudioInfo). */
    public MediaList<AudioInfo> createMediaList(List<? extends OnlineTrack> tracks) {
        Playlist playlist = Playlist.create("tidal", "Tidal", new ArrayList<>(), false);
        for (OnlineTrack track : tracks) {
            AudioItem item = new AudioItem();
            item.name = track.getTitle();
            item.album = track.getAlbumName();
            playlist.myResult().add(new TidalAudioInfo(item, track.getId(), playlist));
        }
        return playlist;
    }

    /** The 320x320 image of a cover id such as "24f52ab0-e7d6-414d-a650-20a4c686aa57". */
    public static String getPlaylistImageUrl(String coverId) {
        return baseUrl() + "images/" + coverId.replace('-', '/') + "/320x320.jpg";
    }

    private void get(String path, final Callback<ApiResponse> callback) {
        final String url = baseUrl() + path;
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    int status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    String body = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
                    ApiResponse response = new ApiResponse(status == HttpURLConnection.HTTP_OK ? 0 : status, body);
                    mainHandler.post(() -> callback.onSuccess(response));
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }
}
