package com.zalvira.music.smartplayer.user;

import com.zalvira.music.online.sony.SonyVipData;

/** The account service's shop: the products on sale. */
public class PayManager {

    private static PayManager instance;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /** The Sony membership tiers on sale and the page that explains them. */
    public Call<SonyVipData> findSonyProductPrice() {
        return UserManager.getInstance().call("sony/products", reply -> reply.getObject("data", SonyVipData.class));
    }
}
