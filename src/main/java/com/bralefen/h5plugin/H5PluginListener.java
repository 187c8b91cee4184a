/*
 * Declares the callbacks an H5 plugin host implements: page lifecycle, URL and web-app loading,
 * video and touch-rectangle layout, popups, and JSON bridge, share and state calls. Two methods
 * return a JSONObject reply and may throw JSONException, and getViewRects returns rectangles keyed
 * by name.
 */
package com.bralefen.h5plugin;

import android.graphics.Rect;

import com.bralefen.h5plugin.bean.WebAppData;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface H5PluginListener {
    /**
     * Fixed ids for the play, scale and more buttons.
     */
    public static final String PLAY_BUTTON = "btnPlay";
    public static final String SCALE_BUTTON = "btnScale";
    public static final String MORE_BUTTON = "btnMore";

    void onResult(int id, String errMsg);

    void onPageClose();

    void openWebApp(WebAppData data, String packageUrl, String command, String params);

    void loadUrl(String url);

    void updateVideoRect(String state, int width, int height, int x, int y);

    /**
     * Returns the reply object for a bridge call; a JSONException is passed on to the caller
     * instead of being handled by the implementer.
     */
    JSONObject handleBridgeCall(JSONObject json) throws JSONException;

    void onJsMessage(String func, String params);

    void updateTouchRects(ArrayList<Rect> rects);

    void showWatchLiveList(List<WebAppWatchLiveItemBean> recommends, String letter, String letterBubble, String letterColor);

    void handleJsCall(JSONObject json);

    HashMap<String, Rect> getViewRects();

    void onStateChanged(JSONObject jsonData);

    void dismissPopup();

    JSONObject handleShareCall(JSONObject json) throws JSONException;

    void onResume();
}
