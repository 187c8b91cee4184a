/*
 * Polls a sync-pull HTTP endpoint every pollPeriod milliseconds for the current host id and
 * forwards new "chat_1v1" data to registered listeners. setHostId stores the id and restarts a
 * java.util.Timer, whose thread runs pullSync. Each run builds a GET request tagged with that id,
 * and a reply is dropped unless its key still matches the current id. reset blanks the id and
 * clears the listeners, so pulls stop at pullSync's empty check; stop also cancels the timer.
 * hostId is volatile because the timer thread, HTTP callbacks and callers all read or write it.
 */
package com.bralefen.p2pvideo;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.p2pvideo.bean.P2PVideoSyncPullBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.bean.HostSyncPullBean;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class P2pVideoSyncPull {
    private static final String TAG = "P2pVideoSyncPull";

    private static final String CHAT_KEY = "chat_1v1";

    public static final int SYNC_TYPE_1 = 1;
    public static final int SYNC_TYPE_2 = 2;
    public static final int SYNC_TYPE_3 = 3;
    public static final int SYNC_TYPE_4 = 4;
    public static final int SYNC_TYPE_5 = 5;
    public static final int SYNC_TYPE_6 = 6;
    public static final int SYNC_TYPE_7 = 7;

    /**
     * Set by setHostId and by every request. The seconds since the previous request are sent as
     * "duration".
     */
    private long lastRequestTime;
    private volatile String hostId;
    private Timer pullTimer;
    private TimerTask pullTask;

    /**
     * Listeners are weak keys, so one no longer held elsewhere drops out. The value is only a
     * placeholder.
     */
    private final WeakHashMap<P2PVideoSyncListener, Object> syncListeners = new WeakHashMap<>();
    private final ArrayMap<String, OnSyncPullListener> pullListeners = new ArrayMap<>();

    private P2pVideoSyncPull() {
    }

    static P2pVideoSyncPull create() {
        return new P2pVideoSyncPull();
    }

    /**
     * Runs on the Timer thread. With an empty host id it sends nothing, which is how reset
     * silences polling.
     */
    private void pullSync() {
        LivingLog.e(TAG, String.format("p2pvideo syncpull request mHostID:%s", hostId));
        if (TextUtils.isEmpty(hostId)) {
            return;
        }

        ModelRequestListener<P2PVideoSyncPullBean> l = new ModelRequestListener<P2PVideoSyncPullBean>() {

            @Override
            public void onAsyncResponse(final P2PVideoSyncPullBean response) {
                handleAsyncResponse(response);
            }

            private void handleAsyncResponse(final P2PVideoSyncPullBean syncPullBean) {
            }

            @Override
            public void onResponse(final P2PVideoSyncPullBean syncPullBean) {
                handleResponse(syncPullBean);
            }

            private void handleResponse(final P2PVideoSyncPullBean syncPullBean) {
                if (syncPullBean == null) {
                    return;
                }
                LivingLog.e(TAG, String.format("p2pvideo syncpull onResponse:%s ", syncPullBean.data));
                //兼容返回上轮请求的数据
                if (TextUtils.isEmpty(P2pVideoSyncPull.this.hostId) || !hostId.equals(syncPullBean.key)) {
                    return;
                } else {
                    P2pVideoSyncPull.this.onSyncBean(syncPullBean);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, P2PVideoSyncPullBean errorRet) {
                handleFailure(error, errno, msg, errorRet);
            }

            public void handleFailure(HttpError error, int errno, String msg, P2PVideoSyncPullBean errorRet) {
                LivingLog.e(TAG, String.format("p2pvideo syncpull onFailure errno:%d,msg:%s", errno, msg));
            }
        };

        sendPullRequest(hostId, CHAT_KEY, "", l);
    }


    private void onSyncBean(P2PVideoSyncPullBean hostSyncPullBean) {
        // Forwarded only when the chat_1v1 section exists and its version is non-zero.
        if (hostSyncPullBean.msg != null && hostSyncPullBean.msg.chat_1v1 != null
                && hostSyncPullBean.msg.chat_1v1.version != 0) {
            //转发sync拉取接口返回的数据
            notifySyncListeners(CHAT_KEY, hostSyncPullBean);
        }
    }

    private void notifySyncListeners(String type, P2PVideoSyncPullBean pullBean) {
        if (CHAT_KEY.equals(type)) {
            for (Map.Entry<P2PVideoSyncListener, Object> entry : syncListeners.entrySet()) {
                P2PVideoSyncListener l = entry.getKey();
                if (l != null) {
                    l.onSyncUpdate(type, pullBean);
                }
            }
        }
    }

    /**
     * 注册需要通过sync拉取返回的数据。
     */
    void addSyncListener(P2PVideoSyncListener listener) {
        if (listener == null) {
            return;
        }
        // Registering the same listener again only replaces its placeholder, so it is still
        // notified once per update.
        this.syncListeners.put(listener, new Object());
    }

    /**
     * 按类型注册拉取监听
     */
    public void registerPullListener(String type, OnSyncPullListener listener) {
        pullListeners.put(type, listener);
    }

    private long initialDelay = 0l;
    private long pollPeriod = 3000;

    /**
     * 开启轮询
     */
    void startPolling() {
        // Any earlier timer is cancelled first, so only one polling thread runs per instance.
        if (pullTimer != null) {
            pullTask.cancel();
            pullTimer.cancel();
            pullTimer = null;
            pullTask = null;
        }
        pullTimer = new Timer();
        pullTask = new TimerTask() {
            @Override
            public void run() {
                //Android禁止HTTP在主线程发送请求。自动放子线程
                pullSync();
            }
        };
        //延迟，每隔N秒执行一次任务
        pullTimer.schedule(pullTask, initialDelay, pollPeriod);
    }

    /**
     * sync拉取接口
     */
    private void sendPullRequest(String id, String type, String value,
                                 ModelRequestListener<P2PVideoSyncPullBean> listener) {
        // Whole seconds, truncated. A 3500 ms gap sends 3. The first request after setHostId
        // measures from that call.
        long duration = (System.currentTimeMillis() - lastRequestTime) / 1000;
        lastRequestTime = System.currentTimeMillis();
        // make url
        String url = "http://" + HttpConstant.SYNC_HOST + "/sync/pull";
        // 0: GET
        ModelRequest request = new ModelRequest<>(0, url, listener);
        request.addGetParam("type", type);
        request.addGetParam("key", id);
        request.addGetParam("id", "0");
        request.addGetParam("userid", UserUtils.getUserId());
        request.addGetParam("duration", String.valueOf(duration));
        request.addGetParam("product", "hualian");
        // The request is sent only if the id is still current. lastRequestTime has already been
        // updated either way.
        if (!TextUtils.equals(hostId, id)) {
            // ignore
            return;
        }
        HttpClient.addRequest(request);
    }


    /**
     * 设置当前房间号
     */
    void setHostId(String hostId) {
        this.hostId = hostId;
        // Resetting the clock keeps the first duration from counting time spent on a previous
        // host.
        lastRequestTime = System.currentTimeMillis();
        startPolling();
    }

    /**
     * 清空注册信息
     */
    void reset() {
        // An empty id makes pullSync return early and makes handleResponse drop any late replies.
        hostId = "";
        syncListeners.clear();
        pullListeners.clear();
    }

    /**
     * 停止轮询任务，相当于destroy
     */
    void stop() {
        reset();
        // Cancels the timer and task after reset, so no further runs are scheduled.
        if (pullTimer != null) {
            pullTimer.cancel();
            if (pullTask != null) pullTask.cancel();
            pullTimer = null;
            pullTask = null;
        }
    }

    interface P2PVideoSyncListener {
        void onSyncUpdate(String type, P2PVideoSyncPullBean bean);
    }

    public interface OnSyncPullListener {
        void onSyncPull(HostSyncPullBean respones, String type);
    }

}
