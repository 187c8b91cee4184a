/*
 * Holds screen and timing parameters for rendering, with fixed defaults that initWithContext
 * partly overwrites from the running device. They cover size, density, dpi, a display mode chosen
 * from four constants, and scale and time factors. set copies every field from another instance,
 * and the copy constructor delegates to it. The object converts to and from JSON through
 * MTJSONUtils, returning null and writing a log entry on failure.
 */
package com.welsatix.ogre.base;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTSize;
import com.welsatix.utils.MTUtils;
import com.welsatix.utils.MTWinUtils;

public class MTDeviceInfo {
    private static final String TAG = "MTDeviceInfo";
    public static final int MT_DISPLAY_CLIP = 0; /**<缩放取景模式*/
    public static final int MT_DISPLAY_FIT = 1; /**<全屏拉伸模式*/
    public static final int MT_DISPLAY_FULL = 2; /**<全屏填充模式*/
    public static final int MT_DISPLAY_ORIGIN = 3; /**<原始比例模式*/

    /**
     * Every field has a default, so a new instance, or a copy made from null, starts at a 1080 by
     * 1920 size in MT_DISPLAY_CLIP mode.
     */
    public String version = "1.0";
    public int width = 1080;       /**< 屏幕宽度*/
    public int height = 1920;      /**< 屏幕高度*/
    public float density = (float)2.65;        /**< 屏幕密度*/
    public float xdpi = (float)403.1;          /**< x轴方向每英寸像素点数*/
    public float ydpi = (float)403.1;          /**< y轴方向每英寸像素点数*/
    public int displayMode = MT_DISPLAY_CLIP;  /**< 显示缩放模式*/
    public float scaleFactor = 1.0f;        /**< 渲染点密度*/
    public float timeFactor = 1.0f;         /**< 时间倍率因子*/
    public float timeInterval = 0.033333335f;  /**< 时间间隔*/

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public float getXdpi() {
        return xdpi;
    }

    public void setXdpi(float xdpi) {
        this.xdpi = xdpi;
    }

    public float getYdpi() {
        return ydpi;
    }

    public void setYdpi(float ydpi) {
        this.ydpi = ydpi;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Any int is stored; nothing here limits it to the four MT_DISPLAY_ constants.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public float getTimeFactor() {
        return timeFactor;
    }

    public void setTimeFactor(float timeFactor) {
        this.timeFactor = timeFactor;
    }

    public float getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(float timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * A null info leaves every field unchanged; otherwise all ten fields, version included, are
     * copied. A new field has to be added here too, or copies keep its default.
     */
    public void set(MTDeviceInfo info) {
        if (info != null) {
            this.version = info.version;
            this.width = info.width;
            this.height = info.height;
            this.density = info.density;
            this.xdpi = info.xdpi;
            this.ydpi = info.ydpi;
            this.displayMode = info.displayMode;
            this.scaleFactor = info.scaleFactor;
            this.timeFactor = info.timeFactor;
            this.timeInterval = info.timeInterval;
        }
    }

    public MTDeviceInfo() {
    }

    /**
     * Delegates to set, so passing null yields an instance holding the default values.
     */
    public MTDeviceInfo(MTDeviceInfo info) {
        set(info);
    }

    /**
     * Only width, height, density, xdpi and ydpi come from the device, while version, displayMode
     * and the three factors keep their current values. Returns -19 for a null context, else 0.
     */
    public int initWithContext(Context context) {
        if (context == null) return -19;
        // The context is cast to Activity, so callers must pass an Activity and not another kind
        // of Context.
        MTSize size = MTWinUtils.getScreenResolution((Activity)context);
        this.width = size.getWidth();
        this.height = size.getHeight();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // When metrics is null, the size is still updated but density and dpi keep their earlier
        // values.
        if (metrics != null) {
            this.density = metrics.density;
            this.xdpi = metrics.xdpi;
            this.ydpi = metrics.ydpi;
        }
        return 0;
    }

    /*
     * json串转换
     */
    public static String serialInfo(MTDeviceInfo info) {
        String strJson = null;
        if (info == null)
            return strJson;
        try {
            strJson = MTJSONUtils.toJson(info);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "serialInfo failed");
        }
        return strJson;
    }

    public static MTDeviceInfo deserialInfo(String strJson) {
        MTDeviceInfo info = null;
        // Strings rejected by MTUtils.isValidString return null without parsing.
        if (!MTUtils.isValidString(strJson))
            return info;
        try {
            info = MTJSONUtils.fromJson(strJson, MTDeviceInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            MTLog.e(TAG, "deserialInfo failed");
        }
        return info;
    }
}
