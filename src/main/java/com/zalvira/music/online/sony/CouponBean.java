package com.zalvira.music.online.sony;

/** A download-mall coupon: for an album (type "A") or a track ("T"); discount in percent, 0 = free. */
public class CouponBean {
    private int id;
    private int albumId;
    private int musicId;
    private String type;
    private String title;
    private String description;
    private int discount;
    private String expireDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /** Whether both coupons name the same good (the same track, or the same album). */
    public boolean isForSameGood(CouponBean other) {
        return musicId == other.musicId && albumId == other.albumId;
    }

    /** Whether this coupon names the track with that id. */
    public boolean isForTrack(String trackId) {
        return String.valueOf(musicId).equals(trackId);
    }
}
