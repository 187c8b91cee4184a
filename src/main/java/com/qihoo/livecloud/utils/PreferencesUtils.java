package com.qihoo.livecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file of the live-cloud SDK.
 */
public class PreferencesUtils {
    private final SharedPreferences preferences;

    public PreferencesUtils(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** 0 while unset. */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
