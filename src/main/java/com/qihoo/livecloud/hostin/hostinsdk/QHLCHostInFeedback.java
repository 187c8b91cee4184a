// Stand-in for the live-cloud SDK's co-host feedback reporter: the maker's report server can't be
// had, so each feedback (room state, combined-stream layout) goes to the app's log instead.
package com.qihoo.livecloud.hostin.hostinsdk;

import com.engine.logfile.HLog;

import java.util.Arrays;
import java.util.Map;

public class QHLCHostInFeedback {
    private static final String TAG = "QHLCHostInFeedback";
    private final String sid;
    private final String cid;
    private String nativeVersion;
    private boolean useLiveCloudCombineStream;

    public QHLCHostInFeedback(String sid, String cid) {
        this.sid = sid;
        this.cid = cid;
    }

    public void setNativeVersion(String nativeVersion) {
        this.nativeVersion = nativeVersion;
    }

    public void setUseLiveCloudCombineStream(boolean use) {
        this.useLiveCloudCombineStream = use;
    }

    public void notifyFeedback(Map<?, ?> params, String roleMode, String channel, String sn, boolean end, int errorCode, String gid) {
        HLog.log(TAG, "sid=" + sid + " cid=" + cid + " sdk=" + nativeVersion + " role=" + roleMode + " channel=" + channel
                + " sn=" + sn + " end=" + end + " err=" + errorCode + " gid=" + gid + " " + params);
    }

    public void sendCombineStreamFeedback(Object config, Object[] regions, boolean enter, boolean leave, int errorCode) {
        HLog.log(TAG, "sid=" + sid + " combine=" + useLiveCloudCombineStream + " config=" + config
                + " regions=" + (regions == null ? null : Arrays.toString(regions)) + " enter=" + enter + " leave=" + leave + " err=" + errorCode);
    }
}
