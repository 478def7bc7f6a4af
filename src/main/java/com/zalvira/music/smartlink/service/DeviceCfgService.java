package com.zalvira.music.smartlink.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvira.music.smartplayer.InitUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's settings as the remote client reads and writes them.
 */
public class DeviceCfgService {
    /** The settings file of ShareprefenceTool. */
    private static final String SETTINGS = "smartplayer_settings";

    private static SharedPreferences settings() {
        return InitUtil.getApplicationContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    /** The named settings (keys joined by ",") as a JSON object; unset keys are left out. */
    public static String getConfigs(String args) {
        JSONObject configs = new JSONObject();
        try {
            for (String key : args.split(",")) {
                Object value = settings().getAll().get(key.trim());
                if (value != null) configs.put(key.trim(), value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configs.toString();
    }

    /** Sets one setting, keeping the type it has (boolean, int, long, float, else text); 0 when set, -1 when the value doesn't fit. */
    public static int setConfigs(String key, String value) {
        Object old = settings().getAll().get(key);
        SharedPreferences.Editor editor = settings().edit();
        try {
            if (old instanceof Boolean) editor.putBoolean(key, Boolean.parseBoolean(value));
            else if (old instanceof Integer) editor.putInt(key, Integer.parseInt(value));
            else if (old instanceof Long) editor.putLong(key, Long.parseLong(value));
            else if (old instanceof Float) editor.putFloat(key, Float.parseFloat(value));
            else editor.putString(key, value);
        } catch (NumberFormatException e) {
            return -1;
        }
        editor.apply();
        return 0;
    }
}
