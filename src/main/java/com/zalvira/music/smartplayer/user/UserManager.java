package com.zalvira.music.smartplayer.user;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvira.music.online.sony.CouponBean;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The account service: the signed-in user, the download-mall coupons and redeem codes. The
 * server's base URL is the system property {@value #BASE_URL_PROPERTY}.
 */
public class UserManager {

    public static final String BASE_URL_PROPERTY = "hiby.account.url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8690/user/";
    private static UserManager instance;
    private volatile HibyUser activeUser;
    private volatile List<CouponBean> couponBeanList = new ArrayList<>();

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public HibyUser currentActiveUser() {
        return activeUser;
    }

    /**
     * Signs in (for the login screen); on success the user becomes {@link #currentActiveUser()}. The
     * credentials go in a POST body, not in the URL.
     */
    public Call<HibyUser> login(String email, String password) {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        String form = Uri.parse(Call.url(baseUrl, "login", "email", email, "password", password)).getEncodedQuery();
        return new Call<>(Call.url(baseUrl, "login"), form, reply -> activeUser = new HibyUser(email, reply.getString("data")));
    }

    /** The redeem page of the Sony account: "url", "Authorization", "parm-sign" and "Content-Type". */
    public Call<org.json.JSONObject> sonyRedeemCode(String email, String token) {
        return call("sony/redeem", reply -> parse(reply, org.json.JSONObject::new), "email", email, "token", token);
    }

    /** Redeems a download code; true when the server took it. */
    public Call<Boolean> updateDownloadCouponRedeem(String code) {
        return call("coupon/redeem", reply -> reply.getBooleanValue("data"), "code", code, "token", token());
    }

    /** The user's coupons; they are also kept for {@link #getCouponBeanList()}. */
    public Call<List<CouponBean>> findUserCoupons() {
        return call("coupons", reply -> couponBeanList = JSON.parseArray(reply.getString("data"), CouponBean.class),
                "token", token());
    }

    /** For goods [{id, type "A"|"T"}]: the coupons that apply, each {coupon, goodList}. */
    public Call<org.json.JSONArray> getGoodsCoupon(org.json.JSONArray goods) {
        return call("coupons/goods", reply -> parse(reply, org.json.JSONArray::new), "goods", goods, "token", token());
    }

    /** The coupons of the last {@link #findUserCoupons()}. */
    public List<CouponBean> getCouponBeanList() {
        return couponBeanList;
    }

    <T> Call<T> call(String path, Function<JSONObject, T> parse, Object... query) {
        return new Call<>(Call.url(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL), path, query), parse);
    }

    private String token() {
        HibyUser user = activeUser;
        return user == null ? null : user.token();
    }

    private interface JsonParser<T> {
        T parse(String json) throws org.json.JSONException;
    }

    private static <T> T parse(JSONObject reply, JsonParser<T> parser) {
        try {
            return parser.parse(reply.getString("data"));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
