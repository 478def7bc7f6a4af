package com.zalvira.music.smartplayer.online.tidal.bean;

import com.zalvira.music.online.OnlineTrack;

/**
 * A page of a track list: {offset, limit, totalNumberOfItems, items: [track]}.
 */
public class TidalTrackListBean extends TidalListPage<TidalTrackListBean.ItemsBean, OnlineTrack> {
    public OnlineTrack getItem(int index) {
        return items.get(index);
    }

    public static class ItemsBean extends OnlineTrack {
    }
}
