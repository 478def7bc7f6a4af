/*
 * Plain holder for one album tile's fields, set and read only through its accessors; no method
 * checks or converts a value.
 */
package com.zalvira.music.smartplayer.online.sony.bean;

/** An album tile of a catalogue list. */
public class SonyAlbumInfoBean {
    private String id;
    private String small;
    private String name;
    private String artist;
    /**
     * Both label fields are plain strings here, not lists of AlbumLabel or DownloadAlbumLabel, and
     * nothing in this class parses them.
     */
    private String labelList;
    private String labelList4Download;
    /**
     * Stored as a free string; nothing here limits its values.
     */
    private String accessType;
    /**
     * A float that reads 0 when never set, so an unset discount price can't be told apart from a
     * price of zero.
     */
    private float discountPrice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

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

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }
}
