package com.zalvira.music.online;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.smartplayer.online.tidal.TidalManager;

/**
 * Builds a list tile from one item of a server page: an album ({id, title, cover, artist,
 * releaseDate, audioQuality}) or a playlist ({uuid, title, squareImage, numberOfTracks,
 * description}).
 */
public class AlbumFactory {

    /** idx is the item's place in its page; -1 when the caller does not track it. */
    public static AlbumItem create(Object pageItem, int idx) {
        if (pageItem instanceof AlbumItem) {
            return (AlbumItem) pageItem;
        }
        JSONObject json = (JSONObject) JSON.toJSON(pageItem);
        String uuid = json.getString("uuid");
        String id = json.containsKey("id") ? json.getString("id") : uuid;
        String title = json.containsKey("title") ? json.getString("title") : json.getString("name");
        String cover = json.containsKey("cover") ? json.getString("cover")
                : json.containsKey("squareImage") ? json.getString("squareImage") : json.getString("image");
        if (cover != null && !cover.startsWith("http")) {
            cover = TidalManager.getPlaylistImageUrl(cover);
        }
        JSONObject artist = json.getJSONObject("artist");
        String subtitle = artist != null ? artist.getString("name") : json.getString("numberOfTracks");
        String detail = json.containsKey("releaseDate") ? json.getString("releaseDate") : json.getString("description");
        JSONObject quality = new JSONObject();
        quality.put("audioQuality", json.getString("audioQuality"));
        return new AlbumItem(id, uuid != null ? uuid : id, title, cover, subtitle, detail, quality.toJSONString());
    }
}
