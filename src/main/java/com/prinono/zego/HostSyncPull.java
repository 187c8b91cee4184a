/*
 * Polls a sync endpoint on a timer and hands newer data versions to listeners registered per sync
 * type. updateKey sets the session key and the known version of each type, and restarts the timer
 * when the key or the set of types changes. Each tick, pullSync sends every known type with its
 * version; the reply can change the poll period and, if its key still matches, goes to
 * dispatchBuffPrice. That method stores the newer version, which the next request reports, and
 * notifies the listeners for that type. reset clears the key, versions, listeners and timer, so
 * later ticks do nothing.
 */
package com.prinono.zego;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.bean.HostSyncPullBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class HostSyncPull {

    public interface OnSyncPullListener {
        void onSyncPull(HostSyncPullBean bean);
    }

    public interface SyncPullType {
        String BUFF_PRICE = "buff_price";
    }

    /**
     * Listeners per sync type, such as BUFF_PRICE; the same listener may be added more than once.
     */
    private Map<String, List<OnSyncPullListener>> listeners = new ConcurrentHashMap<>();
    /**
     * Last version seen for each sync type; its entries become the type and id parameters of every
     * pull.
     */
    private Map<String, Long> versions = new ConcurrentHashMap<>();
    /**
     * Volatile because the timer thread reads it while updateKey and reset write it from callers.
     */
    private volatile String key;
    /**
     * Set when the key changes; sendPullRequest reports the seconds elapsed since then.
     */
    private long startTime;

    private long delay = 0; /*delay in milliseconds*/
    private long period = 5 * 1000; /*repeat interval in milliseconds*/
    private TimerTask timerTask;
    private Timer timer;

    private static volatile HostSyncPull instance;

    private HostSyncPull() {
    }

    public static HostSyncPull getInstance() {
        if (instance == null) {
            synchronized (HostSyncPull.class) {
                if (instance == null) {
                    instance = new HostSyncPull();
                }
            }
        }
        return instance;
    }

    private void pullSync() {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ModelRequestListener<HostSyncPullBean> listener = new ModelRequestListener<HostSyncPullBean>() {
            @Override
            public void onAsyncResponse(HostSyncPullBean hostSyncPullBean) {

            }

            @Override
            public void onResponse(HostSyncPullBean bean) {
                if (bean == null) {
                    return;
                }
                // callfreq is in seconds: a value of 10 gives a period of 10000 ms, and the timer
                // is rebuilt with it. This runs before the key check, so a reply for an old key
                // still changes the period.
                if (bean.callfreq > 0 && period != (bean.callfreq * 1000)) {
                    period = bean.callfreq * 1000;
                    restartTimer();
                }
                // Drops replies whose key no longer matches, for example after reset or a key
                // change while the request was in flight.
                if (TextUtils.isEmpty(key) || !key.equals(bean.key)) {
                    return;
                }
                dispatchBuffPrice(bean);
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String errmsg, HostSyncPullBean hostSyncPullBean) {

            }
        };
        String types = "";
        String viersions = "";
        // Both strings come from one pass over the same entries, so the n-th type matches the n-th
        // version: {a=3, b=5} gives "a,b" and "3,5".
        for (Map.Entry entry : versions.entrySet()) {
            types += entry.getKey() + ",";
            viersions += entry.getValue() + ",";
        }
        if (types.endsWith(",")) {
            types = types.substring(0, types.length()-1);
        }
        if (viersions.endsWith(",")) {
            viersions = viersions.substring(0, viersions.length()-1);
        }
        LivingLog.writeLog("selnetor_sync_pull", "type = " + types + " viersion = " + viersions);
        sendPullRequest(key, types, viersions, listener);
    }

    public void updateKey(String key, Map<String, Long> versions) {
        if (TextUtils.isEmpty(key) || versions == null) {
            return;
        }
        boolean typeChanges = false;
        for (Map.Entry entry : versions.entrySet()) {
            if (!containsType((String) entry.getKey())) {
                typeChanges = true;
                break;
            }
        }
        // Same key and no new types: versions are merged and the running timer keeps its schedule.
        if (key.equals(this.key) && !typeChanges) {
            //key is same so don't need reset the timer.
            this.key = key;
            this.versions.putAll(versions);
        } else {
            if (!key.equals(this.key)) {
                //if key is changed reset the version numbers.
                if (this.versions != null) {
                    this.versions.clear();
                }
                // The timestamp resets only on a key change; adding a new type under the same key
                // keeps the old start time.
                startTime = System.currentTimeMillis();
            }
            this.key = key;
            this.versions.putAll(versions);

            restartTimer();
        }
    }

    private boolean containsType(String type) {
        boolean isExits = false;
        for (Map.Entry entry : versions.entrySet()) {
            if (type.equals(entry.getKey())) {
                isExits = true;
            }
        }
        return isExits;
    }

    private void dispatchBuffPrice(HostSyncPullBean bean) {
        if (bean.msg != null && bean.msg.buff_price != null) {
            // A version of 0 is never stored or dispatched.
            if (bean.msg.buff_price.version == 0) {
                return;
            }
            Long oldVersions = versions.get(HostSyncPull.SyncPullType.BUFF_PRICE);
            // Equal versions notify again; for example, stored 5 and received 5 notifies, while
            // received 4 is dropped.
            if (oldVersions == null || oldVersions <= bean.msg.buff_price.version) {
                LivingLog.writeLog("selnetor_sync_pull", "add type = " + HostSyncPull.SyncPullType.BUFF_PRICE + " viersion = " + bean.msg.buff_price.version);
                versions.put(HostSyncPull.SyncPullType.BUFF_PRICE, bean.msg.buff_price.version);
                notifyListeners(HostSyncPull.SyncPullType.BUFF_PRICE, bean);
            }
        }
    }

    private void notifyListeners(String key, HostSyncPullBean bean) {
        List<OnSyncPullListener> syncPullListeners = listeners.get(key);
        if (syncPullListeners != null && syncPullListeners.size() > 0) {
            for (OnSyncPullListener listener : syncPullListeners) {
                listener.onSyncPull(bean);
            }
        }
    }

    /**
     * Adding the list again with put makes sure a newly created list is stored under the key.
     */
    public void addListener(String key, OnSyncPullListener listener) {
        List<OnSyncPullListener> syncPullListeners = listeners.get(key);
        if (syncPullListeners == null) {
            syncPullListeners = new ArrayList<>();
        }
        syncPullListeners.add(listener);
        listeners.put(key, syncPullListeners);
    }

    void restartTimer() {
        if (timer != null) {
            timerTask.cancel();
            timer.cancel();
            timer = null;
            timerTask = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                pullSync();
            }
        };
        // The delay is 0, so a pull runs as soon as the timer starts, then once every period.
        timer.schedule(timerTask, delay, period);
    }

    private void sendPullRequest(String key, String type, String id, ModelRequestListener<HostSyncPullBean> listener) {
        String url = "https://" + HttpConstant.syncHost + "/sync/pull";
        ModelRequest<HostSyncPullBean> request = new ModelRequest<>(0, url, listener);
        request.addGetParameter("type", type);
        request.addGetParameter("key", key);
        request.addGetParameter("id", id);
        request.addGetParameter("userid", UserUtils.getUid());
        // Whole seconds since startTime: 12500 ms elapsed gives 12.
        long duration = (System.currentTimeMillis() - startTime) / 1000;
        request.addGetParameter("duration", "" + duration);
        request.addGetParameter("product", "hualian");
        // Skips the request if the key changed after pullSync read it.
        if (!TextUtils.equals(this.key, key)) {
            return;
        }
        HttpClient.enqueue(request);
    }

    public void reset() {
        // An empty key makes pullSync return at once, even if a timer tick is already running.
        this.key = "";
        if (listeners != null) {
            listeners.clear();
        }
        if (versions != null) {
            versions.clear();
        }
        if (timer != null) {
            timer.cancel();
            if (timerTask != null) {
                timerTask.cancel();
            }
            timer = null;
            timerTask = null;
        }
    }

    public void destroy() {
        reset();
        // The next getInstance call builds a new instance with the default 5 second period.
        instance = null;
    }

    public void removeListener(String key, OnSyncPullListener listener) {
        List<OnSyncPullListener> syncPullListeners = listeners.get(key);
        if (syncPullListeners == null || syncPullListeners.size() <= 0) {
            return;
        }
        // Only the first matching entry is removed, and an emptied list stays in the map.
        if (syncPullListeners.contains(listener)) {
            syncPullListeners.remove(listener);
        }
    }
}
