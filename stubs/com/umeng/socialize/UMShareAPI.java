/*
 * Stand-in for the Umeng share SDK's UMShareAPI, which no registry serves. Sharing goes through
 * Android's share chooser (share.ShareHelper), which returns no result, so there is nothing to hand on.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
