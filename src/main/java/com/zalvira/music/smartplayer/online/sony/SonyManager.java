/*
 * Sends GET requests to the Sony catalogue server, turns the reply's data field into beans for
 * listeners, and builds player lists from track beans. Each public request method names an API
 * path, packs its query as alternating keys and values through params and picks a parser;
 * requestList and request then call onLoad, build the URL with url and run a Call, sending a reply
 * to the parser and listener or the error's message to onFail. Bought tracks can be kept per phone
 * tail number in a map guarded by the instance lock.
 */
package com.zalvira.music.smartplayer.online.sony;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.smartplayer.online.SimpleOnlinePlaylist;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumCategoryBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAreaListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyChannelResourceBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPagination;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPaidMusic;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPlaylistBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyPlaylistGroupInfoBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyRankingInfoBean;
import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.mediaprovider.query.QueryResult;
import com.zalvira.music.smartplayer.meta.AudioItem;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.user.Call;
import com.zalvira.music.smartplayer.user.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Client of the Sony hi-res catalogue and download-mall API. Each request runs off the main thread
 * ({@link Call}); listeners hear {@code onLoad} when the request starts and the result on the main thread.
 * The server's base URL is the system property {@value #BASE_URL_PROPERTY}.
 */
public class SonyManager {

    /**
     * Read again on every url() call, so setting the property redirects later requests without a
     * new instance.
     */
    public static final String BASE_URL_PROPERTY = "sony.api.url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8690/sony/";
    private static SonyManager instance;

    /**
     * Filled by savePaidMusic and read by getAllPaidMusic, both synchronized; it lives in memory
     * only, for as long as this instance.
     */
    private final Map<String, List<SonyPaidMusic>> paidMusicByTail = new HashMap<>();

    /**
     * onLoad runs in the calling thread before the request starts; onSuccess then gets the parsed
     * data with the reply's pagination and last flag, onFail the error's message.
     */
    public interface RequestListListener {
        void onLoad();

        /**
         * data is whatever the calling method's parser returned, so its type depends on the
         * request: a bean list, one bean or a String.
         */
        void onSuccess(Object data, SonyPagination pagination, boolean isLastPage);

        void onFail(String message);
    }

    /**
     * Used by requestTrackList: onSuccess gets the whole track list as a SimpleOnlinePlaylist
     * rather than a page with pagination.
     */
    public interface RequestTrackListListener {
        void onLoad();

        void onSuccess(SimpleOnlinePlaylist playlist);

        /** The message of the Throwable is JSON with the server's reason under "result". */
        void onFail(Throwable throwable);
    }

    /**
     * Lazily creates the one shared instance; synchronized so two first callers cannot each create
     * one.
     */
    public static synchronized SonyManager getInstance() {
        if (instance == null) {
            instance = new SonyManager();
        }
        return instance;
    }

    /** "" gives the album categories as beans; any other type gives the server's JSON array text. */
    public void requestAlbumCategoryList(String type, RequestListListener listener) {
        // type must not be null, since the parser calls type.isEmpty() when the reply arrives.
        requestList("album/categories", params("type", type), listener,
                data -> type.isEmpty() ? JSON.parseArray(data, SonyAlbumCategoryBean.class) : data);
    }

    public void requestAlbumList(String accessType, String categoryId, String subId, String genreId, String subGenreId,
                                 String filterOne, String filterTwo, String filterThree, String filterFour,
                                 int page, int pageSize, RequestListListener listener) {
        // Keys and values alternate in params, so each key must be directly followed by its value;
        // the four filters go out as filter1 to filter4.
        requestList("albums", params("accessType", accessType, "categoryId", categoryId, "subId", subId,
                        "genreId", genreId, "subGenreId", subGenreId, "filter1", filterOne, "filter2", filterTwo,
                        "filter3", filterThree, "filter4", filterFour, "page", page, "pageSize", pageSize),
                listener, data -> JSON.parseArray(data, SonyAlbumInfoBean.class));
    }

    public void getAlbumByArtist(String artist, String accessType, String genreId, String categoryId, String format,
                                 String typeId, int page, RequestListListener listener) {
        // Unlike requestAlbumList, no pageSize is sent with the page.
        requestList("artist/albums", params("artist", artist, "accessType", accessType, "genreId", genreId,
                        "categoryId", categoryId, "format", format, "typeId", typeId, "page", page),
                listener, data -> JSON.parseArray(data, SonyAlbumInfoBean.class));
    }

    public void requestChannelResourceList(String channelId, String genreId, String subGenreId, String resourceType,
                                           String sort, String genreFilter, int page, int pageSize,
                                           RequestListListener listener) {
        // resourceType goes to the server under the key "type".
        requestList("channel/resources", params("channelId", channelId, "genreId", genreId, "subGenreId", subGenreId,
                        "type", resourceType, "sort", sort, "genreFilter", genreFilter, "page", page, "pageSize", pageSize),
                listener, data -> JSON.parseArray(data, SonyChannelResourceBean.class));
    }

