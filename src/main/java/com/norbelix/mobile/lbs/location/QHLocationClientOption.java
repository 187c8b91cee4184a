/*
 * Holds the settings a caller passes with a location request: mode, separate network and GPS
 * intervals, minimum distance, timeout, coordinate system, cache, offline and address flags, and
 * two battery-saving parameters. Intervals are normalized on write. A value of zero or less is
 * stored as the -1 sentinel, which turns a request into a single shot. QHLocationManager reads
 * hasValidInterval to choose between periodic and single requests.
 */
package com.norbelix.mobile.lbs.location;

import java.io.Serializable;
import java.security.InvalidParameterException;

/**
 * 定位参数
 */
public final class QHLocationClientOption implements Serializable {
    /**
     * Enum constants serialize by name, so renaming one, including Hight_Accuracy, breaks callers
     * and stored options.
     */
    public enum LocationMode {
        Hight_Accuracy,
        Battery_Saving,
        @Deprecated
        Device_Sensors,
    }

    private static final long serialVersionUID = 483483613012903836L;

    private LocationMode locationMode = LocationMode.Battery_Saving;
    /**
     * Sentinel meaning the interval is disabled. It is static, so it is not part of the serialized
     * state.
     */
    private static int disabledValue = -1;
    // 定位间隔
    private long locationInterval = 6000;
    private long gpsInterval = 6000;
    // 最小距离
    private float minDistance = 5;
    private boolean useGps = true;
    private boolean useCache = false;
    private boolean offlineLocationEnable = true;
    private boolean gpsSatellitesEnable = false;
    // 定位超时
    private int timeout = 6000;
    private boolean needAddress = false;
    // 坐标系 可选GCJ02、WGS84
    private String coorType = null;
    // 省电模式下的节电系数
    private float savingFactor = 0.3f;
    // 省电模式下的阈值
    private float savingThreshold = 0.8f;

    /**
     * 支持"GCJ02"和"WGS84"两种
     */
    public final void setCoorType(String coorType) {
        // null is accepted and clears the choice. Any string other than WGS84 or GCJ02, including
        // lowercase forms, throws InvalidParameterException and leaves the old value in place.
        if (coorType != null) {
            if (!coorType.equals("WGS84") && !coorType.equals("GCJ02")) {
                throw new InvalidParameterException("unknow coorType:" + coorType);
            }
        }
        this.coorType = coorType;
    }

    /**
     * 坐标系类型 "GCJ02","WGS84"
     */
    public final String getCoorType() {
        return coorType;
    }

    /**
     * 是否使用gps定位
     */
    public final boolean isUseGps() {
        return useGps;
    }


    /**
     * 是否使用gps定位,默认为true
     */
    public final void setUseGps(boolean bl) {
        useGps = bl;
    }


    final boolean hasValidInterval() {
        // Looks only at the network interval. For example, setLocationInterval(0) with
        // setGpsInterval(5000) still counts as invalid, so QHLocationManager runs a single
        // request.
        return locationInterval != disabledValue;
    }

    /**
     * 设置网络定位和gps定位的周期，小于1000(ms)时按1000(ms)处理
     *
     * @param ms <=0	单次定位， > 0 定位周期(ms)
     */
    public final void setInterval(long ms) {
        // Sets both intervals to the same normalized value, overriding any earlier separate
        // settings.
        setLocationInterval(ms);
        setGpsInterval(ms);
    }

    /**
     * 设置wifi/Cell等网络定位策略的定位间隔
     */
    public final void setLocationInterval(long ms) {
        // Examples: 0 or -5 give -1, 500 is raised to 1000, and 2500 is kept as is.
        if (ms <= 0) {
            locationInterval = disabledValue;
        } else {
            locationInterval = ms;
            if (locationInterval < 1000) {
                locationInterval = 1000;
            }
        }
    }

