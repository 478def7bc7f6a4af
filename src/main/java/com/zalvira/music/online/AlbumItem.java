/*
 * Holds the display strings that AlbumFactory derives from a server item; every field is set only
 * by the constructor and read through plain getters.
 */
package com.zalvira.music.online;

/**
 * One album or playlist tile of a list screen.
 */
public class AlbumItem {
    private String id;
    /**
     * When the item is built by AlbumFactory, this falls back to the id if the server item has no
     * uuid.
     */
    private String uuid;
    private String title;
    private String coverUrl;
    private String subtitle;
    private String detail;
    private String qualityInfo;

    /**
     * Values are stored as given, and any of them may be null, because AlbumFactory passes missing
     * JSON values through.
     */
    public AlbumItem(String id, String uuid, String title, String coverUrl, String subtitle, String detail, String qualityInfo) {
        this.id = id;
        this.uuid = uuid;
        this.title = title;
        this.coverUrl = coverUrl;
        this.subtitle = subtitle;
        this.detail = detail;
        this.qualityInfo = qualityInfo;
    }

    public String getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    /** JSON text with the key "audioQuality". */
    public String getQualityInfo() {
        return qualityInfo;
    }
}