    public void requestAreaResourceList(int id, String code, String name, int page, int pageSize,
                                        RequestListListener listener) {
        // Here the data is parsed as a single object (SonyAreaListBean), not as an array like the
        // other list requests.
        requestList("area/resources", params("id", id, "code", code, "name", name, "page", page, "pageSize", pageSize),
                listener, data -> JSON.parseObject(data, SonyAreaListBean.class));
    }

    public void requestPlaylistCategoryList(RequestListListener listener) {
        // params() with no arguments gives an empty query array, so only the path identifies the
        // request.
        requestList("playlist/categories", params(), listener,
                data -> JSON.parseArray(data, SonyPlaylistGroupInfoBean.class));
    }

    /**
     * Searches the catalogue ("S" streaming or "D" download mall) for kind "albums"
     * (SonyAlbumInfoBean), "tracks" (SonyAudioInfoBean) or "artists" (names); "" filters let all through.
     */
    public void search(String kind, String text, String accessType, String category, String style, String tab,
                       String format, RequestListListener listener) {
        // The element type is fixed before sending: "tracks" gives SonyAudioInfoBean, "artists"
        // gives String, and any other kind, including "albums" or an unknown one, gives
        // SonyAlbumInfoBean.
        Class<?> type = "tracks".equals(kind) ? SonyAudioInfoBean.class : "artists".equals(kind) ? String.class : SonyAlbumInfoBean.class;
        requestList("search", params("kind", kind, "text", text, "accessType", accessType, "category", category,
                "style", style, "tab", tab, "format", format), listener, data -> JSON.parseArray(data, type));
    }

    /** The playlists of a playlist sub-category. */
    public void requestPlaylistList(String subId, RequestListListener listener) {
        requestList("playlists", params("subId", subId), listener, data -> JSON.parseArray(data, SonyPlaylistBean.class));
    }

    public void requestTrackRankingList(RequestListListener listener) {
        requestList("rankings", params(), listener, data -> JSON.parseArray(data, SonyRankingInfoBean.class));
    }

    public void requestTrackRankingByTypeCategoryList(String rankingTypeId, String categoryId,
                                                      RequestListListener listener) {
        // Ranking tracks parse as SonyAudioInfoBean, the same type search gives for "tracks".
        requestList("ranking/tracks", params("rankingTypeId", rankingTypeId, "categoryId", categoryId), listener,
                data -> JSON.parseArray(data, SonyAudioInfoBean.class));
    }

    public void requestTrackInfo(String trackId, RequestListListener listener) {
        // Parses one object, so the listener's data is a single SonyAudioInfoBean, not a list.
        requestList("track", params("id", trackId), listener, data -> JSON.parseObject(data, SonyAudioInfoBean.class));
    }

    /** type "album" gives a SonyAlbumListBean, "playlist" a SonyPlaylistBean. */
    public void requestTrackList(String type, String id, RequestTrackListListener listener) {
        // Any type other than "album" is read as a playlist; type is also the API path, so "album"
        // requests the path album and parses a SonyAlbumListBean.
        Class<? extends SimpleOnlinePlaylist> beanType = "album".equals(type) ? SonyAlbumListBean.class : SonyPlaylistBean.class;
        // Skips requestList, so pagination is not read, and a failure message becomes the JSON
        // inside an Exception, e.g. the message no rights turns into {"result":"no rights"}.
        request(type, params("id", id), listener::onLoad,
                reply -> listener.onSuccess(JSON.parseObject(reply.getString("data"), beanType)),
                message -> listener.onFail(new Exception(new JSONObject().fluentPut("result", message).toJSONString())));
    }

    /** Answers the share link of a resource as a String. */
    public void getSonyShareInfo(String id, String type, boolean withCover, String platform, RequestListListener listener) {
        // The parser passes the data through unchanged, so the listener gets the String from the
        // reply's data field; withCover goes out under "cover".
        requestList("share", params("id", id, "type", type, "cover", withCover, "platform", platform), listener, data -> data);
    }

    /** Pages here count from 0. */
    public void getPaidMusicsNoDecrypt(String email, String phoneTailNo, int page, int pageSize, String token,
                                       RequestListListener listener) {
        // The token travels in the query string alongside the other parameters.
        requestList("paid", params("email", email, "phoneTailNo", phoneTailNo, "page", page, "pageSize", pageSize,
                "token", token), listener, data -> JSON.parseArray(data, SonyPaidMusic.class));
    }

    public synchronized void savePaidMusic(String phoneTailNo, List<SonyPaidMusic> paidMusics) {
        // Stores a copy, so later changes to the caller's list don't reach the map; saving again
        // for the same tail number replaces the earlier list.
        paidMusicByTail.put(phoneTailNo, new ArrayList<>(paidMusics));
    }

