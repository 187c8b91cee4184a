/*
 * Carries a layer's viewport rectangle, view mode and version, and converts them to and from JSON
 * through MTJSONUtils so the settings travel as a single string. Defaults give the full unit
 * rectangle x=0, y=0, width=1, height=1, with mode 0 and version "1.0".
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

public class MTLayerSettings {
    private static final String TAG = "MTLayerSettings";

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String version = "1.0";

    public float getViewX() {
        return viewX;
    }

    public void setViewX(float viewX) {
        this.viewX = viewX;
    }
    public float viewX = 0.0f;

    public float getViewY() {
        return viewY;
    }

    public void setViewY(float viewY) {
        this.viewY = viewY;
    }

    public float viewY = 0.0f;

    public float getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(float viewWidth) {
        this.viewWidth = viewWidth;
    }

    public float viewWidth = 1.0f;

    public float getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(float viewHeight) {
        this.viewHeight = viewHeight;
    }

    public float viewHeight = 1.0f;

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Stored as given, with no range check.
     */
    public int viewMode = 0;

    /**
     * Returns null for null input, and also when toJson throws, in which case the error is logged
     * through MTLog.
     */
    public static String serialInfo(MTLayerSettings middle) {
        if (middle == null) {
            return null;
        }

        String json = null;
        try {
            json = MTJSONUtils.toJson(middle);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "serialInfo failed");
        }
        return json;
    }

    /**
     * Returns null without logging when MTUtils.isValidString rejects the text, and returns null
     * after logging when parsing throws.
     */
    public static MTLayerSettings deserialInfo(String json) {
        if (!MTUtils.isValidString(json)) {
            return null;
        }

        MTLayerSettings middle = null;
        try {
            middle = MTJSONUtils.fromJson(json, MTLayerSettings.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "deserialInfo failed");
            return null;
        }
        return middle;
    }
}
