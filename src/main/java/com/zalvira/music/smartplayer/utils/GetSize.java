/*
 * Pixel helpers based on the context's display metrics.
 */
package com.zalvira.music.smartplayer.utils;

import android.content.Context;

/** Screen sizes and dp conversion. */
public class GetSize {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds: 5 dp at density 1.5 is 7.5, plus 0.5 gives 8.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getscreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
