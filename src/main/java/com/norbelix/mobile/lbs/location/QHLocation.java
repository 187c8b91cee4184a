/*
 * Extends the platform Location with a source type, a satellite count, a coordinate system name
 * and an optional LocAddress. LocationRequest fills these from a server reply and then calls
 * resetTime. InnLooperThread rewrites the coordinates and sets the system name to GCJ02. Copying
 * through the constructor or through set carries the extra fields along with the base ones.
 */
package com.norbelix.mobile.lbs.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.norbelix.mobile.lbs.location.ap.Util;

import java.io.Serializable;

/**
 * QHLocation是对系统Location类的简单扩展
 * <p>
 * 扩展:
 * <ul>
 * <li>location type: 定位类型
 * <li>address: 地址
 * </ul>
 */
public final class QHLocation extends Location implements Serializable {
    private static final long serialVersionUID = -5602154974824949809L;
    /** 未知的位置来源 */
    public static final int eLocation_Type_None = 0;
    /** gps定位 */
    public static final int eLocation_Type_Gps = 1;
    /** wifi定位 */
    public static final int eLocation_Type_Wifi = 2;
    /** gps wifi 混合定位 */
    public static final int eLocation_Type_Hybrid = 3;
    /** 基站定位 */
    public static final int eLocation_Type_Cell = 4;
    /**
     * LocationRequest uses this for any server type other than 0, 1 or 2.
     */
    public static final int eLocation_Type_Other = 5;
    public static final int eLocation_Type_Offline = 6;
    public static final int eLocation_Type_BaseStation = 7;

    /**
     * Stays None unless a producer sets it; LocationRequest maps server types 0, 1 and 2 to
     * Hybrid, Cell and Wifi.
     */
    private int type = eLocation_Type_None;
    private int satellites; // 当前搜星个数
    /**
     * Empty until set; LocationRequest defaults it to GCJ02 when the reply omits coor_type.
     */
    private String coorType = "";

    /** 定位所在的地址信息 */
    private LocAddress address;

    /**
     * The address reference is shared, not cloned, so a change made to the LocAddress through
     * either object is visible in both.
     */
    public QHLocation(QHLocation source) {
        super(source);
        this.type = source.type;
        this.satellites = source.satellites;
        this.address = source.address;
        this.coorType = source.coorType;
    }

    public QHLocation(String provider) {
        super(provider);
    }

    /**
     * Shares the address reference with l, as the copy constructor does.
     */
    public final void set(QHLocation l) {
        super.set(l);
        this.type = l.type;
        this.satellites = l.satellites;
        this.address = l.address;
        this.coorType = l.coorType;
    }

    /**
     * 定位使用的定位源
     */
    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    /**
     * 是否是gps点
     */
    public final boolean isGps() {
        // Needs both the Gps type and the GPS provider name. A location built with provider
        // "network" is never reported as GPS, even if its type is Gps.
        return this.getType() == QHLocation.eLocation_Type_Gps && LocationManager.GPS_PROVIDER.equals(this.getProvider());
    }

    /**
     * 供GPS定位使用,提供GPS定位服务的卫星个数
     */
    public final int getSatellites() {
        return satellites;
    }

    public final void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    /**
     * 计算两者之间的距离,单位为meter
     */
    public static double getDistance(double srcLat, double srcLng, double targetLat, double targetLng) {
        // distanceBetween writes the distance in meters into result[0]. The float is widened to
        // double, so precision stays at float level.
        float[] result = new float[1];
        Location.distanceBetween(srcLat, srcLng, targetLat, targetLng, result);
        return result[0];
    }

    @SuppressLint("NewApi")
    final void resetTime() {
        setTime(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                setElapsedRealtimeNanos(Util.elapsedRealtimeNanos());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final String toString() {
        return new StringBuilder().append("(").append(super.toString()).append("): ")
                .append("speed=").append(this.getSpeed()).append(",")
                .append("accuracy=").append(this.getAccuracy()).append(",")
                .append("lat=").append(this.getLatitude()).append(",")
                .append("lng=").append(this.getLongitude()).append(",")
                .append("type=").append(this.getType()).append(",")
                .append("time=").append(this.getTime()).toString();
    }

    /**
     * 定位所在地址的详细信息
     * use {@link #getAddress()} instead.
     */
    @Deprecated
    public final String getAddrStr() {
        // Returns an empty string when there is no address, whereas the other deprecated accessors
        // return null.
        return address != null ? address.getAddrDesc() : "";
    }

    public final LocAddress getAddress() {
        return address;
    }

    public final void setAddress(LocAddress addresses) {
        this.address = addresses;
    }

    /**
     * False for network results whose reply had neither a country key nor a city key.
     */
    public final boolean hasAddress() {
        return address != null;
    }

    /**
     * use {@link com.norbelix.mobile.lbs.location.QHLocation#getAddress()} instead.
     */
    @Deprecated
    public final String getAdcode() {
        return address == null ? null : address.getAdcode();
    }

    /**
     * use {@link com.norbelix.mobile.lbs.location.QHLocation#getAddress()} instead.
     */
    @Deprecated
    public final String getStreetNumber() {
        return address == null ? null : address.getStreetNumber();
    }

    /**
     * use {@link #getAddress()} instead.
     */
    @Deprecated
    public final String getStreet() {
        return address == null ? null : address.getStreet();
    }

    /**
     * use {@link #getAddress()} instead.
     */
    @Deprecated
    public final String getProvince() {
        return address == null ? null : address.getProvince();
    }

    /**
     * use {@link #getAddress()} instead.
     */
    @Deprecated
    public final String getCity() {
        return address == null ? null : address.getCity();
    }

    /**
     * use {@link #getAddress()} instead.
     */
    @Deprecated
    public final String getDistrict() {
        return address == null ? null : address.getDistrict();
    }

    /**
     * @return 坐标类型 "GCJ02","WGS84"
     */
    public final String getCoorType() {
        return coorType;
    }

    public final void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
