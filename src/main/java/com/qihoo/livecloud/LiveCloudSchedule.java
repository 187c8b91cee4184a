/*
 * Requests a push-server assignment for a recorder session and reports the outcome asynchronously.
 * newSchedulePrepare restarts the stats session for the config's sid, then picks the scheduling
 * URL and codec and hands a callback to Schedule.scheduleDoscheduling. The chosen server reaches
 * the caller only through RecorderCallBack.scheduleCallback.
 */
package com.qihoo.livecloud;

import android.text.TextUtils;

import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Map;

public class LiveCloudSchedule {
    private static final String TAG = "LiveCloudSchedule";
    /**
     * Shared by every call and overwritten by them, so a URL set by one call stays in effect for
     * later calls that do not replace it.
     */
    private static String mUrl = "http://g2.schedule.example/";

    public static int newSchedulePrepare(String livecloudAddr, String ak, String sn, LiveCloudConfig mLiveCloudConfig, final RecorderCallBack mRecorderCallBack) {
        return newSchedulePrepare(livecloudAddr, ak, "h264", sn, mLiveCloudConfig, mRecorderCallBack);
    }

    public static int newSchedulePrepare(String livecloudAddr, String ak, String vcodec, String sn, LiveCloudConfig mLiveCloudConfig, final RecorderCallBack mRecorderCallBack) {
        Map<String, String> statMap = new HashMap<>();
        statMap.put("module", "recorder");
        statMap.put("sdk_ver", LiveCloudRecorder.getVersion());
        statMap.put("so_ver", LiveCloudRecorder.getNativeVersion());
        // Ends any stats session already open for this sid before starting it again, so a repeated
        // call on the same config restarts the session.
        Stats.sessionDestroy(mLiveCloudConfig.getSid());
        RecorderLogger.i(TAG, "Schedule sessionDestroy*** ");
        Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(), mLiveCloudConfig.getCid(), mLiveCloudConfig.getNet(), mLiveCloudConfig.getSn(), statMap);
        String cid = mLiveCloudConfig.getCid();
        RecorderLogger.i(TAG, "cid=" + cid);
        // With no address given, a cid containing "bralefen" leaves mUrl as it was, whether that
        // is the initial value or one set by an earlier call. Any other cid switches mUrl to the
        // second host, and a non-empty address is used as is.
        if (TextUtils.isEmpty(livecloudAddr)) {
            if (!cid.contains("bralefen")) {
                mUrl = "http://g.schedule.example/";
            }
        } else mUrl = livecloudAddr;
        RecorderLogger.i(TAG, "Schedule url is " + mUrl);

        // Only "h265" changes the codec; null, empty or any other value, such as "vp8", falls back
        // to "h264".
        String use_vcode = "h264";
        if (!TextUtils.isEmpty(vcodec)) {
            if (vcodec.equals("h264")) {
                use_vcode = "h264";
            } else if (vcodec.equals("h265")) {
                use_vcode = vcodec;
            }
        }

        // event 4: schedule completed, event 5: schedule failed; proto 2/3 are the accepted push protocols
        boolean scheduled = Schedule.scheduleDoscheduling(mLiveCloudConfig.getSid(), mUrl, 0, "0", sn, 1, 1, null, null,
                ak, use_vcode, "sd", "all", new ScheduleCallBack() {
                    @Override
                    public void scheduleState(int eventInt, int level, String sid, ServerAddrs mServerAddrs) {
                        RecorderLogger.i(TAG, "scheduleState enent=" + eventInt + " sid=" + sid + "----errCode:" + level);
                        if (mServerAddrs != null && Logger.LOG_ENABLE)
                            Logger.e(TAG, mServerAddrs.toString());
                        if (eventInt == 4) {
                            // A completed schedule is passed on only when server addresses are
                            // present and their proto is 2 or 3; otherwise no callback is made.
                            if (mRecorderCallBack != null && mServerAddrs != null && (mServerAddrs.getProto() == 2 || mServerAddrs.getProto() == 3)) {
                                mRecorderCallBack.scheduleCallback(0, mServerAddrs.getProto(), mServerAddrs.getSn(), mServerAddrs.getAppKey(), mServerAddrs.getMainAddr());
                            }
                        } else if (eventInt == Schedule.EVENT_FAILED) {
                            if (mRecorderCallBack != null) {
                                mRecorderCallBack.scheduleCallback(-1, 0, null, null, null);
                            }
                        }
                    }
                });
        // Returns -1 once the request is handed off and -2 when scheduleDoscheduling returned
        // false.
        int ret = -1;
        if (!scheduled) {
            ret = -2;
        }
        RecorderLogger.i(TAG, "*******i "+scheduled+",****ret="+ret);
        return ret;

    }


}
