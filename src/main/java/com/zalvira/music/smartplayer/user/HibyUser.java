package com.zalvira.music.smartplayer.user;

import com.zalvira.music.online.sony.SonyUserVipData;

/** The signed-in account: its e-mail, session token and the Sony membership last read for it. */
public class HibyUser {

    private final String email;
    private final String token;
    private volatile SonyUserVipData sonyUserVipData;

    HibyUser(String email, String token) {
        this.email = email;
        this.token = token;
    }

    public String email() {
        return email;
    }

    public String token() {
        return token;
    }

    /** The membership as last read by {@link #updateSonyVipData}, or null. */
    public SonyUserVipData getSonyUserVipData() {
        return sonyUserVipData;
    }

    public void updateSonyVipData(Callback<SonyUserVipData> callback) {
        UserManager.getInstance().call("sony/vip", reply -> sonyUserVipData = reply.getObject("data", SonyUserVipData.class),
                "email", email, "token", token).call(callback);
    }

    /** Unlinks the Sony account from this user. */
    public void logoutSony(Callback<Boolean> callback) {
        UserManager.getInstance().call("sony/logout", reply -> {
            sonyUserVipData = null;
            return true;
        }, "email", email, "token", token).call(callback);
    }
}
