package com.zalvira.music.smartplayer;

import android.content.Context;

import com.zalvira.music.tools.SmartPlayerApplication;

/** The application context the player core works with. */
public class InitUtil {
    public static Context getApplicationContext() {
        return SmartPlayerApplication.getAppContext();
    }
}
