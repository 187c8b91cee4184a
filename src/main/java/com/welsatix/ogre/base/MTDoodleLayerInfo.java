/*
 * Bundles device info, layer settings and a free-form init string for a doodle layer, and converts
 * the bundle to and from JSON with MTJSONUtils. Both conversions return null for null, rejected or
 * failing input, and they log any failure.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

public class MTDoodleLayerInfo {
    public String version = "1.0";
    public MTDeviceInfo deviceInfo;                       /**< 设备信息*/
    public MTLayerSettings settings;                      /**< layer 设置信息*/
    /**
     * Starts as an empty string rather than null, while deviceInfo and settings start null until
     * they are set or parsed.
     */
    public String initInfo = "";
    private static final String TAG = "MTDoodleLayerInfo";

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInitInfo() {
        return initInfo;
    }

    public void setInitInfo(String initInfo) {
        this.initInfo = initInfo;
    }

    public MTDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(MTDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public MTLayerSettings getSettings() {
        return settings;
    }

    public void setSettings(MTLayerSettings settings) {
        this.settings = settings;
    }

    /*
     * json串转换
     */
    public static String serialInfo(MTDoodleLayerInfo info) {
        String strJson = null;
        // A null info returns null before any conversion is tried.
        if (info == null) return strJson;
        try {
            strJson = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "serialInfo failed");
        }
        return strJson;
    }

    public static MTDoodleLayerInfo deserialInfo(String strJson) {
        MTDoodleLayerInfo info = null;
        // Strings that MTUtils.isValidString rejects return null without parsing.
        if (!MTUtils.isValidString(strJson)) return info;

        try {
            info = MTJSONUtils.fromJson(strJson, MTDoodleLayerInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "deserialInfo failed");
        }
        return info;
    }
}
