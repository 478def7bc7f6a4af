package com.zalvira.music.tools;

import android.content.Context;

import com.zalvira.music.R;
import com.zalvira.music.helpers.network.NetworkUtils;

public class NetStatus {

    /** Checks the network and tells the user when there is none. */
    public static boolean networkStatusOK(Context context) {
        boolean available = NetworkUtils.isNetworkAvailable(context);
        if (!available) {
            ToastTool.showToast(context, R.string.network_unavailable);
        }
        return available;
    }
}
