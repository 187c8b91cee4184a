/*
 * Runs a repeating request for audience data on its own HandlerThread. start schedules one pull
 * after the given delay. Each pull calls getAudiences and, while running is true, schedules the
 * next one five minutes later. stop clears the flag and any pending pull, and release also quits
 * the worker thread.
 */
package com.prinono.zego;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.user.UserHttpManager;
import com.bralefen.utils.LivingLog;

public class MaixuManager {
    private volatile String sessionId;
    private volatile String extraInfo;
    private MyListener listener;

    public interface MyListener {
        boolean isAllowed();
    }

    /**
     * Only one message type is handled; start and stop remove pending messages of this type so at
     * most one stays queued.
     */
    private final int MSG_PULL = 0x1001;
    /**
     * 300000 ms is five minutes between pulls.
     */
    private final int PULL_INTERVAL_MS = 300000;
    private volatile boolean running = true;//是否还在请求后台
    private volatile String liveId;
    private MaixuWorkHandler workHandler;
    private HandlerThread workThread;

    private static MaixuManager instance;

    public static MaixuManager getInstance() {
        // Every call takes the class lock, not only the first one.
        synchronized (MaixuManager.class) {
            if (instance == null) {
                instance = new MaixuManager();
            }
        }
        return instance;
    }

    private class MaixuWorkHandler extends Handler {
        public MaixuWorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PULL) {
                UserHttpManager.getInstance().getAudiences(sessionId, extraInfo, liveId,
                        shouldRequest() ? 1 : 0, null);
                // Takes the same lock as start and stop, so a stop made during the request is seen
                // here and stops the rescheduling.
                synchronized (MaixuManager.this) {
                    // If start was called during the request and already queued a pull, no second
                    // pull is added.
                    if (running && !workHandler.hasMessages(MSG_PULL)) {
                        start(liveId, PULL_INTERVAL_MS, sessionId, extraInfo);
                    }
                }
            }
        }
    }

    public MaixuManager() {
        // Each instance starts its own worker thread and runs its pulls there.
        workThread = new HandlerThread("maixuwork");
        workThread.start();
        workHandler = new MaixuWorkHandler(workThread.getLooper());
    }

    public synchronized void stop() {
        LivingLog.logWarn("http", "stopGet");
        running = false;
        LivingLog.logWarn("MaixuManager", "removeMessages");
        workHandler.removeMessages(MSG_PULL);
    }

    private boolean shouldRequest() {
        return listener != null ? listener.isAllowed() : false;
    }

    public synchronized void start(String liveId, long delay, String sessionId, String extraInfo) {
        LivingLog.logWarn("http", "startGet");
        // The session and extra values are stored even when liveId is empty and nothing is
        // scheduled.
        this.sessionId = sessionId;
        this.extraInfo = extraInfo;

        // An empty liveId returns without changing running or the pending pull.
        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        running = true;
        this.liveId = liveId;

        LivingLog.logWarn("MaixuManager", "removeMessages");
        workHandler.removeMessages(MSG_PULL);
        Message msg = workHandler.obtainMessage(MSG_PULL);
        LivingLog.logWarn("MaixuManager", "sendMessages");
        //定时发送
        workHandler.sendMessageDelayed(msg, delay);
    }

    public synchronized void start(String liveId, long delay) {
        // Clears any session and extra values set earlier.
        start(liveId, delay, "", "");
    }

    public void release() {
        LivingLog.logWarn("MaixuManager", "removeMessages");
        if (this.workHandler != null) {
            this.workHandler.removeMessages(MSG_PULL);
        }

        if (this.workThread != null) {
            this.workThread.quit();
        }

        // Clearing the listener makes any later request send 0.
        this.listener = null;
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

}
