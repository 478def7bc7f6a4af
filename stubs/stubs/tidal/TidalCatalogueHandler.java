package stubs.tidal;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the Tidal service, served by the stand-in catalogue server under /tidal/: it answers
 * from a small data file (stubs/data/tidal-catalogue.json) with pages of genres, albums, playlists,
 * artists and tracks ({offset, limit, totalNumberOfItems, items}), searches, favourites and stream
 * addresses. The subscription is "FREE" (not HiFi) unless a test's own call sets it.
 */
public class TidalCatalogueHandler implements HttpHandler {
    private final JSONObject data;
    private final String base;
    private volatile boolean hifi;

    public TidalCatalogueHandler(String base) throws IOException {
        this.base = base;
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/tidal-catalogue.json")), StandardCharsets.UTF_8));
    }

    /** The test's side of a subscription: HiFi or not. */
    public void setHiFiSubscription(boolean hifi) {
        this.hifi = hifi;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // Only the query parameters used below are read, so no session or countryCode is checked,
        // unlike the Tidal API, which rejects requests without them.
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        String[] path = exchange.getRequestURI().getPath().substring("/tidal/".length()).split("/");
        Object reply = answer(path, query);
        // The error body carries only a status, without the subStatus and userMessage fields of
        // Tidal's error replies.
        byte[] body = (reply == null ? "{\"status\":404}" : JSON.toJSONString(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String[] path, Map<String, String> q) {
        String kind = path.length > 2 ? path[2] : null;
        switch (path[0]) {
            case "genres":
                return path.length == 1 ? data.getJSONArray("genres") : page(list(path[2], item -> path[1].equals(genreOf(path[2], item))), q);
            case "playlists":
                JSONObject playlist = find("playlists", "uuid", path[1]);
                return playlist == null ? null : page(playlist.getJSONArray("tracks").stream().map(id -> new JSONObject()
                        .fluentPut("type", "track").fluentPut("item", track(find("tracks", "id", (String) id)))).collect(Collectors.toList()), q);
            case "albums":
                return page(list("tracks", track -> track.getString("album").equals(path[1])), q);
            case "artists":
                JSONObject artist = find("artists", "id", path[1]);
                if (artist == null || kind == null) {
                    return artist == null ? null : artist(artist);
                }
                return page(list(kind, item -> kind.equals("artists") ? !item.getString("id").equals(path[1]) && item.getString("genre").equals(artist.getString("genre"))
                        : kind.equals("playlists") ? item.getJSONArray("tracks").stream().anyMatch(id -> path[1].equals(artistOf((String) id)))
                        : path[1].equals(kind.equals("albums") ? item.getString("artist") : artistOf(item.getString("id")))), q);
            case "favorites":
                JSONArray ids = data.getJSONObject("favorites").getJSONArray(path[1]);
                return page(list(path[1], item -> ids.contains(item.getString(path[1].equals("playlists") ? "uuid" : "id"))), q);
            case "search":
                String text = q.get("query").toLowerCase();
                return page(list(path[1], item -> item.getString(path[1].equals("artists") ? "name" : "title").toLowerCase().contains(text)), q);
            case "subscription":
                return new JSONObject().fluentPut("type", hifi ? "HIFI" : "FREE");
            case "tracks":
                // Any known track gets a stream address whatever the subscription, and the
                // requested soundQuality is only echoed back, whereas Tidal limits the quality it
                // serves to a non-HiFi subscription.
                return find("tracks", "id", path[1]) == null ? null : new JSONObject().fluentPut("trackId", path[1])
                        .fluentPut("soundQuality", q.get("soundQuality")).fluentPut("url", base + "stream/" + path[1] + ".flac");
            default:
                return null;
        }
    }

    private JSONObject find(String key, String idKey, String id) {
        return data.getJSONArray(key).stream().map(JSONObject.class::cast).filter(item -> item.getString(idKey).equals(id)).findFirst().orElse(null);
    }

    private String artistOf(String trackId) {
        return find("albums", "id", find("tracks", "id", trackId).getString("album")).getString("artist");
    }

    private String genreOf(String key, JSONObject item) {
        return key.equals("tracks") ? find("albums", "id", item.getString("album")).getString("genre") : item.getString("genre");
    }

    /** The items of one kind that pass the filter, as the service shows them. */
    private List<Object> list(String key, Predicate<JSONObject> filter) {
        return data.getJSONArray(key).stream().map(JSONObject.class::cast).filter(filter).map(item -> key.equals("tracks") ? track(item)
                : key.equals("albums") ? album(item) : key.equals("artists") ? artist(item) : playlist(item)).collect(Collectors.toList());
    }

    private JSONObject artist(JSONObject artist) {
        return new JSONObject().fluentPut("id", artist.getString("id")).fluentPut("name", artist.getString("name"))
                .fluentPut("picture", base + "images/artist/" + artist.getString("id") + "/320x320.jpg");
    }

    private JSONObject album(JSONObject album) {
        JSONObject artist = find("artists", "id", album.getString("artist"));
        return ((JSONObject) album.clone()).fluentPut("artist", new JSONObject().fluentPut("id", artist.getString("id")).fluentPut("name", artist.getString("name")));
    }

    private JSONObject playlist(JSONObject playlist) {
        JSONObject copy = (JSONObject) playlist.clone();
        copy.put("numberOfTracks", ((JSONArray) copy.remove("tracks")).size());
        return copy;
    }

    private JSONObject track(JSONObject track) {
        JSONObject album = album(find("albums", "id", track.getString("album")));
        return ((JSONObject) track.clone()).fluentPut("artist", album.get("artist")).fluentPut("album", new JSONObject()
                .fluentPut("id", album.getString("id")).fluentPut("title", album.getString("title")).fluentPut("cover", album.getString("cover")));
    }

    private JSONObject page(List<?> items, Map<String, String> q) {
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "50"));
        return new JSONObject().fluentPut("offset", offset).fluentPut("limit", limit).fluentPut("totalNumberOfItems", items.size())
                .fluentPut("items", items.subList(Math.min(offset, items.size()), Math.min(offset + limit, items.size())));
    }
}
