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

    /**
     * Sets one setting, keeping the type it has (a new one is a boolean for "true"/"false", a
     * number for digits, else text); 0 when set, -1 when the value doesn't fit the type.
     */
    public static int setConfigs(String key, String value) {
        Object old = settings().getAll().get(key);
        boolean isBoolean = value.matches("true|false");
        boolean isNumber = value.matches("-?\\d{1,9}");
        SharedPreferences.Editor editor = settings().edit();
        if (old instanceof Boolean || old == null && isBoolean) {
            if (!isBoolean) return -1;
            editor.putBoolean(key, Boolean.parseBoolean(value));
        } else if (old instanceof Integer || old == null && isNumber) {
            if (!isNumber) return -1;
            editor.putInt(key, Integer.parseInt(value));
        } else {
            editor.putString(key, value);
        }
        editor.apply();
        return 0;
    }
}
