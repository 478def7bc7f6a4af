package com.zalvira.music.smartplayer.utils;

import android.content.Context;

/** Setting keys and resource strings. */
public class NameString {

    /** Resume the last song at start (boolean setting). */
    public static final String isPlayLastSong = "isPlayLastSong";
    /** Runs as a system app (int setting, 1 = yes). */
    public static final String SYSTEM_APP = "SYSTEM_APP";

    public static String getResoucesString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
