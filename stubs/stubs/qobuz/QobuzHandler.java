/*
 * Every answer comes from the data file and its one fixed user. Unlike the Qobuz API, which needs
 * an app_id on each request and takes the user from the login token, this stub checks no
 * credentials at all. Favourites and user playlists therefore always belong to the data file's
 * user, whoever asks.
 */
package stubs.qobuz;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubs.sony.SonyCatalogueServer;

/**
 * Stand-in for the Qobuz service, served by {@link SonyCatalogueServer} under /qobuz/: genres,
 * albums, playlists (the user's own among them), artists, the user's favourites, search and track
 * streams, all computed from stubs/data/qobuz-catalogue.json. Lists are paged by limit and offset.
 * An unknown id or path answers HTTP 404.
 */
public class QobuzHandler implements HttpHandler {
    private final JSONObject data;
    private final String base;

    public QobuzHandler(String base) throws IOException {
        this.base = base;
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/qobuz-catalogue.json")), StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            q.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        byte[] body;
        int status = 200;
        try {
            Object reply = answer(exchange.getRequestURI().getPath().substring("/qobuz/".length()), q);
            body = reply instanceof byte[] ? (byte[]) reply : JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 404;
            body = new JSONObject().fluentPut("message", String.valueOf(e.getMessage())).toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> q) {
        String user = data.getJSONObject("user").getString("id");
        switch (path) {
            case "genre/list":
                return new JSONObject().fluentPut("genres", new JSONObject().fluentPut("items", data.getJSONArray("genres")));
            case "album/get":
                return album(find("albums", q.get("album_id")));
            case "playlist/get":
                return playlist(find("playlists", q.get("playlist_id")));
            case "playlist/getUserPlaylists":
                return new JSONObject().fluentPut("playlists", new JSONObject().fluentPut("items",
                        list("playlists", p -> user.equals(p.getString("ownerId")), this::playlistSummary)));
            case "track/stream":
                find("tracks", q.get("track_id"));
                return SonyCatalogueServer.silence();
            case "album/getFeatured":
                return page("albums", a -> a.getString("genreId").equals(q.get("genre_id")), q);
            case "playlist/getFeatured":
                return page("playlists", p -> p.getString("genreId").equals(q.get("genre_id")) && !user.equals(p.getString("ownerId")), q);
            case "artist/get":
                return artist(find("artists", q.get("artist_id")));
            case "artist/list": {
                JSONObject artist = find("artists", q.get("artist_id"));
                String id = artist.getString("id");
                Predicate<JSONObject> byArtist = track -> find("albums", track.getString("albumId")).getString("artistId").equals(id);
                switch (q.get("type")) {
                    case "tracks":
                        return page("tracks", byArtist, q);
                    case "artists":
                        return page("artists", a -> a.getString("genreId").equals(artist.getString("genreId")) && !a.getString("id").equals(id), q);
                    case "playlists":
                        return page("playlists", p -> p.getJSONArray("trackIds").stream().anyMatch(t -> byArtist.test(find("tracks", (String) t))), q);
                    default:
                        return page("albums", a -> a.getString("artistId").equals(id), q);
                }
            }
            case "favorite/getUserFavorites": {
                List<String> ids = data.getJSONObject("user").getJSONObject("favorites").getJSONArray(q.get("type")).toJavaList(String.class);
                return page(q.get("type"), item -> ids.contains(item.getString("id")) || user.equals(item.getString("ownerId")), q);
            }
            case "catalog/search": {
                String query = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
                return page(q.get("type"), item -> (item.containsKey("title") ? item.getString("title") : item.getString("name"))
                        .toLowerCase(Locale.ROOT).contains(query), q);
            }
            default:
                throw new IllegalArgumentException("no such path: " + path);
        }
    }

    private Function<JSONObject, JSONObject> view(String type) {
        switch (type) {
            case "tracks":
                return this::track;
            case "albums":
                return this::albumSummary;
            case "playlists":
                return this::playlistSummary;
            default:
                return this::artist;
        }
    }

    private JSONObject artist(JSONObject artist) {
        return new JSONObject().fluentPut("id", artist.getString("id")).fluentPut("name", artist.getString("name"))
                .fluentPut("picture", base + "/qobuz/cover/" + artist.getString("id") + ".png");
    }

    private JSONObject track(JSONObject track) {
        JSONObject album = albumSummary(find("albums", track.getString("albumId")));
        return new JSONObject().fluentPut("id", track.getString("id")).fluentPut("title", track.getString("title"))
                .fluentPut("audioQuality", album.getString("audioQuality")).fluentPut("performer", album.get("artist"))
                .fluentPut("album", new JSONObject().fluentPut("id", album.getString("id"))
                        .fluentPut("title", album.getString("title")).fluentPut("cover", album.getString("cover")));
    }

    private JSONObject albumSummary(JSONObject album) {
        JSONObject artist = find("artists", album.getString("artistId"));
        return new JSONObject().fluentPut("id", album.getString("id")).fluentPut("title", album.getString("title"))
                .fluentPut("cover", base + "/qobuz/cover/" + album.getString("id") + ".png")
                .fluentPut("artist", new JSONObject().fluentPut("id", artist.getString("id")).fluentPut("name", artist.getString("name")))
                .fluentPut("releaseDate", album.getString("releaseDate")).fluentPut("audioQuality", album.getString("audioQuality"))
                .fluentPut("numberOfTracks", album.getJSONArray("trackIds").size());
    }

    private JSONObject album(JSONObject album) {
        return albumSummary(album).fluentPut("tracks", new JSONObject().fluentPut("items", tracks(album.getJSONArray("trackIds"))));
    }

    private JSONObject playlistSummary(JSONObject playlist) {
        String cover = base + "/qobuz/cover/" + playlist.getString("id") + ".png";
        return new JSONObject().fluentPut("id", playlist.getString("id")).fluentPut("contentId", playlist.getString("id"))
                .fluentPut("name", playlist.getString("name")).fluentPut("cover", cover)
                .fluentPut("artistName", playlist.getString("ownerName"))
                .fluentPut("numberOfTracks", playlist.getJSONArray("trackIds").size());
    }

    private JSONObject playlist(JSONObject playlist) {
        return playlistSummary(playlist).fluentPut("owner", new JSONObject().fluentPut("id", playlist.getString("ownerId")))
                .fluentPut("tracks", new JSONObject().fluentPut("items", tracks(playlist.getJSONArray("trackIds"))));
    }

    private List<JSONObject> tracks(JSONArray ids) {
        return ids.toJavaList(String.class).stream().map(id -> track(find("tracks", id))).collect(Collectors.toList());
    }

    private List<JSONObject> list(String name, Predicate<JSONObject> filter, Function<JSONObject, JSONObject> view) {
        JSONArray items = data.getJSONArray(name);
        if (items == null) {
            throw new IllegalArgumentException("no such list: " + name);
        }
        return items.stream().map(item -> (JSONObject) item).filter(filter).map(view).collect(Collectors.toList());
    }

    private JSONObject find(String name, String id) {
        return list(name, item -> item.getString("id").equals(id), item -> item).stream().findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no such item: " + id));
    }

    /**
     * {offset, limit, totalNumberOfItems, items} of the matching items of a list from offset on;
     * a page of playlists has its items under playlists.items.
     */
    private JSONObject page(String name, Predicate<JSONObject> filter, Map<String, String> q) {
        List<JSONObject> items = list(name, filter, view(name));
        int limit = Integer.parseInt(q.getOrDefault("limit", "50"));
        int offset = Math.min(items.size(), Integer.parseInt(q.getOrDefault("offset", "0")));
        List<JSONObject> shown = new ArrayList<>(items.subList(offset, Math.min(items.size(), offset + limit)));
        JSONObject page = new JSONObject().fluentPut("offset", offset).fluentPut("limit", limit).fluentPut("totalNumberOfItems", items.size());
        return name.equals("playlists") ? page.fluentPut("playlists", new JSONObject().fluentPut("items", shown)) : page.fluentPut("items", shown);
    }
}
