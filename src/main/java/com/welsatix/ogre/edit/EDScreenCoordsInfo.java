/*
 * Carries a screen x/y pair as floats, both 0 by default. The static serialInfo/deserialInfo
 * helpers convert it to and from JSON and return null on failure.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class EDScreenCoordsInfo {
    private static final String TAG = "EDScreenCoordsInfo";
    /**
     * Plain float coordinates. Nothing here fixes their unit or range.
     */
    public float ScreenX = 0.0f;
    public float ScreenY = 0.0f;

    public float getScreenX() {
        return ScreenX;
    }

    public void setScreenX(float ScreenX) {
        this.ScreenX = ScreenX;
    }

    public float getScreenY() {
        return ScreenY;
    }

    public void setScreenY(float ScreenY) {
        this.ScreenY = ScreenY;
    }

    //serialize json
    public static String serialInfo(EDScreenCoordsInfo info) {
        // Null input gives null. A toJson exception is printed, logged and returned as null.
        if(info == null) return null;

        String sJson = null;
        try {
            sJson = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return sJson;
    }

    public static EDScreenCoordsInfo deserialInfo(String sText) {
        // Text failing MTUtils.isValidString returns null before any parsing is attempted.
        if(!MTUtils.isValidString(sText)) return null;

        EDScreenCoordsInfo info = null;
        try {
            info = MTJSONUtils.fromJson(sText, EDScreenCoordsInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return info;
    }
}
