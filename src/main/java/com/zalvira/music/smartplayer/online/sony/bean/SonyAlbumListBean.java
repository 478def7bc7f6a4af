/*
 * Carries one album's detail: its names, image addresses, label and bitrate strings for streaming
 * and for download, its prices and its tracks, on top of SimpleOnlinePlaylist. Only fields with
 * accessors are added, so setting one field never changes another; price, discount and
 * discountPrice sit side by side and none is worked out from the others.
 */
package com.zalvira.music.smartplayer.online.sony.bean;

import com.zalvira.music.smartplayer.online.SimpleOnlinePlaylist;
import java.util.List;

/** An album with its tracks. */
public class SonyAlbumListBean extends SimpleOnlinePlaylist {
    private String id;
    private String large;
    private String normal;
    private String name;
    private String artist;
    private String description;
    private String labelList;
    private String labelList4Download;
    private String format;
    private String bitrate;
    /**
     * A separate string from bitrate, as labelList4Download is from labelList, so the download
     * value can differ from the streamed one.
     */
    private String bitrate4Download;
    /**
     * The price fields, like couponId, are primitives that read 0 until set, so zero can mean
     * either unset or free.
     */
    private float price;
    /**
     * An int, while price and discountPrice are floats; no code here ties discount to either of
     * them.
     */
    private int discount;
    private float discountPrice;
    private int couponId;
    /**
     * Stays null until setTrackList is called; unlike SonyAlbumGroupInfoBean.getSubList,
     * getTrackList has no empty-list fallback, so callers must check for null before looping.
     */
    private List<SonyAudioInfoBean> trackList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getBitrate4Download() {
        return bitrate4Download;
    }

    public void setBitrate4Download(String bitrate4Download) {
        this.bitrate4Download = bitrate4Download;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public List<SonyAudioInfoBean> getTrackList() {
        return trackList;
    }

    public void setTrackList(List<SonyAudioInfoBean> trackList) {
        // Keeps the given list itself, so later changes to that list show through getTrackList.
        this.trackList = trackList;
    }
}
