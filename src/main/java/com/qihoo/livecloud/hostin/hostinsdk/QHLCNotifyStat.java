// Stand-in for the live-cloud SDK's co-host stat reporter: the maker's report server can't be had,
// so each stat (301 join, 302 leave or error, 303 heartbeat, ...) goes to the app's log instead.
package com.qihoo.livecloud.hostin.hostinsdk;

import com.engine.logfile.HLog;

import java.util.Map;

public class QHLCNotifyStat {
    private static final String TAG = "QHLCNotifyStat";
    private final String sid;
    private String nativeVersion;

    public QHLCNotifyStat(String sid) {
        this.sid = sid;
    }

    public void setNativeVersion(String nativeVersion) {
        this.nativeVersion = nativeVersion;
    }

    public void notifyStat(int type, int errorCode, Map<?, ?> extra) {
        HLog.log(TAG, "sid=" + sid + " sdk=" + nativeVersion + " type=" + type + " err=" + errorCode + " " + extra);
    }
}
