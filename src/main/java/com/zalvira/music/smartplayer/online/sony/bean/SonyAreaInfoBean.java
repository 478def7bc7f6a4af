/*
 * Holds the id, icon, name, artist and discounted price of an album in an area list, and is the
 * base to which SonyChannelResourceBean adds label strings.
 */
package com.zalvira.music.smartplayer.online.sony.bean;

/** An album of an area list. */
public class SonyAreaInfoBean {
    private String id;
    private String icon;
    private String name;
    private String artist;
    /**
     * Reads 0 until set; there is no separate full price here, unlike SonyAlbumListBean.
     */
    private float discountPrice;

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

    public float getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }
}
