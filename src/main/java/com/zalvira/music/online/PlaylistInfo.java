package com.zalvira.music.online;

import com.zalvira.music.smartplayer.medialist.MediaList;
import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;
import com.zalvira.music.smartplayer.online.qobuz.bean.OnlineListBean;
import com.zalvira.music.smartplayer.online.tidal.TidalManager;

import java.util.ArrayList;
import java.util.List;

/**
 * What a detail screen opens: an album or a playlist ("ALBUMS"/"albums", "PLAYLISTS"/"playlists")
 * of a server. The list screens post it as the data of a sticky EventMessage (39 for Tidal, 45 for
 * Qobuz); the detail screen fills in the track count and the tracks as it loads them.
 */
public class PlaylistInfo {
    private final String type;
    private final String id;
    private final String title;
    private final String coverUrl;
    private final String description;
    private final String artistName;
    private final int selectedId;
    private int totalCount;
    private List tracks;
    private MediaList<AudioInfo> mediaList;

    /** A playlist known by its uuid only. */
    public PlaylistInfo(String uuid) {
        this("PLAYLISTS", 0, uuid, null, null, null, null, 0);
    }

    public PlaylistInfo(String type, int totalCount, String id, String title, String coverUrl, String description, String artistName, int selectedId) {
        this.type = type;
        this.totalCount = totalCount;
        this.id = id;
        this.title = title;
        this.coverUrl = coverUrl;
        this.description = description;
        this.artistName = artistName;
        this.selectedId = selectedId;
    }

    public String getType() {
        return type;
    }

    /** The number of tracks, as getTotalCount(). */
    public int getSize() {
        return totalCount;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List getTracks() {
        return tracks;
    }

    public void setTracks(List tracks) {
        this.tracks = tracks;
    }

    /** The tracks of a loaded Qobuz album or playlist (OnlineTrack rows). */
    public List parseTracks(OnlineListBean bean) {
        return bean.getTracks() == null || bean.getTracks().getItems() == null ? new ArrayList<>() : bean.getTracks().getItems();
    }

    /** The loaded tracks as a play list. */
    public MediaList<AudioInfo> createMediaList(List<? extends OnlineTrack> tracks) {
        return TidalManager.getInstance().createMediaList(tracks);
    }

    public void setMediaList(MediaList<AudioInfo> mediaList) {
        this.mediaList = mediaList;
    }
}
