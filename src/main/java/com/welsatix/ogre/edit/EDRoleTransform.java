/*
 * Pairs an integer reset marker with an EDTransformEuler and converts the pair to and from JSON
 * via MTJSONUtils.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class EDRoleTransform {
    private static final String TAG = "EDRoleTransform";

    /**
     * Kept as an int rather than a boolean and defaults to 0. Nothing here interprets its value.
     */
    private int isReset = 0;
    /**
     * Stays null until setTransformEuler or deserialization supplies it.
     */
    private EDTransformEuler transformEuler;

    public int getIsReset() {
        return isReset;
    }

    public void setIsReset(int isReset) {
        this.isReset = isReset;
    }

    public EDTransformEuler getTransformEuler() {
        return transformEuler;
    }

    public void setTransformEuler(EDTransformEuler transformEuler) {
        this.transformEuler = transformEuler;
    }

    //serialize json
    public static String serialInfo(EDRoleTransform info) {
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

    public static EDRoleTransform deserialInfo(String sText) {
        // Text that fails MTUtils.isValidString is rejected before parsing. A parse exception also
        // ends in null.
        if(!MTUtils.isValidString(sText)) return null;

        EDRoleTransform info = null;
        try {
            info = MTJSONUtils.fromJson(sText, EDRoleTransform.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return info;
    }
}
