package com.qihoo.livecloud.tools;

/**
 * Receives the events of a scheduling request: 4 gives the addresses, 5 is a failure.
 */
public interface ScheduleCallBack {

    void scheduleState(int enent, int errCode, String sid, ServerAddrs serverAddrs);
}
