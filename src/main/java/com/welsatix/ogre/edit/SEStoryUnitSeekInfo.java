/*
 * Wraps one int, seekSegIdx (0 by default), for JSON transport. It uses the same null-on-failure
 * serialInfo/deserialInfo helpers as the other info classes.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class SEStoryUnitSeekInfo {
    private static final String TAG = "SEStoryUnitSeekInfo";
    /**
     * No bounds check is applied: any int, including a negative one, is stored and serialized as
     * given.
     */
    public int seekSegIdx = 0;

    public int getSeekSegIdx() {
        return seekSegIdx;
    }

    public void setSeekSegIdx(int seekSegIdx) {
        this.seekSegIdx = seekSegIdx;
    }

    //serialize json
    public static String serialInfo(SEStoryUnitSeekInfo info) {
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

    public static SEStoryUnitSeekInfo deserialInfo(String sText) {
        // Text failing MTUtils.isValidString is rejected before parsing. A parse exception also
        // ends in null.
        if(!MTUtils.isValidString(sText)) return null;

        SEStoryUnitSeekInfo info = null;
        try {
            info = MTJSONUtils.fromJson(sText, SEStoryUnitSeekInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return info;
    }
}
