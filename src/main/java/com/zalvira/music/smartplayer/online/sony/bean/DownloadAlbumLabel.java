package com.zalvira.music.smartplayer.online.sony.bean;

/** A quality label icon of a download-mall album. */
public class DownloadAlbumLabel {
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
