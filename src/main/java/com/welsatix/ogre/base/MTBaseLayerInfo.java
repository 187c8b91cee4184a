/*
 * Holds one layer's description (device and display parameters, layer settings and two resource
 * lists) and converts the whole object to and from a JSON string through MTJSONUtils. Callers fill
 * it through setters or the add methods, then pass it to serialInfo, and deserialInfo rebuilds an
 * instance from such a string. Both conversions return null instead of throwing when the input is
 * null, rejected or fails to convert.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

public class MTBaseLayerInfo {
    private static final String TAG = "MTBaseLayerInfo";
    public String version = "1.0";
    public MTDeviceInfo deviceInfo;
    public MTDisplayInfo displayInfo;
    public MTLayerSettings settings;
    /**
     * Both lists start empty rather than null, so add calls work on a fresh instance, but the
     * setters can replace them with any list, including null.
     */
    public List<MTResourceBean> resBeans = new ArrayList<>();
    public List<MTResourceInfo> resinfos = new ArrayList<>();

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

    public MTDisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public void setDisplayInfo(MTDisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    public MTLayerSettings getSettings() {
        return settings;
    }

    public void setSettings(MTLayerSettings settings) {
        this.settings = settings;
    }

    public void setResBeans(List<MTResourceBean> resBeans) {
        this.resBeans = resBeans;
    }

    public List<MTResourceBean> getResBeans() {
        return resBeans;
    }

    /**
     * Returns 0 after appending, or -19 without touching the list when bean is null. An equal bean
     * is appended again, not merged.
     */
    public int addResBean(MTResourceBean bean) {
        if (bean == null) return -19;
        resBeans.add(bean);
        return 0;
    }

    public List<MTResourceInfo> getResinfos() {
        return resinfos;
    }

    public void setResinfos(List<MTResourceInfo> resinfos) {
        this.resinfos = resinfos;
    }

    /**
     * The list is checked as well, because setResinfos can set it to null. Either null gives -21
     * and nothing is added.
     */
    public int addResInfo(MTResourceInfo resInfo) {
        if (resinfos == null || resInfo == null)
            return -21;
        resinfos.add(resInfo);
        return 0;
    }

    /*
     * json串转换
     */
    public static String serialInfo(MTBaseLayerInfo info) {
        String strJson = null;
        if (info == null) return strJson;
        try {
            // Any exception from the conversion is caught and logged here, so a failure reaches
            // the caller only as a null return.
            strJson = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "serialInfo failed");
        }
        return strJson;
    }

    public static MTBaseLayerInfo deserialInfo(String strJson) {
        MTBaseLayerInfo info = null;
        // Strings that MTUtils.isValidString rejects return null without any parse attempt.
        if (!MTUtils.isValidString(strJson)) return info;
        try {
            info = MTJSONUtils.fromJson(strJson, MTBaseLayerInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "deserialInfo failed");
        }
        return info;
    }

    //bean类
    public class MTResourceBean{
        /**
         * Pairs one resource description with its integer touch points; resourceInfo starts null
         * and touchPoints starts empty.
         */
        public MTResourceInfo resourceInfo;
        public List<Integer> touchPoints = new ArrayList<>();

        public MTResourceInfo getResourceInfo() {
            return resourceInfo;
        }

        public void setResourceInfo(MTResourceInfo resourceInfo) {
            this.resourceInfo = resourceInfo;
        }

        public List<Integer> getTouchPoints() {
            return touchPoints;
        }

        public void setTouchPoints(List<Integer> touchPoints) {
            this.touchPoints = touchPoints;
        }
    }
}
