package com.zalvira.music.smartplayer.online.tidal.bean;

import com.zalvira.music.online.OnlinePage;
import com.zalvira.music.online.OnlineTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a playlist's items: {offset, limit, totalNumberOfItems, items: [{item: track, type}]}.
 */
public class TidalItemsOnPlaylistBean implements OnlinePage<OnlineTrack> {
    private int offset;
    private int totalNumberOfItems;
    private List<PlaylistItem> items = new ArrayList<>();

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

    public void setItems(List<PlaylistItem> items) {
        this.items = items;
    }

    public int getSize() {
        return items.size();
    }

    public OnlineTrack getItem(int index) {
        return items.get(index).item;
    }

    public static class PlaylistItem {
        public OnlineTrack item;
        public String type;
    }
}
