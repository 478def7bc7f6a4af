package com.zalvira.music.smartplayer.online.sony.bean;

/** A quality label icon of a streamed album. */
public class AlbumLabel {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
