/*
 * Offline positioning API whose methods here all do nothing. createInstance returns an
 * OfflineLocationManager, which QHLocationManager builds in its constructor and then starts,
 * pauses, reconfigures and stops through these methods.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;

import com.norbelix.mobile.lbs.location.offline.OfflineLocationManager;

import java.util.List;

/**
 * 离线定位管理类，本类的方法均为空实现，由 OfflineLocationManager 提供具体实现
 */
public class OfflineLocation {

    static OfflineLocation createInstance(Context context) {
        return new OfflineLocationManager(context);
    }

    /**
     * 启动离线定位
     */
    public void start() {
    }

    /**
     * 设置离线定位的时间间隔
     */
    public void setInterval(long milliseconds) {
    }

    /**
     * 自定义离线定位数据存放地址
     */
    public void setOfflineDataPath(String path) {
    }

    /**
     * 暂停离线定位
     */
    public void pause() {
    }

    /**
     * 销毁离线定位资源
     */
    public void stop() {
    }

    /**
     * 离线定位服务
     */
    public void locate(List<String> wifis, List<String> ibeacons, QHLocation loc) {
    }

    /**
     * Returns false here; only an overriding class can report a result.
     */
    public boolean locate(List<String> wifis, List<String> ibeacons, QHLocation loc, boolean offlineLocatble) {
        return false;
    }

}
