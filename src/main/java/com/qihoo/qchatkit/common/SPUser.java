package com.qihoo.qchatkit.common;

import android.content.Context;
import android.content.SharedPreferences;

/** The chat kit's own saved settings (group notice, keyboard heights). */
public class SPUser {
    private static final String NAME = "qchatkit_sp_user";
    private static final SPUser sInstance = new SPUser();

    public static SPUser getInstance() {
        return sInstance;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void putValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public String getValue(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public int getIntValue(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }
}
