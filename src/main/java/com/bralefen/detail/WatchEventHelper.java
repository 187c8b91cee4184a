/*
 * Measures how long a live feed is watched and reports it: setFeed records the feed id, stream sn,
 * start time and login state in a process-wide singleton, and reportWatchDuration sends the
 * elapsed time only when its arguments match that record.
 */
package com.bralefen.detail;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;

/**
 * 添加-观看事件统计
 */
public class WatchEventHelper {
    private static WatchEventHelper instance;
    private String relateId;
    private String sn;
    private long startTimeMs;
    private boolean loginState;

    private WatchEventHelper() {

    }

    public synchronized static WatchEventHelper getInstance() {
        if (instance == null) {
            instance = new WatchEventHelper();
        }

        return instance;
    }

    /**
     * Only a LiveFeed records anything; any other feed leaves earlier state in place.
     */
    public void setFeed(BaseFeed feed) {
        if (feed instanceof LiveFeed) {
            LiveFeed liveFeed = (LiveFeed) feed;
            relateId = feed.relateid;
            sn = liveFeed.getSn();
            startTimeMs = SystemClock.elapsedRealtime();
            loginState = UserUtils.isLogin();
        }
    }

    public void reset() {
        clearState();
    }

    /**
     * loginState is not cleared, but it is only read while startTimeMs is positive, which needs a
     * fresh setFeed.
     */
    private void clearState() {
        relateId = null;
        sn = null;
        startTimeMs = 0;
    }


    /**
     * 上报观看时长
     *
     * @param feedId
     */
    public void reportWatchDuration(String feedId, String livingSn) {

        // Reports only for the feed and sn recorded by setFeed, and only if UserUtils.isLogin() still
        // returns what it did then. State is cleared either way, so a second call reports nothing.
        if (startTimeMs > 0) {
            if (!TextUtils.isEmpty(relateId) && !TextUtils.isEmpty(sn) && TextUtils.equals(feedId, relateId) &&
                    TextUtils.equals(sn, livingSn) && loginState == UserUtils.isLogin()) {

                // elapsedRealtime is monotonic across wall-clock changes; for example, a start of
                // 10000 and a current value of 70000 report 60000 ms.
                long duration = SystemClock.elapsedRealtime() - startTimeMs;
                EventAgentWrapper.onLiveEnterTimeEvent(AppEnvLite.getAppContext(), livingSn, duration);
            }

        }

        clearState();
    }

}
