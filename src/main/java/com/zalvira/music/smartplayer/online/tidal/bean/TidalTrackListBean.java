package com.zalvira.music.smartplayer.online.tidal.bean;

import com.zalvira.music.online.OnlinePage;
import com.zalvira.music.online.OnlineTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a track list: {offset, limit, totalNumberOfItems, items: [track]}.
 */
public class TidalTrackListBean implements OnlinePage<OnlineTrack> {
    private int offset;
    private int totalNumberOfItems;
    private List<ItemsBean> items = new ArrayList<>();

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

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public int getSize() {
        return items.size();
    }

    public OnlineTrack getItem(int index) {
        return items.get(index);
    }

    public static class ItemsBean extends OnlineTrack {
    }
}
