/*
 * Carries one track's fields as set, with no logic beyond accessors: its names, the album it
 * belongs to by name and by id, its length, label and format strings, prices, coupon and whether
 * it can be bought.
 */
package com.zalvira.music.smartplayer.online.sony.bean;

/** A catalogue track. */
public class SonyAudioInfoBean {
    private String id;
    private String icon;
    private String name;
    private String artist;
    private String album;
    /**
     * An int, while the track's own id and SonyAlbumListBean's id are strings, so matching a track
     * to its album needs a conversion on one side.
     */
    private int albumId;
    /**
     * Reads 0 when unset; this class fixes no unit for it.
     */
    private int duration;
    private String labelList;
    private String format;
    private float price;
    /**
     * Spelled with a lower-case p, so its accessors are getDiscountprice and setDiscountprice, not
     * the getDiscountPrice used by the album beans.
     */
    private float discountprice;
    private int couponId;
    /**
     * A primitive boolean, so a track whose value was never set reads as not purchasable.
     */
    private boolean purchasable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLabelList() {
        return labelList;
    }

    public void setLabelList(String labelList) {
        this.labelList = labelList;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getDiscountprice() {
        return discountprice;
    }

    public void setDiscountprice(float discountprice) {
        this.discountprice = discountprice;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public boolean isPurchasable() {
        return purchasable;
    }

    public void setPurchasable(boolean purchasable) {
        this.purchasable = purchasable;
    }
}
