/*
 * Reads and writes typed settings in one private SharedPreferences file; each call looks the file
 * up again from the given context, so the singleton holds no state.
 */
package com.zalvira.music.smartplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one SharedPreferences file. */
public class ShareprefenceTool {

    private static final String FILE_NAME = "smartplayer_settings";
    private static ShareprefenceTool instance;

    public static synchronized ShareprefenceTool getInstance() {
        if (instance == null) {
            instance = new ShareprefenceTool();
        }
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        // The application context is used so every caller reaches the same file, whatever its own
        // context.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanShareprefence(String key, Context context, boolean defValue) {
        // The default comes back when the key is absent; a key stored with another type makes the
        // typed getter throw ClassCastException.
        return preferences(context).getBoolean(key, defValue);
    }

    public int getIntShareprefence(String key, Context context, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    public String getStringShareprefence(String key, Context context, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public void setIntSharedPreference(String key, int value, Context context) {
        // apply updates the in-memory value at once and writes to disk in the background, without
        // blocking the caller.
        preferences(context).edit().putInt(key, value).apply();
    }

    public void setBooleanSharedPreference(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public void setStringSharedPreference(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }
}
