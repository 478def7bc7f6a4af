package com.zalvira.music.smartplayer.online.qobuz.bean;

import com.zalvira.music.online.OnlineTrack;

import java.util.List;

/**
 * A Qobuz album or playlist with its tracks, as the service sends it:
 * {id, tracks: {items: [track, ...]}}.
 */
public class OnlineListBean {
    private String id;
    private TracksBean tracks;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TracksBean getTracks() {
        return tracks;
    }

    public void setTracks(TracksBean tracks) {
        this.tracks = tracks;
    }

    /** The number of tracks. */
    public int getSize() {
        return tracks == null || tracks.getItems() == null ? 0 : tracks.getItems().size();
    }

    public static class TracksBean {
        private List<OnlineTrack> items;

        public List<OnlineTrack> getItems() {
            return items;
        }

        public void setItems(List<OnlineTrack> items) {
            this.items = items;
        }
    }
}
