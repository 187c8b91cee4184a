package com.welsatix.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/** What the game engines are told of the device: its model, system and screen resolution. */
public class MTSystemInfo {
    public String model;
    public String system;
    public MTSize resolution = new MTSize(0, 0);

    public static MTSystemInfo getInstance(Context context) {
        if (context == null) {
            return null;
        }
        MTSystemInfo info = new MTSystemInfo();
        info.model = Build.MODEL;
        info.system = "Android " + Build.VERSION.RELEASE;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.resolution = new MTSize(dm.widthPixels, dm.heightPixels);
        return info;
    }

    public void set(MTSystemInfo other) {
        model = other.model;
        system = other.system;
        resolution = other.resolution.clone();
    }

    public static String serialInfo(MTSystemInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("model", info.model);
            json.put("system", info.system);
            json.put("width", info.resolution.mWidth);
            json.put("height", info.resolution.mHeight);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
