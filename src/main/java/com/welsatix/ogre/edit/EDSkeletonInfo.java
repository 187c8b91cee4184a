/*
 * Pairs a skeleton name with an animation name and converts them to and from JSON through
 * MTJSONUtils. Neither static method throws. serialInfo returns null for a null argument or a
 * toJson failure, and deserialInfo returns null for text MTUtils.isValidString rejects or a
 * fromJson failure.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class EDSkeletonInfo {

    private static final String TAG = "EDSkeletonInfo";


    /**
     * Both names start empty rather than null.
     */
    public String skeletonName = "";
    public String animateName = "";

    public String getSkeletonName() {
        return skeletonName;
    }

    public void setSkeletonName(String skeletonName) {
        this.skeletonName = skeletonName;
    }

    public String getAnimateName() {
        return animateName;
    }

    public void setAnimateName(String animateName) {
        this.animateName = animateName;
    }

    /**
     * The caught exception is printed and logged under TAG before null is returned.
     */
    public static String serialInfo(EDSkeletonInfo nsEDSkeletonInfo) {
        if (nsEDSkeletonInfo == null) {
            return null;
        }

        String json = null;
        try {
            json = MTJSONUtils.toJson(nsEDSkeletonInfo);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return json;
    }

    public static EDSkeletonInfo deserialInfo(String strJson) {
        if (!MTUtils.isValidString(strJson)) {
            return null;
        }
        EDSkeletonInfo nsEDSkeletonInfo = null;

        try {
            nsEDSkeletonInfo = MTJSONUtils.fromJson(strJson, EDSkeletonInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            nsEDSkeletonInfo = null;
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return nsEDSkeletonInfo;
    }
}
