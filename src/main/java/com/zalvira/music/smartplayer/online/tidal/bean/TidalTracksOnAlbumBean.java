package com.zalvira.music.smartplayer.online.tidal.bean;

import com.zalvira.music.online.OnlineTrack;

/**
 * A page of an album's tracks: {offset, limit, totalNumberOfItems, items: [track]}.
 */
public class TidalTracksOnAlbumBean extends TidalListPage<OnlineTrack, OnlineTrack> {
    public OnlineTrack getItem(int index) {
        return items.get(index);
    }
}
