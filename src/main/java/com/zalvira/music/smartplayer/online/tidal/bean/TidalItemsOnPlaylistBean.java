package com.zalvira.music.smartplayer.online.tidal.bean;

import com.zalvira.music.online.OnlineTrack;

/**
 * A page of a playlist's items: {offset, limit, totalNumberOfItems, items: [{item: track, type}]}.
 */
public class TidalItemsOnPlaylistBean extends TidalListPage<TidalItemsOnPlaylistBean.PlaylistItem, OnlineTrack> {
    public OnlineTrack getItem(int index) {
        return items.get(index).item;
    }

    public static class PlaylistItem {
        public OnlineTrack item;
        public String type;
    }
}
