/*
 * Looks up the platform's status-bar height dimension by name, in pixels. It returns 0 when that
 * resource is not found.
 */
package com.zalvira.music.tools;

import android.content.Context;

/** Sizes of the screen's system bars. */
public class NotchScreenUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
