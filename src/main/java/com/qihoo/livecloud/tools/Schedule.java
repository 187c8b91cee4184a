package com.qihoo.livecloud.tools;

/**
 * Plain stand-in for the live-cloud SDK's scheduling client (its scheduling server is not
 * rebuilt): every request is answered with event 5, scheduling failed, and no address.
 */
public class Schedule {
    public static final int EVENT_FAILED = 5;

    public static boolean scheduleDoscheduling(String sid, String url, int arg0, String arg1, String userData, int arg2,
                                           int proto, String arg3, String arg4, String sign, String encodeType,
                                           String rateType, String streamType, ScheduleCallBack callBack) {
        if (callBack != null) {
            callBack.scheduleState(EVENT_FAILED, -1, sid, null);
        }
        return false;
    }

    public static void scheduleDestroy(String sid) {
    }
}
