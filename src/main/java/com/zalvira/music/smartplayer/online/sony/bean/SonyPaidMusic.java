/*
 * Holds one purchase as strings and a count; the album stays a raw string, so a reader must parse
 * it before use.
 */
package com.zalvira.music.smartplayer.online.sony.bean;

/** A purchase record: the album as JSON and what of it was bought. */
public class SonyPaidMusic {
    private String album;
    /**
     * Kept as text; no date type or format is enforced.
     */
    private String acquistionTime;
    private String goodType;
    /**
     * A primitive that reads 0 when unset; nothing here checks it against the album's track count.
     */
    private int paidTraksCount;

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAcquistionTime() {
        return acquistionTime;
    }

    public void setAcquistionTime(String acquistionTime) {
        this.acquistionTime = acquistionTime;
    }

    public String getGoodType() {
        return goodType;
    }

    public void setGoodType(String goodType) {
        this.goodType = goodType;
    }

    public int getPaidTraksCount() {
        return paidTraksCount;
    }

    public void setPaidTraksCount(int paidTraksCount) {
        this.paidTraksCount = paidTraksCount;
    }
}
