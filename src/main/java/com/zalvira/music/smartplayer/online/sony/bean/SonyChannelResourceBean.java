/*
 * Adds the streaming and download label strings to the area album fields it inherits, so code that
 * takes a SonyAreaInfoBean can also take one of these.
 */
package com.zalvira.music.smartplayer.online.sony.bean;

/** An album of a channel or rank list. */
public class SonyChannelResourceBean extends SonyAreaInfoBean {
    private String labelList;
    private String labelList4Download;

    public String getLabelList() {
        return labelList;
    }

    public void setLabelList(String labelList) {
        this.labelList = labelList;
    }

    public String getLabelList4Download() {
        return labelList4Download;
    }

    public void setLabelList4Download(String labelList4Download) {
        this.labelList4Download = labelList4Download;
    }
}
