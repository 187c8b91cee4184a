/*
 * Holds three float components x, y and z, which EDAttachmentInfo uses for scale and position, and
 * converts them to and from JSON through MTJSONUtils. Failures and missing input give null rather
 * than an exception.
 */
package com.welsatix.ogre.edit;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class EDVectorXYZInfo {

    private static final String TAG = "EDVectorXYZInfo";

    /**
     * Each component starts at 0, so a new instance is the zero vector.
     */
    public float x = 0;
    public float y = 0;
    public float z = 0;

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

    /**
     * A null vector returns null. A toJson exception is printed, logged and returned as null.
     */
    public static String serialInfo(EDVectorXYZInfo nsEDVectorXYZInfoEDVectorXYZInfo) {
        if (nsEDVectorXYZInfoEDVectorXYZInfo == null) {
            return null;
        }

        String json = null;
        try {
            json = MTJSONUtils.toJson(nsEDVectorXYZInfoEDVectorXYZInfo);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return json;
    }

    /**
     * Returns null before parsing when MTUtils.isValidString rejects the text, and after a caught
     * fromJson exception.
     */
    public static EDVectorXYZInfo deserialInfo(String strJson) {
        if (!MTUtils.isValidString(strJson)) {
            return null;
        }
        EDVectorXYZInfo nsEDVectorXYZInfo = null;

        try {
            nsEDVectorXYZInfo = MTJSONUtils.fromJson(strJson, EDVectorXYZInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            nsEDVectorXYZInfo = null;
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return nsEDVectorXYZInfo;
    }
}
