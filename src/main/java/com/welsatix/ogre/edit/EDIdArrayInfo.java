/*
 * Wraps a list of id strings so that MTJSONUtils can turn it into JSON and back.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class EDIdArrayInfo {
    private static final String TAG = "EDIdArrayInfo";
    /**
     * Starts as an empty list. setIdArray stores the caller's reference, so later changes to that
     * list show through here.
     */
    public List<String> IdArray = new ArrayList<String>();

    public List<String> getIdArray() {
        return IdArray;
    }

    public void setIdArray(List<String> IdArray) {
        this.IdArray = IdArray;
    }

    //serialize json
    public static String serialInfo(EDIdArrayInfo info) {
        // Null input gives null. A toJson exception is printed, logged and also turned into null.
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

    public static EDIdArrayInfo deserialInfo(String sText) {
        // Text that fails MTUtils.isValidString returns null without parsing. A parse exception
        // also yields null.
        if(!MTUtils.isValidString(sText)) return null;

        EDIdArrayInfo info = null;
        try {
            info = MTJSONUtils.fromJson(sText, EDIdArrayInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return info;
    }
}
