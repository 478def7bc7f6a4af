package com.zalvira.music.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.zalvira.music.smartplayer.utils.GetSize;

/** Layout and screen helpers. Not smartplayer.utils.Util and not sdk.Util. */
public class Util {

    /** Below this height (dp) a landscape screen takes the small layout. */
    private static final int SMALL_LAND_HEIGHT_DP = 400;

    /** Landscape layout: the player shows beside the content and the bottom bar is hidden. */
    public static boolean checkIsLanShow(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean checkIsUserLandScreenSmallLayout(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return checkIsLanShow(context) && configuration.screenHeightDp < SMALL_LAND_HEIGHT_DP;
    }

    public static int dip2px(Context context, float dpValue) {
        return GetSize.dip2px(context, dpValue);
    }

    /** Moves the view down by the status bar's height, for screens drawn under the status bar. */
    public static void reservedStatusBar(View view, Activity activity) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin += getStatusBarHeight(activity);
            view.setLayoutParams(params);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /** The full-screen player. */
    public static Intent getAudioPlayIntent(Context context) {
        return new Intent().setClassName(context, "com.zalvira.music.Activity.AudioPlayActivity");
    }

    /** Opens the player, except in the landscape layout, which shows it already. */
    public static void startAudioPlayActivityIfAllowed(Activity activity) {
        if (!checkIsLanShow(activity)) {
            activity.startActivity(getAudioPlayIntent(activity));
        }
    }

    /** The file name's extension without the dot, or "" when it has none. */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot + 1);
    }
}
