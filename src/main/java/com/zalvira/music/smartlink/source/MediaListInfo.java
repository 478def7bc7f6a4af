/*
 * Carries the data of one list exchange: playlists, songs, metadata and tracks, plus selection,
 * search and result fields. Every field is public, so callers may use the accessors or touch the
 * fields directly. reset clears the selection, playlist name and size, three of the lists and the
 * result, and leaves the other fields as they were.
 */
package com.zalvira.music.smartlink.source;

import java.util.List;

public class MediaListInfo {
    /**
     * Lists stay null until set; the setters store the caller's list without copying.
     */
    public List<BriefListInfo> playlist;
    public String              mSelectUuid;
    public String              mPlaylistName;
    public int                 mPlaylistSize;

    public List<BriefSongInfo>  songlist;
    public List<BriefMetaInfo>  metaList;
    public List<BriefTrackInfo> trackList;

    /**
     * -1 after reset. The outcome of an action can also be carried in msg.
     */
    public int     result;
    public ActionMsg msg;

    /**
     * Search text, column type and order are set together by setSearchInfo, which also changes
     * mPlaylistName.
     */
    public String     text;       // search text
    public int        columnType;
    public String     orderBy;
    public String fromName;
    public String toName;
    public List<String> resultIds;
    public int resultSize;

    public List<String> actionIds;

    public List<BriefMetaInfo> getMetaList() {
        return metaList;
    }

    public List<BriefListInfo> getPlayList() {
        return playlist;
    }

    public String getPlaylistName() {
        return mPlaylistName;
    }

    public int getPlaylistSize() {
        return mPlaylistSize;
    }

    public int getResult() {
        return result;
    }

    public String getSelectUuid() {
        return mSelectUuid;
    }

    public List<BriefSongInfo> getSongList() {
        return songlist;
    }

    public List<BriefTrackInfo> getTrackList() {
        return trackList;
    }

    /**
     * trackList, msg, the search fields and the id lists keep their values. isFull does not change
     * what is cleared.
     */
    public void reset(boolean isFull) {
        mSelectUuid = "";

        mPlaylistName = "";
        mPlaylistSize = 0;

        playlist = null;
        songlist = null;
        metaList = null;

        result = -1;
    }

    public void setMetaList(List<BriefMetaInfo> metaList) {
        this.metaList = metaList;
    }

    public void setPlayList(List<BriefListInfo> playlist) {
        this.playlist = playlist;
    }

    public void setPlaylistName(String name) {
        mPlaylistName = name;
    }

    public void setPlaylistSize(int size) {
        mPlaylistSize = size;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Overwrites the playlist name as well, so a name set earlier with setPlaylistName is
     * replaced.
     */
    public void setSearchInfo(String text, int columnType, String orderBy, String playlistName) {
        this.text         = text;
        this.orderBy      = orderBy;
        this.columnType   = columnType;
        this.mPlaylistName = playlistName;
    }

    public void setSelectUuid(String uuid) {
        mSelectUuid = uuid;
    }

    public void setSongList(List<BriefSongInfo> songlist) {
        this.songlist = songlist;
    }

    public void setTrackList(List<BriefTrackInfo> trackList) {
        this.trackList = trackList;
    }

}
