/*
 * Polls a sync endpoint on a timer for one room key and hands pepper_bar messages to the listener
 * registered under that type. start sets the key and schedules pull at once and then every
 * interval. Each pull sends the registered types with their versions and the seconds since the
 * previous pull. A callfreq in the reply can change the interval, which rebuilds the timer. stop
 * cancels the timer and clears the key, listeners and versions, so listeners must be added again
 * before the next start.
 */
package com.bralefen.bar.manager;

import android.text.TextUtils;

import com.bralefen.bar.bean.BarSyncPullBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class BarSyncPull {

    public static final String pepperBarKey = "pepper_bar";
    private static final String TAG = "BarSyncPull";

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Time of the previous pull, or of start, used to send the elapsed seconds.
     */
    private long lastSyncTime;
    private long initialDelay = 0; // ms
    private static final long DEFAULT_INTERVAL = 10000; // ms
    private long interval = DEFAULT_INTERVAL;
    private boolean running = false;
    /**
     * Volatile because the timer thread reads it in pull while start and stop write it.
     */
    private volatile String roomKey;

    /**
     * Maps each message type to its version, sent as the id list. addListener seeds each type with
     * 0.
     */
    private Map<String, Long> keyVersions = new ConcurrentHashMap<String, Long>(); // msg idx

    private final WeakHashMap<String, BarSyncPullListener> listeners = new WeakHashMap<String, BarSyncPullListener>();
    
    public void start(String key) {
        if (TextUtils.isEmpty(key)) return;

        // A repeated start with the running key does nothing. A different key restarts with the
        // default interval and keeps the registered listeners.
        boolean isRunningNow = TextUtils.equals(roomKey, key) && running;
        if (isRunningNow) return;

        roomKey = key;
        lastSyncTime = System.currentTimeMillis(); // first start time
        interval = DEFAULT_INTERVAL;
        running = true;
        reschedule();
    }

    public void stop() {
        running = false;
        reset();
        if (timer != null) {
            timer.cancel();
            if (null != timerTask) timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    public void addListener(String type, BarSyncPullListener l) {
        listeners.put(type, l);
        keyVersions.put(type, 0L);
    }
    
    /**
     * Tears down any current timer and, while running, schedules a new one with initialDelay 0. A
     * change of interval therefore also triggers an immediate pull.
     */
    private void reschedule() {
        if (timer != null) {
            timerTask.cancel();
            timer.cancel();
            timer = null;
            timerTask = null;
        }
        if(running) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    pull();
                }
            };
            timer.schedule(timerTask, initialDelay, interval);
        }
    }

    private void reset() {
        roomKey = "";
        listeners.clear();
        keyVersions.clear();
    }
    
    private void pull() {

        // An empty key means the poller was stopped or never started, so the timer shuts itself
        // down.
        if (TextUtils.isEmpty(roomKey)) {
            stop();
            return;
        }

        ModelRequestListener<BarSyncPullBean> l = new ModelRequestListener<BarSyncPullBean>() {
            @Override
            public void onAsyncResponse(BarSyncPullBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String err, BarSyncPullBean userConfig) {
                handleFailure(error, errno, err, userConfig);
            }

            @Override
            public void onResponse(BarSyncPullBean bean) {
                handleBean(bean);
            }

            public void handleFailure(HttpError error, int errno, String err, BarSyncPullBean bean) {
            }

            public void handleBean(BarSyncPullBean bean) {
                if (null == bean) {
                    return;
                }

                // callfreq is in seconds; for example 5 gives a 5000 ms interval and a new timer.
                // The interval is applied before the key check, so a reply for another room still
                // changes the rate.
                if (bean.callfreq > 0 && interval != bean.callfreq * 1000) {
                    interval = bean.callfreq * 1000;
                    reschedule();
                }

                // Replies for a room other than the current one are dropped, which covers a key
                // switch while a request was still out.
                if (TextUtils.isEmpty(roomKey) || !roomKey.equals(bean.key)) {
                    return;
                }

                dispatchMessage(bean);
            }
        };

        // One pass over the map builds both comma lists, so types and versions line up by
        // position. For example {pepper_bar=0} gives type "pepper_bar" and id "0". With no
        // listeners both lists are empty.
        String key = "";
        String id = "";
        for (Map.Entry<String ,Long> entry : keyVersions.entrySet()) {
            key += (entry.getKey() + ",");
            id += (entry.getValue() + ",");
        }

        if (key.endsWith(",")) {
            key = key.substring(0, key.length() - 1);
        }

        if (id.endsWith(",")) {
            id = id.substring(0, id.length() - 1);
        }

        // Whole seconds since the previous pull; for example 10500 ms gives 10.
        long duration = (System.currentTimeMillis() - lastSyncTime) / 1000;
        lastSyncTime = System.currentTimeMillis();
        ModelRequest r = new ModelRequest(0, "http://" + HttpConstant.SYNC_HOST + "/sync/pull", l);
        r.addGetParameter("type", key);
        r.addGetParameter("key", roomKey);
        r.addGetParameter("id", id);
        r.addGetParameter("userid", UserUtils.getUserId());
        r.addGetParameter("duration", "" + duration);
        r.addGetParameter("product",
                "hualian");
        HttpClient.addRequest(r);
    }

    /**
     * Only the pepper_bar part triggers routing, and the listener gets the whole message bean.
     */
    private void dispatchMessage(BarSyncPullBean bean) {
        if (bean.msg == null) {
            return;
        }

        if (bean.msg.pepper_bar != null) {
            BarSyncPullListener listener = listeners.get(pepperBarKey);
            if (listener != null) {
                listener.onMessage(bean.msg);
            }
        }
    }

    public interface BarSyncPullListener {
        void onMessage(BarSyncPullBean.MessageBean msg);
    }
}
