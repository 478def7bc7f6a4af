package com.zalvira.music.onlinesource.sonyhires.downMall;

/**
 * The download mall's hand-off between its screens: an order (an album or a list of tracks) for the
 * order screen, or the coupons that apply to an order for the coupon screen.
 */
public class SonyMallEvent {

    /** Data: List&lt;SonyAudioInfoBean&gt;. */
    public static final int TYPE_TRACKS = 1;
    /** Data: SonyAlbumListBean. */
    public static final int TYPE_ALBUM = 2;
    /** Data: org.json.JSONArray of {coupon, goodList}. */
    public static final int TYPE_COUPONS = 3;

    private final Object data;
    private final int type;

    public SonyMallEvent(Object data, int type) {
        this.data = data;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
