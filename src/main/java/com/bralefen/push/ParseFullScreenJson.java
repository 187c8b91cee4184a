/*
 * Turns message text into a full-screen effect trigger: a JSON config pairs keywords with image
 * URLs, a per-keyword counter grows as messages contain a keyword, and once a counter reaches the
 * hit threshold the matching image is returned. Matching then pauses until a delayed message on
 * its own handler re-enables it and zeroes the counters after the configured wait.
 */
package com.bralefen.push;

import android.os.Message;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.statistics.EventAgentWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseFullScreenJson implements WeakHandler.IHandler {
    public String[] keywords;
    public String[] keyImages;
    public int hitNumber;
    public int waitTime;
    public int[] hitCounts;
    private String keywordsText;
    private String keyImagesText;
    private final int MSG_RESET = 1;
    private boolean active = true;
    /**
     * Read once from preferences at construction; later preference changes don't affect this
     * instance.
     */
    private boolean prefEnabled = true;
    WeakHandler handler = new WeakHandler(this);

    public ParseFullScreenJson(String extra) {
        prefEnabled = PreferenceManager.isFullScreenEffectEnabled();
        parseConfig(extra);
    }

    public void cancelPendingReset() {
        handler.removeMessages(MSG_RESET);
    }

    public String matchKeyword(String msg) {
        if (!active || !prefEnabled) return null;
        if (msg == null || TextUtils.isEmpty(msg)) return null;  //empty
        if (keywords == null || keywords.length == 0) return null;
        for (int i = 0; i < keywords.length; i++) {
            String keyword = keywords[i];
            if (keyword == null || TextUtils.isEmpty(keyword)) {
                continue;
            }
            // Only the first non-empty keyword found in msg counts; a hit below the threshold ends
            // the scan without checking later keywords.
            if (msg.contains(keyword)) {
                hitCounts[i]++;
                // With the default threshold of 100, the hundredth counted hit on a keyword
                // returns its image, and further calls return null until the reset fires.
                if (hitCounts[i] >= hitNumber) {
                    active = false; //disable
                    Message message = handler.obtainMessage(MSG_RESET);
                    handler.sendMessageDelayed(message, waitTime);
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "seffects_appear", "keyword", keywords[i]);
                    return keyImages[i];
                } else {
                    break;
                }
            }
        }
        return null;
    }

    public void resetHitCounts() {
        hitCounts = new int[keywords.length];
    }

    private void parseConfig(String value) {
        // Null or empty config falls back to the built-in default, as does malformed JSON or a
        // keyword list whose length differs from the image list.
        if (value == null || TextUtils.isEmpty(value)) {
            value = defaultConfig;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            keywordsText = jsonObject.getString("keywords");
            keyImagesText = jsonObject.getString("keyimages");
            hitNumber = jsonObject.getInt("hitnumber");
            // getInt also accepts numeric strings, as the default config uses; the value is in
            // seconds, so 120 becomes 120000 ms below.
            waitTime = jsonObject.getInt("waittime");
            keywords = keywordsText.split(",");
            keyImages = keyImagesText.split(",");
            hitCounts = new int[keywords.length];
            waitTime *= 1000;
            if (keywords == null || keyImages == null || keywords.length != keyImages.length) {
                parseConfig(defaultConfig);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Keeps a failing default from being reparsed again.
            if (!defaultConfig.equals(value)) {
                parseConfig(defaultConfig);
            }
        }
    }

    String defaultConfig = "" +
            "{\"keywords\" : \"女王,李晨,大黑牛,冰棒,冰冰\"," +
            "\"hitnumber\" : \"100\"," +
            "\"waittime\" : \"120\"," +
            "\"keyimages\" : \"http://image.cdn.example/9f030e13711b10a424d11cf6ab557cb1.jpg,http://image.cdn.example/a0a753c45418a5d319b750686ae4202a.jpg,http://image.cdn.example/a0a753c45418a5d319b750686ae4202a.jpg,http://image.cdn.example/79b2208ba191c7e4ee991b1237c7da8d.jpg,http://image.cdn.example/79b2208ba191c7e4ee991b1237c7da8d.jpg\"}";

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Runs waitTime milliseconds after a threshold hit, reopening matching with fresh
            // counters.
            case MSG_RESET:
                active = true;
                resetHitCounts();
                break;
        }
    }
}
