/*
 * Holds one bone edit entry (a tag string, a float value, an int manual flag and an optional
 * four-float transform) and converts it to and from a JSON string through MTJSONUtils. serialInfo
 * and deserialInfo are static and need no setup, and both return null instead of throwing when
 * input is missing or conversion fails.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class BEBoneTagInfo {

    private static final String TAG = "BEBoneTagInfo";

    /**
     * Starts as an empty string rather than null, so getEditTag on a new instance does not return
     * null.
     */
    public String editTag = "";
    public float tagValue = 0;
    /**
     * Kept as an int flag rather than a boolean, 0 by default.
     */
    public int isManualSetting = 0;

    /**
     * Null until setTransform is called, so readers of getTransform must handle null.
     */
    public MTTransformInfo transform = null;

    public String getEditTag() {
        return editTag;
    }

    public void setEditTag(String editTag) {
        this.editTag = editTag;
    }

    public float getTagValue() {
        return tagValue;
    }

    public void setTagValue(float tagValue) {
        this.tagValue = tagValue;
    }

    public int getIsManualSetting() {
        return isManualSetting;
    }

    public void setIsManualSetting(int isManualSetting) {
        this.isManualSetting = isManualSetting;
    }

    public MTTransformInfo getTransform() {
        return transform;
    }

    public void setTransform(MTTransformInfo transform) {
        this.transform = transform;
    }


    /**
     * All four components start at 0 and are plain public fields, so they can be set directly or
     * through the setters.
     */
    public static class MTTransformInfo {
        public float w = 0;
        public float x = 0;
        public float y = 0;
        public float z = 0;

        public float getW() {
            return w;
        }

        public void setW(float w) {
            this.w = w;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getZ() {
            return z;
        }

        public void setZ(float z) {
            this.z = z;
        }
    }

    /**
     * Returns null for a null argument and also when MTJSONUtils.toJson throws. The exception is
     * printed and logged under TAG, so callers cannot tell the two null cases apart.
     */
    public static String serialInfo(BEBoneTagInfo nsBEBoneTagInfo) {
        if (nsBEBoneTagInfo == null) {
            return null;
        }

        String json = null;
        try {
            json = MTJSONUtils.toJson(nsBEBoneTagInfo);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return json;
    }

    /**
     * Text that MTUtils.isValidString rejects returns null before any parsing. A parse exception
     * is printed, logged and also turned into null, so a non-null result means fromJson completed.
     */
    public static BEBoneTagInfo deserialInfo(String strJson) {
        if (!MTUtils.isValidString(strJson)) {
            return null;
        }
        BEBoneTagInfo nsBEBoneTagInfo = null;

        try {
            nsBEBoneTagInfo = MTJSONUtils.fromJson(strJson, BEBoneTagInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            nsBEBoneTagInfo = null;
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return nsBEBoneTagInfo;
    }
}
