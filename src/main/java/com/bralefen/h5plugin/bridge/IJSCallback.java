package com.bralefen.h5plugin.bridge;

import org.json.JSONObject;

/**
 * Receives a bridge method's result to hand back to the page's JavaScript callback named by key.
 */
public interface IJSCallback {

    void callbackJS(String key, JSONObject jo);
}
