/*
 * Polls a sync endpoint on a Timer for one bound live id, sending each tracked type with the
 * version last seen for it, and hands newer results to listeners registered per type.
 * startWithDelay binds the id, seeds the version map and schedules pull on the timer's thread.
 * Each response is checked against the bound id, moved to the main thread and passed to
 * handleSyncResult, which raises stored versions and notifies listeners. The id, the version map
 * and the interval are shared by the timer thread, the response callback and the main thread, and
 * a callfreq from the server restarts the timer at a new rate.
 */
package com.prinono.zego;

import android.os.Handler;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.prinono.zego.bean.SyncPullBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class SyncPull {
    /**
     * The shared instance for getInstance; newInstance makes independent ones, each with its own
     * timer, maps and live id.
     */
    private static volatile SyncPull instance = null;
    private Handler mainHandler;
    private String liveId;
    private Map<String, List<OnSyncPullListener>> listenerMap;
    private Map<String, Long> typeVersionMap;
    private Timer timer;
    private TimerTask timerTask;
    private HttpTask httpTask;
    private Long startTime;
    /**
     * Milliseconds between pulls: starts at 5000, is replaced by callfreq from responses, and
     * schedule forces it back to 5000 whenever it is zero or below.
     */
    private long pullInterval = 5000;

    public interface OnSyncPullListener {
        void onSyncPull(SyncPullBean syncPullBean);
    }

    /**
     * Type keys for the listener and version maps; handleSyncResult uses the same strings as
     * literals and dispatches only refresh_event, h5_wan, room_notice and link_mic.
     */
    public class SyncPullType {
        public static final String H5_WAN = "h5_wan";
        public static final String ROOM_NOTICE = "room_notice";
        public static final String STREAM = "stream";
        public static final String ACTIVITY_ICON_NEW = "activity_icon_new";
        public static final String LINK_MIC = "link_mic";
        public static final String REFRESH_EVENT = "refresh_event";
    }

    private SyncPull() {
        // Results are posted through this handler, so listeners run on the main looper's thread.
        this.mainHandler = new Handler(BaseApplication.getContext().getMainLooper());
        this.listenerMap = new HashMap();
        // Concurrent because pull iterates it on the timer thread while handleSyncResult writes to
        // it on the main thread.
        this.typeVersionMap = new ConcurrentHashMap();
    }

    public static SyncPull getInstance() {
        // Locks on every call, not only the first; all callers get the instance created by the
        // first call.
        synchronized (SyncPull.class) {
            if (instance == null) {
                instance = new SyncPull();
            }
        }
        return instance;
    }

    public static SyncPull newInstance() {
        return new SyncPull();
    }

    /**
     * Same result as containsKey on typeVersionMap. type must be non-null.
     */
    private boolean containsType(String type) {
        boolean containsKey = false;
        for (Map.Entry<String, Long> entry : this.typeVersionMap.entrySet()) {
            if (type.equals(entry.getKey())) {
                containsKey = true;
            }
        }
        return containsKey;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void start(String liveId, Map<String, Long> typeCheckMap) {
        startWithDelay(liveId, typeCheckMap, 0L);
    }

    public void startDefault(String liveId, Map<String, Long> typeCheckMap) {
        startWithDelay(liveId, typeCheckMap, this.pullInterval);
    }

    /**
     * Starts only when liveId and the map are non-empty, the map holds at least one untracked key
     * and no different live id is already bound. E.g. with stream and link_mic tracked, a map of
     * just link_mic schedules nothing, while one holding room_notice merges all its entries and
     * restarts the timer.
     */
    private void startWithDelay(String liveId, Map<String, Long> typeCheckMap, long delayMs) {
        boolean isHasNewType = false;
        if (TextUtils.isEmpty(liveId)) {
            HLog.log("ProomItemPage", "startSyncPull error, liveid is null");
            return;
        }
        if (typeCheckMap == null || typeCheckMap.isEmpty()) {
            HLog.log("ProomItemPage", "startSyncPull error, params is null");
            return;
        }
        // Stops at the first untracked key; containsType scans every tracked entry for each key it
        // checks.
        Iterator<Map.Entry<String, Long>> it = typeCheckMap.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (!containsType(it.next().getKey())) {
                isHasNewType = true;
                break;
            }
        }
        if (!TextUtils.isEmpty(this.liveId) && !this.liveId.equals(liveId)) {
            HLog.log("ProomItemPage", "startSyncPull error, liveId not equal");
        } else if (!isHasNewType) {
            HLog.log("ProomItemPage", "startSyncPull error, isHasNewType false");
        } else {
            // Reset on each successful start, so the duration parameter counts from the latest
            // one.
            this.startTime = Long.valueOf(System.currentTimeMillis());
            this.liveId = liveId;
            this.typeVersionMap.putAll(typeCheckMap);
            // schedule cancels any running timer first, so a second start replaces the polling
            // instead of adding to it.
            schedule(delayMs);
            HLog.log("ProomItemPage", "startSyncPull, delay: " + delayMs);
        }
    }

    private void pull() {
        // Runs on the timer's thread; with no bound live id no request is sent.
        if (TextUtils.isEmpty(this.liveId)) {
            return;
        }
        ModelRequestListener<SyncPullBean> listener = new ModelRequestListener<SyncPullBean>() {
            @Override
            public void onResponse(SyncPullBean syncPullBean) {
                if (syncPullBean == null) {
                    return;
                }
                // The server may change the polling interval (given in seconds)
                if (syncPullBean.callfreq > 0) {
                    // A new callfreq, e.g. 10 seconds giving 10000 ms, restarts the timer, whose
                    // first pull then waits a full new interval. This runs before the live id
                    // check, so a response for another id can still change the rate.
                    if (SyncPull.this.pullInterval != syncPullBean.callfreq * 1000) {
                        SyncPull.this.pullInterval = syncPullBean.callfreq * 1000;
                        SyncPull.this.schedule(SyncPull.this.pullInterval);
                    }
                }
                if (SyncPull.this.liveId == null || !SyncPull.this.liveId.equals(syncPullBean.key)) {
                    return;
                }
                // The id check repeats inside the runnable because release or a new binding can
                // change liveId before the main thread runs it.
                SyncPull.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SyncPull.this.liveId == null || !SyncPull.this.liveId.equals(syncPullBean.key)) {
                            return;
                        }
                        SyncPull.this.handleSyncResult(syncPullBean);
                    }
                });
            }

            @Override
            public void onFailure(HttpError error, int httpCode, String requestData, SyncPullBean syncPullBean) {
                HLog.log("SyncPull", "onFailure->" + httpCode + "--msg--" + requestData);
            }

            @Override
            public void onAsyncResponse(SyncPullBean data) {
            }
        };
        // Both strings are built in one pass, so the n-th version belongs to the n-th type:
        // {stream=3, link_mic=7} gives "stream,link_mic" and "3,7" in the map's iteration order.
        // With no tracked types both stay empty and the request is still sent.
        String types = "";
        String versions = "";
        for (Map.Entry<String, Long> entry : this.typeVersionMap.entrySet()) {
            types = types + entry.getKey() + ",";
            versions = versions + entry.getValue() + ",";
        }
        if (types.endsWith(",")) {
            types = types.substring(0, types.length() - 1);
        }
        String trimmedVersions = versions.endsWith(",") ? versions.substring(0, versions.length() - 1) : versions;
        sendPullRequest(this.liveId, types, trimmedVersions, listener);
    }

    /**
     * refresh_event listeners hear every response that passes the id check. Listeners for h5_wan,
     * room_notice and link_mic hear one only when that part carries a non-zero version no lower
     * than the stored one, which is then stored. With 5 stored, 5 or 6 notifies and 4 does not.
     */
    private void handleSyncResult(SyncPullBean syncPullBean) {
        notifyListeners("refresh_event", syncPullBean);
        if (syncPullBean.msg != null && syncPullBean.msg.h5_wan != null && syncPullBean.msg.h5_wan.getVersion() != 0) {
            Long h5WanVersion = this.typeVersionMap.get("h5_wan");
            if (h5WanVersion == null || h5WanVersion.longValue() <= syncPullBean.msg.h5_wan.getVersion()) {
                this.typeVersionMap.put("h5_wan", Long.valueOf(syncPullBean.msg.h5_wan.getVersion()));
                notifyListeners("h5_wan", syncPullBean);
            }
        }
        if (syncPullBean.msg != null && syncPullBean.msg.room_notice != null && syncPullBean.msg.room_notice.version != 0) {
            Long noticeVersion = this.typeVersionMap.get("room_notice");
            if (noticeVersion == null || noticeVersion.longValue() <= syncPullBean.msg.room_notice.version) {
                this.typeVersionMap.put("room_notice", Long.valueOf(syncPullBean.msg.room_notice.version));
                notifyListeners("room_notice", syncPullBean);
            }
        }
        // Written as an early return, but link_mic follows the same rule as the two types above.
        if (syncPullBean.msg == null || syncPullBean.msg.link_mic == null || syncPullBean.msg.link_mic.version == 0) {
            return;
        }
        Long linkMicVersion = this.typeVersionMap.get("link_mic");
        if (linkMicVersion == null || linkMicVersion.longValue() <= syncPullBean.msg.link_mic.version) {
            this.typeVersionMap.put("link_mic", Long.valueOf(syncPullBean.msg.link_mic.version));
            notifyListeners("link_mic", syncPullBean);
        }
    }

    private void notifyListeners(String type, SyncPullBean syncPullBean) {
        // Listeners run in the order they were added, and one added twice for a type is called
        // twice.
        List<OnSyncPullListener> list = this.listenerMap.get(type);
        if (list == null || list.size() <= 0) {
            return;
        }
        Iterator<OnSyncPullListener> it = list.iterator();
        while (it.hasNext()) {
            it.next().onSyncPull(syncPullBean);
        }
    }

    /**
     * Takes the versions a live chat message already delivered, so the next pull asks only for
     * newer ones. Versions for another live id are ignored.
     */
    public void syncVersions(String liveId, Map<String, Long> versions) {
        if (versions == null || !TextUtils.equals(this.liveId, liveId)) {
            return;
        }
        this.typeVersionMap.putAll(versions);
    }

    public void startNow() {
        schedule(0L);
    }

    /**
     * Replaces any running timer with a new Timer, and so a new thread, keeping one polling task
     * per instance. With a period, Timer.schedule uses fixed-delay execution, so each pull is
     * timed from when the previous run actually started.
     */
    public void schedule(long delay) {
        if (this.timer != null) {
            this.timerTask.cancel();
            this.timer.cancel();
            this.timer = null;
            this.timerTask = null;
        }
        // startTime must be set before the first pull, because sendPullRequest unboxes it.
        if (this.startTime == null) {
            this.startTime = Long.valueOf(System.currentTimeMillis());
        }
        this.timer = new Timer();
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                SyncPull.this.pull();
            }
        };
        if (this.pullInterval <= 0) {
            this.pullInterval = 5000L;
        }
        this.timer.schedule(this.timerTask, delay, this.pullInterval);
    }

    public void release() {
        // Afterwards liveId is null, so startWithDelay accepts any live id again; startTime and
        // pullInterval keep their values.
        if (this.timer != null) {
            this.timer.cancel();
            this.timerTask.cancel();
            this.timer = null;
            this.timerTask = null;
        }
        if (this.httpTask != null) {
            this.httpTask.cancel();
            this.httpTask = null;
        }
        this.listenerMap.clear();
        this.typeVersionMap.clear();
        this.liveId = null;
    }

    public void addListener(String type, OnSyncPullListener listener) {
        // A type's list is created on first use, and duplicates are not checked.
        List<OnSyncPullListener> list = this.listenerMap.get(type);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(listener);
        this.listenerMap.put(type, list);
    }

    public void addListeners(String[] types, OnSyncPullListener listener) {
        for (String str : types) {
            addListener(str, listener);
        }
    }

    public void removeListeners(String[] types, OnSyncPullListener listener) {
        for (String str : types) {
            removeListener(str, listener);
        }
    }

    public void removeListener(String type, OnSyncPullListener listener) {
        // List.remove drops only the first occurrence, and an emptied list stays in the map.
        List<OnSyncPullListener> list = this.listenerMap.get(type);
        if (list == null || list.size() <= 0 || !list.contains(listener)) {
            return;
        }
        list.remove(listener);
    }

    private void sendPullRequest(String liveId, String types, String versions, ModelRequestListener<SyncPullBean> modelRequestListener) {
        ModelRequest modelRequest = new ModelRequest(0, "https://" + HttpConstant.SYNC_HOST + "/sync/pull", modelRequestListener);
        modelRequest.addGetParameter("type", types);
        modelRequest.addGetParameter("key", liveId);
        modelRequest.addGetParameter("id", versions);
        modelRequest.addGetParameter("userid", UserUtils.getUserId());
        // startTime is set by startWithDelay, or by schedule when no start has set it yet. The
        // value is whole seconds: 65,400 ms since start sends 65.
        modelRequest.addGetParameter("duration", "" + ((System.currentTimeMillis() - this.startTime.longValue()) / 1000));
        modelRequest.addGetParameter("product", "hualian");
        // Only the latest request is kept here, and release cancels it.
        this.httpTask = HttpClient.enqueue(modelRequest);
    }

    /** The version last handled for a type, 0 while the type is not tracked. */
    public long getVersion(String type) {
        Long version = type != null ? this.typeVersionMap.get(type) : null;
        return version != null ? version.longValue() : 0L;
    }

    /** Versions that the room's pushes carried: recorded for the bound live id, so the pull drops older data. */
    public void updateVersions(String liveId, Map<String, Long> versions) {
        if (liveId != null && liveId.equals(this.liveId) && versions != null) {
            this.typeVersionMap.putAll(versions);
        }
    }

    /** A push told of newer data for these types: they are tracked and pulled at once for the bound live id. */
    public void pull(String liveId, Map<String, Long> types) {
        if (liveId == null || !liveId.equals(this.liveId) || types == null) {
            return;
        }
        // Only the keys are read: an untracked type starts at version 0, and a tracked one keeps
        // its stored version.
        for (String type : types.keySet()) {
            if (!this.typeVersionMap.containsKey(type)) {
                this.typeVersionMap.put(type, 0L);
            }
        }
        startNow();
    }
}
