package com.zalvira.music.smartplayer.online.tidal.bean;

import com.alibaba.fastjson.JSONObject;

/** A page of albums, playlists or artists: {offset, limit, totalNumberOfItems, items: [...]}. */
public class TidalPageBean extends TidalListPage<JSONObject, JSONObject> {
    public JSONObject getItem(int index) {
        return items.get(index);
    }
}