    /**
     * 设置Gps定位策略的定位间隔
     */
    public final void setGpsInterval(long ms) {
        // Same rules as setLocationInterval, applied to the GPS interval only.
        if (ms <= 0) {
            gpsInterval = disabledValue;
        } else {
            gpsInterval = ms;
            if (gpsInterval < 1000) {
                gpsInterval = 1000;
            }
        }
    }

    /**
     * use #setInterval(long ms) instead.
     */
    @Deprecated
    public final void setInterval(int ms) {
        // Widens to long and delegates, so its behaviour matches setInterval(long).
        setInterval((long) ms);
    }

    /**
     * use #getLocationInterval() #getGpsInterval() instead.
     */
    @Deprecated
    public final int getInterval() {
        // Reports only the network interval. A disabled interval reads as -1, and values above
        // Integer.MAX_VALUE wrap when cast.
        return (int) getLocationInterval();
    }

    public final long getLocationInterval() {
        return locationInterval;
    }

    public final long getGpsInterval() {
        return gpsInterval;
    }

    public final void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public final LocationMode getLocationMode() {
        return this.locationMode;
    }

    /**
     * 定位最小距离
     */
    public final float getMinDistance() {
        return minDistance;
    }

    /**
     * 设置定位最小距离,单位为meter
     */
    public final void setMinDistance(float meter) {
        // No range check; negative or zero values are stored as given.
        this.minDistance = meter;
    }

    /**
     * 设置是否启用离线定位.
     * 默认开启.
     */
    public final void setOfflineLocationEnable(boolean enable) {
        this.offlineLocationEnable = enable;
    }

    /**
     * 判断是否启用离线定位.
     * 默认开启.
     */
    public final boolean isOfflineLocationEnable() {
        return offlineLocationEnable;
    }

    /**
     * 设置超时
     */
    public final void setTimeout(int timeout) {
        // Stored as given, without validation; the default is 6000.
        this.timeout = timeout;
    }

    public final int getTimeout() {
        return timeout;
    }

    /**
     * Defaults to false and is changed only by setGpsSatellitesEnable.
     */
    public final boolean isGpsSatellitestEnable() {
        return gpsSatellitesEnable;
    }

    /**
     * 是否需要地址信息
     */
    public final void setNeedAddress(boolean enable) {
        this.needAddress = enable;
    }

    /**
     * 是否使用缓存， 默认false
     */
    public final void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * 是否使用缓存
     */
    public final boolean isUseCache() {
        return useCache;
    }

    /**
     * 是否需要address信息
     */
    public final boolean isNeedAddress() {
        return needAddress;
    }

    /**
     * 是否需要获取gps卫星状态，默认false
     */
    public final void setGpsSatellitesEnable(boolean enable) {
        this.gpsSatellitesEnable = enable;
    }


    /**
     * The string representation.
     */
    @Override
    public final String toString() {
        return new StringBuilder().append("QHLocationClientOption [")
                .append("mMode=").append(locationMode).append(", ")
                .append("mInterval=").append(locationInterval).append(", ")
                .append("mMinDistance=").append(minDistance).append(", ")
                .append("mUseGps=").append(useGps).append(", ")
                .append("offlineLocationEnable=").append(offlineLocationEnable).append(", ")
                .append("gpsSatellitesEnable=").append(gpsSatellitesEnable).append(", ")
                .append("timeout=").append(timeout).append(",")
                .append("isNeedAddress=").append(needAddress).append(",")
                .append("savingFactor=").append(savingFactor).append(",")
                .append("mGpsInterval=").append(gpsInterval).append("]").toString();
    }

    public final float getSavingFactor() {
        return savingFactor;
    }

    /**
     * 省电模式下使用的参数
     */
    public final void setSavingFactor(float savingFactor) {
        // Stored without a range check; defaults to 0.3.
        this.savingFactor = savingFactor;
    }

    public final float getSavingThreshold() {
        return savingThreshold;
    }

    /**
     * 省电模式下使用的参数
     */
    public final void setSavingThreshold(float savingThreshold) {
        // Stored without a range check; defaults to 0.8.
        this.savingThreshold = savingThreshold;
    }
}