    public synchronized List<SonyPaidMusic> getAllPaidMusic(String phoneTailNo) {
        // An unknown tail number gives a new empty list; either way the caller gets its own copy
        // to change.
        List<SonyPaidMusic> paidMusics = paidMusicByTail.get(phoneTailNo);
        return paidMusics == null ? new ArrayList<>() : new ArrayList<>(paidMusics);
    }

    /** The tracks as a list that plays them from the stream. */
    public MediaList<AudioInfo> createMediaList(List<SonyAudioInfoBean> tracks) {
        // Each call makes a new list named "sony"; tracks keep the beans' order, and each holds
        // this playlist so its play() can look up its own position.
        SonyPlaylist playlist = new SonyPlaylist("sony");
        for (SonyAudioInfoBean track : tracks) {
            playlist.add(new SonyAudioInfo(track, playlist));
        }
        return playlist;
    }

    public MediaList<AudioInfo> createMediaList(SonyAlbumListBean album) {
        return createMediaList(album.getTrackList());
    }

    public MediaList<AudioInfo> createMediaList(SonyPlaylistBean playlist) {
        return createMediaList(playlist.getTrackList());
    }

    /** The downloaded tracks, as a list that plays their files (position for position). */
    public MediaList<SonyLocalAudioInfo> createLocalMediaList(List<SonyAudioInfoBean> tracks) {
        // Each track goes both into the SonyPlaylist, which its play() uses, and into the
        // QueryResult backing the returned MediaList, so both hold the same objects at the same
        // positions.
        SonyPlaylist playlist = new SonyPlaylist("sony local");
        QueryResult<SonyLocalAudioInfo> items = new QueryResult<>();
        for (SonyAudioInfoBean track : tracks) {
            // A track with no preference entry or no file on disk gets a null path, as
            // getDownloadedPath returns null for both.
            String path = SonyDownManager.getInstance().getDownloadedPath(track.getId());
            SonyLocalAudioInfo item = new SonyLocalAudioInfo(track, path, playlist);
            playlist.add(item);
            items.add(item);
        }
        return new MediaList<>(items);
    }

    public MediaList<SonyLocalAudioInfo> createLocalMediaList(SonyAlbumListBean album) {
        return createLocalMediaList(album.getTrackList());
    }

    /**
     * Shared with SonyAudioInfo and SonyLocalAudioInfo: streamed tracks pass a null path, which
     * their play() fills with the stream URL, while local ones pass the downloaded file.
     */
    static AudioItem audioItem(SonyAudioInfoBean bean, String path) {
        AudioItem item = new AudioItem();
        item.name = bean.getName();
        item.artist = bean.getArtist();
        item.album = bean.getAlbum();
        // The bean's duration is taken as seconds and stored as milliseconds, e.g. 245 becomes
        // 245000; the product is an int, which holds durations up to 2147483 seconds.
        item.length = bean.getDuration() * 1000;
        item.path = path;
        return item;
    }

    /** The player's list for Sony tracks. */
    private static class SonyPlaylist extends Playlist {
        SonyPlaylist(String name) {
            super(name, name);
        }

        /**
         * Appends the AudioInfo itself to the inherited mResult, whereas Qobuz lists add an
         * AudioItem through addAudio.
         */
        void add(AudioInfo track) {
            mResult.add(track);
        }
    }

    private void requestList(String path, Object[] query, RequestListListener listener,
                             Function<String, Object> parse) {
        // Every list request passes through here: the parser turns the reply's data string into
        // the listener's object, while pagination and the last flag come from the same reply.
        request(path, query, listener::onLoad, reply -> {
            // getBooleanValue gives false when "last" is absent, so such a reply reads as not the
            // last page.
            listener.onSuccess(parse.apply(reply.getString("data")), reply.getObject("pagination", SonyPagination.class),
                    reply.getBooleanValue("last"));
        }, listener::onFail);
    }

    /** Runs a GET off the main thread; a reply with code 0 goes to onReply, anything else to onFail. */
    private void request(String path, Object[] query, Runnable onLoad,
                         Consumer<JSONObject> onReply, Consumer<String> onFail) {
        // onLoad runs synchronously in the caller's thread, before the Call is even built.
        onLoad.run();
        // The mapper passes the whole reply through, so onReply sees data, pagination and last
        // together.
        new Call<JSONObject>(url(path, query), reply -> reply).call(new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reply) {
                onReply.accept(reply);
            }

            @Override
            public void onError(Throwable throwable) {
                // Only the message is passed on, so listeners get a String, which is null when the
                // Throwable has no message.
                onFail.accept(throwable.getMessage());
            }
        });
    }

    /** The URL of {@code path} of the API with the given query parameters. */
    static String url(String path, Object... query) {
        // Package-visible and static so SonyAudioInfo and SonyDownManager build stream and
        // download addresses from the same base URL as the requests.
        return Call.url(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL), path, query);
    }

    private static Object[] params(Object... keysAndValues) {
        // Returns the varargs array as it is; keys and values alternate, e.g. params("id", id)
        // gives the array ["id", id].
        return keysAndValues;
    }
}
