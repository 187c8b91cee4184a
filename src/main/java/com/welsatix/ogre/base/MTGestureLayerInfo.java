/*
 * Has the same shape as the other layer holders: a version, device info and layer settings for a
 * gesture layer, turned into JSON and back with MTJSONUtils. Conversion failures are caught,
 * logged and reported as null.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

public class MTGestureLayerInfo {
    public String version = "1.0";
    /**
     * deviceInfo and settings start null; only version has a default.
     */
    public MTDeviceInfo deviceInfo;               /**< 视频渲染设备信息*/
    public MTLayerSettings settings;     /**< layer 初始化参数*/
    private static final String TAG = "MTGestureLayerInfo";

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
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
    public static String serialInfo(MTGestureLayerInfo info) {
        String strJson = null;
        if (info == null) return strJson;

        try {
            // Exceptions are caught here, so a failure reaches the caller only as a null return.
            strJson = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "serialInfo failed");
        }
        return strJson;
    }

    public static MTGestureLayerInfo deserialInfo(String strJson) {
        MTGestureLayerInfo info = null;
        // Strings rejected by MTUtils.isValidString return null without parsing.
        if (!MTUtils.isValidString(strJson)) return info;

        try {
            info = MTJSONUtils.fromJson(strJson, MTGestureLayerInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "deserialInfo failed");
        }
        return info;
    }
}
