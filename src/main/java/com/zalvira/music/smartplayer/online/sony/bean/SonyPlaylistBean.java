/*
 * Holds a playlist's id, title, icon and tracks on top of SimpleOnlinePlaylist, with accessors
 * only.
 */
package com.zalvira.music.smartplayer.online.sony.bean;

import com.zalvira.music.smartplayer.online.SimpleOnlinePlaylist;
import java.util.List;

/** A playlist with its tracks. */
public class SonyPlaylistBean extends SimpleOnlinePlaylist {
    private String id;
    private String title;
    private String icon;
    /**
     * Null until set, and returned as stored with no empty-list fallback, so check for null before
     * iterating.
     */
    private List<SonyAudioInfoBean> trackList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<SonyAudioInfoBean> getTrackList() {
        return trackList;
    }

    public void setTrackList(List<SonyAudioInfoBean> trackList) {
        // Stores the caller's list itself, not a copy.
        this.trackList = trackList;
    }
}
