package com.zalvira.music.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartplayer.meta.playlist.Playlist;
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

    /** Lays the screen out under the status bar and moves the view down by the bar's height. */
    public static void reservedStatusBar(View view, Activity activity) {
        int statusBarHeight = layoutUnderStatusBar(activity);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin += statusBarHeight;
            view.setLayoutParams(params);
        }
    }

    /** Lets the screen draw under the status bar; returns the bar's height, which it must keep clear. */
    public static int layoutUnderStatusBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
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

    /** Lays this app out at densityDpi from now on: its display metrics take that density. */
    public static void setDensity(Context context, int densityDpi) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        metrics.scaledDensity = metrics.scaledDensity / metrics.density * densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        metrics.density = (float) densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        metrics.densityDpi = densityDpi;
    }

    /**
     * True when track realIndex of this playlist is the one playing already (and the list was not
     * just rebuilt), so the caller leaves it playing.
     */
    public static boolean checkInfo_Player_Playlist(Context context, boolean playlistChanged, boolean fromOnline, Playlist playlist, int realIndex) {
        SmartPlayer player = SmartPlayer.getInstance();
        return !playlistChanged && player.getCurrentPlayingList() == playlist && playlist.getPosition() == realIndex && player.isPlaying();
    }

    /** The permission to read the audio files on storage, asked for when the app lacks it. */
    public static void scanRuquest(Activity activity) {
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.READ_EXTERNAL_STORAGE";
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        }
    }

    /** This build asks before a scan only through the permission request, never in a dialog of its own. */
    public static boolean isShowScanEnsureDialog() {
        return false;
    }
}
