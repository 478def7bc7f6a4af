package com.zalvira.music.smartplayer.online;

import java.util.List;

/** An online playlist model: a list of tracks, read by position. */
public abstract class SimpleOnlinePlaylist {

    public abstract List<?> getTrackList();

    public Object getItem(int position) {
        return getTrackList().get(position);
    }

    public int getSize() {
        List<?> tracks = getTrackList();
        return tracks == null ? 0 : tracks.size();
    }
}
