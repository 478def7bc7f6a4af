package com.zalvira.music.smartplayer.online.tidal.bean;

import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.online.OnlinePage;

import java.util.ArrayList;
import java.util.List;

/** A page of albums, playlists or artists: {offset, limit, totalNumberOfItems, items: [...]}. */
public class TidalPageBean implements OnlinePage<JSONObject> {
    private int offset;
    private int totalNumberOfItems;
    private List<JSONObject> items = new ArrayList<>();

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotalNumberOfItems() {
        return totalNumberOfItems;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this.totalNumberOfItems = totalNumberOfItems;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    public int getSize() {
        return items.size();
    }

    public JSONObject getItem(int index) {
        return items.get(index);
    }
}
