/*
 * Callback interface for location results, errors and provider status, plus the numeric codes that
 * LocationRequest records as its error state.
 */
package com.norbelix.mobile.lbs.location;

import android.os.Bundle;

public interface IQHLocationListener {
    public static final int CODE_OK = 10000; // 正常
    public static final int ERROR_NETWORK = 20000; // 网络异常，连接服务器失败
    public static final int ERROR_PARSE = 30000; // 解析错误,收到了非预期的数据结构
    /**
     * LocationRequest returns this plus the server's status value, so status 0 gives 30001 and
     * status 2 gives 30003.
     */
    public static final int ERROR_SERVER = 30001; // 服务器返回错误状态
    public static final int ERROR_TIMEOUT = 40000; // 请求参数无法生成

    /**
     * 位置发生变化时触发
     * */
    public void onLocationChanged(QHLocation loc);

    /**
     * 定位出错，可以通过code进一步过滤
     * */
    public void onLocationError(int code);

    /**
     * 定位状态变化时触发
     * */
    public void onStatusChanged(String provider, int status, Bundle extras);
}
