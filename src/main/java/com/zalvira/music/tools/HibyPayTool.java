package com.zalvira.music.tools;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.online.sony.CouponBean;
import com.zalvira.music.smartplayer.event.PayResultEvent;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAlbumListBean;
import com.zalvira.music.smartplayer.online.sony.bean.SonyAudioInfoBean;
import com.zalvira.music.smartplayer.user.Call;
import com.zalvira.music.smartplayer.user.Callback;
import com.zalvira.music.smartplayer.user.HibyUser;
import com.zalvira.music.smartplayer.user.UserManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment of the Sony download mall. Holds the coupons chosen for the current order and places orders
 * with the payment service (base URL: the system property {@value #BASE_URL_PROPERTY}), which prices
 * them with their coupons; a free order is paid at once. The outcome of a purchase is posted as a sticky
 * {@link PayResultEvent} for the order screen; an exchange, made from the album screen, is told in a toast.
 */
public class HibyPayTool {

    public static final String BASE_URL_PROPERTY = "hiby.pay.url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8690/pay/";
    private static HibyPayTool instance;
    private volatile List<CheckCoupon> sonyDownloadCoupon = new ArrayList<>();

    /** A coupon chosen for the good it names, picked at row {@code childPost} of coupon group {@code groupPost}. */
    public static class CheckCoupon {
        private final CouponBean couponBean;
        private final int childPost;
        private final int groupPost;

        public CheckCoupon(CouponBean couponBean, int childPost, int groupPost) {
            this.couponBean = couponBean;
            this.childPost = childPost;
            this.groupPost = groupPost;
        }

        public CouponBean getCouponBean() {
            return couponBean;
        }

        public int getChildPost() {
            return childPost;
        }

        public int getGroupPost() {
            return groupPost;
        }
    }

    public static synchronized HibyPayTool getInstance() {
        if (instance == null) {
            instance = new HibyPayTool();
        }
        return instance;
    }

    /** A copy of the chosen coupons (never null); changes to it count once handed back to the setter. */
    public List<CheckCoupon> getSonyDownloadCoupon() {
        return new ArrayList<>(sonyDownloadCoupon);
    }

    /** Sets the chosen coupons; null clears them. */
    public void setSonyDownloadCoupon(List<CheckCoupon> coupons) {
        sonyDownloadCoupon = coupons == null ? new ArrayList<>() : new ArrayList<>(coupons);
    }

    /** Buys the tracks, each with the coupon chosen for its position (the last one chosen for it). */
    public void requestSonyHiresDownMallTrackListPay(Activity activity, List<SonyAudioInfoBean> tracks) {
        JSONArray goods = new JSONArray();
        for (int i = 0; i < tracks.size(); i++) {
            int couponId = 0;
            for (CheckCoupon coupon : sonyDownloadCoupon) {
                if (coupon.getCouponBean().isForTrack(tracks.get(i).getId())) {
                    couponId = coupon.getCouponBean().getId();
                }
            }
            goods.add(good(tracks.get(i).getId(), "T", couponId));
        }
        pay(activity, goods, false);
    }

    /** Buys the whole album with the first chosen coupon, if any. */
    public void requestSonyHiresDownMallAlbumPay(Activity activity, SonyAlbumListBean album) {
        List<CheckCoupon> coupons = sonyDownloadCoupon;
        pay(activity, new JSONArray().fluentAdd(good(album.getId(), "A", coupons.isEmpty() ? 0 : coupons.get(0).getCouponBean().getId())), false);
    }

    /** Takes the album for the coupon set on it. */
    public void requestSonyHiresDownMallAlbumExchange(Activity activity, SonyAlbumListBean album) {
        pay(activity, new JSONArray().fluentAdd(good(album.getId(), "A", album.getCouponId())), true);
    }

    private static JSONObject good(String id, String type, int couponId) {
        return new JSONObject().fluentPut("id", id).fluentPut("type", type).fluentPut("couponId", couponId);
    }

    private void pay(Activity activity, JSONArray goods, boolean exchange) {
        HibyUser user = UserManager.getInstance().currentActiveUser();
        new Call<>(Call.url(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL), "order", "goods", goods.toJSONString(),
                "token", user == null ? null : user.token()), reply -> reply.getJSONObject("data").getBooleanValue("paid"))
                .call(new Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean paid) {
                        if (!exchange) {
                            EventBus.getDefault().postSticky(new PayResultEvent(true, paid));
                        } else if (paid) {
                            Toast.makeText(activity, "兑换成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        if (!exchange) {
                            EventBus.getDefault().postSticky(new PayResultEvent(true, false));
                        }
                    }
                });
    }
}
