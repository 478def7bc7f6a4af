/*
 * Holds one parsed page of a Qobuz list as raw JSON objects and presents it through OnlinePage.
 * offset and totalNumberOfItems place the page within the whole list, while getSize and getItem
 * read only the items of this page.
 */
package com.zalvira.music.smartplayer.online.qobuz.bean;

import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.online.OnlinePage;

import java.util.List;

/** One page of a Qobuz list of tracks, artists or albums: {offset, totalNumberOfItems, items}. */
public class QobuzPageBean implements OnlinePage<JSONObject> {
    private int offset;
    private int totalNumberOfItems;
    private List<JSONObject> items;

    @Override
    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int getTotalNumberOfItems() {
        return totalNumberOfItems;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this.totalNumberOfItems = totalNumberOfItems;
    }

    public List<JSONObject> getItems() {
        return items;
    }

    public void setItems(List<JSONObject> items) {
        this.items = items;
    }

    @Override
    public int getSize() {
        return items == null ? 0 : items.size();
    }

    /**
     * Needs items to be set and index within 0..getSize()-1; only getSize treats missing items as
     * an empty page.
     */
    @Override
    public JSONObject getItem(int index) {
        return items.get(index);
    }
}
