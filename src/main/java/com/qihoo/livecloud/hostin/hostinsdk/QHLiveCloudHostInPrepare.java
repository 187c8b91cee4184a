/*
 * Runs the host-side scheduling step. It checks the config, callback and URL, restarts the stats
 * session for the config's sid, then asks Schedule for server addresses without waiting for the
 * answer. When scheduleState reports success, it copies the returned addresses, keys and token
 * into the QHLiveCloudConfig singleton together with the LiveCloudConfig, and passes 0 and the sn
 * to the callback. Otherwise the callback receives an error code. The config and callback must be
 * set through the two-argument constructor or the setters before prepare(), which reads every
 * field only when it is called.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import android.text.TextUtils;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudPrepareCallBack;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Map;

/**
 * 主播端调度
 */
public class QHLiveCloudHostInPrepare {
    private String mUrl = "http://g2.live.360.cn/"; // 调度url
    /**
     * Passed unchanged as the protocol argument to Schedule.scheduleDoscheduling. No setter
     * changes it, so it stays 1.
     */
    private int mProto = 1;
    private QHLiveCloudPrepareCallBack mCallBack;
    private LiveCloudConfig mLiveCloudConfig;
    /**
     * mSsn and mPKsn are forwarded as they are. If their setters were never called they stay null,
     * and null is logged and passed to Schedule.
     */
    private String mSsn;
    private String mPKsn;

    public QHLiveCloudHostInPrepare() {
    }

    public QHLiveCloudHostInPrepare(LiveCloudConfig liveCloudConfig, QHLiveCloudPrepareCallBack callBack) {
        this();
        mLiveCloudConfig = liveCloudConfig;
        mCallBack = callBack;
    }

    /**
     * 设置调度地址
     *
     * @param scheduleUrl 调度url
     */
    public void setScheduleUrl(String scheduleUrl) {
        mUrl = scheduleUrl;
    }

    /**
     * 设置调度结果回调
     *
     * @param callBack 调度回调
     */
    public void setCallBack(QHLiveCloudPrepareCallBack callBack) {
        mCallBack = callBack;
    }

    public void setLiveCloudConfig(LiveCloudConfig config) {
        mLiveCloudConfig = config;
    }

    public void setSsn(String ssn){
      mSsn = ssn;
    }

    public void setPKsn(String pksn){
      mPKsn = pksn;
    }

    /**
     * The checks run in a fixed order: config, then cid, then callback, then URL, and the first
     * one that fails throws. The outcome of scheduling comes only through mCallBack; the returned
     * int is -1 in every case.
     */
    public int prepare() {
        if (mLiveCloudConfig == null) {
            throw new RuntimeException("Config is null, Please set LiveCloudConfig!");
        }
        if (TextUtils.isEmpty(mLiveCloudConfig.getCid())) {
            throw new IllegalArgumentException("need channel id");
        }
        if (mCallBack == null) {
            throw new RuntimeException("CallBack is null, Please set QHLiveCloudPrepareCallBack!");
        }
        if (TextUtils.isEmpty(mUrl)) {
            throw new RuntimeException("Schedule url is null, Please set mUrl!");
        }
        // Ends the stats session for this sid before starting one under the same sid, so each
        // prepare() call begins a fresh session.
        Stats.sessionStop(mLiveCloudConfig.getSid());
        String sdkVer = QHLiveCloudEngine.getVersion();
        HostinLogger.i("LiveCloudHostIn",
                "LiveCloudHostIn, do Stats.sessionStart(), sid: " + mLiveCloudConfig.getSid() + ", uid: " + mLiveCloudConfig.getUid() +
                        ", cid: " + mLiveCloudConfig.getCid() + ", sn: " + mLiveCloudConfig.getSn() + ", version : " + sdkVer);
        // The custom params tag the stats session with module "hostin" and the SDK version that is
        // also logged above.
        Map<String, String> customParams = new HashMap<>();
        customParams.put("module", "hostin");
        customParams.put("sdk_ver", sdkVer);
        Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(), mLiveCloudConfig.getCid(), mLiveCloudConfig.getNet(),
                mLiveCloudConfig.getSn(), customParams);
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do Schedule for Hostin, Schedule url: " + mUrl + ", rtc: za"
                + ", ssn: " + mSsn + ", pksn: " + mPKsn + ", streamType: all");
        String streamType = "all";
        // Apart from config values and fields, every argument is a literal: rtc "za", codec
        // "h264", "sd" and stream type "all". The call only registers the callback, and results
        // come later through scheduleState.
        Schedule.scheduleDoscheduling(mLiveCloudConfig.getSid(), mUrl, 0,"za", null, 1, mProto, mSsn, mPKsn,
                mLiveCloudConfig.getSign(), "h264", "sd", streamType, new ScheduleCallBack() {
                     @Override
                     public void scheduleState(int event, int errCode, String id, ServerAddrs addrs) {
                         // Only event 4 counts as success. Every other event value takes the
                         // failure branch.
                         if (event == 4) {
                             if (addrs != null) {
                                 if (Logger.LOG_ENABLE) {
                                     Logger.e("LiveCloudHostIn", "enent = " + event + " sid = " + id + ",  " + addrs.toString());
                                 }
                                 // Stores the scheduled server data in the shared singleton before
                                 // the callback is told of success, so the listener can
                                 // immediately use it, for example through CreateRendererView,
                                 // which reads the isp.
                                 QHLiveCloudConfig.getInstance().setAesKey(addrs.getAesKey());
                                 QHLiveCloudConfig.getInstance().setAppId(addrs.getAppID());
                                 QHLiveCloudConfig.getInstance().setIsp(addrs.getIsp());
                                 QHLiveCloudConfig.getInstance().setMainAddr(addrs.getMainAddr());
                                 QHLiveCloudConfig.getInstance().setSN(addrs.getSn());
                                 QHLiveCloudConfig.getInstance().setToken(addrs.getToken());
                                 QHLiveCloudConfig.getInstance().setLiveCloudConfig(mLiveCloudConfig);
                                 mCallBack.scheduleCallback(0, addrs.getSn(), "");
                             }
                         } else if (mCallBack != null) {
                             String errorMsg = "schedule failed, event:" + event + ", errCode : " + errCode;
                             if (Logger.LOG_ENABLE) {
                                 Logger.e("LiveCloudHostIn", "enent = " + event + " sid = " + id + ", errCode: " + errCode);
                             }
                             // Error code 417 is passed through as it is, and any other failure
                             // code becomes -1. For example, errCode 500 reaches the callback as
                             // -1, still with the message that holds the original 500.
                             if( errCode == 417 ) {
                                 mCallBack.scheduleCallback(errCode, null, errorMsg);
                             } else {
                                 mCallBack.scheduleCallback(-1, null, errorMsg);
                             }
                         }
                     }
                 });

        return -1;

    }
}
