package com.zalvira.music.online;

/**
 * One track row of an online list, as the server sends it:
 * {id, title, audioQuality, album: {title, cover}}.
 */
public class OnlineTrack {
    private String id;
    private String title;
    private String audioQuality;
    private Album album;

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

    /** "HI_RES", "MQA", "LOSSLESS", ... */
    public String getAudioQuality() {
        return audioQuality;
    }

    public void setAudioQuality(String audioQuality) {
        this.audioQuality = audioQuality;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public String getAlbumName() {
        return album == null ? null : album.title;
    }

    /** The album's cover id. */
    public String getCover() {
        return album == null ? null : album.cover;
    }

    public static class Album {
        public String title;
        public String cover;
    }
}
