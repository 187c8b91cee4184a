/*
 * Process-wide relay that hands each IM push message string to the single registered callback.
 * Messages that arrive before setCallback, or while it is null, are dropped.
 */
package com.bralefen.push.core;

/**
 * IM推送管理类
 */
public class PushMsgIM {
    private static PushMsgIM instance;
    private PushMsgIMCallback callback;

    public static synchronized PushMsgIM getInstance() {
        if (instance == null) {
            instance = new PushMsgIM();
        }
        return instance;
    }

    private PushMsgIM() {
    }

    public void dispatchMessage(String message) {
        if (callback != null) {
            callback.onMessage(message);
        }
    }

    public void setCallback(PushMsgIMCallback callback) {
        this.callback = callback;
    }

    public interface PushMsgIMCallback {
        public void onMessage(String message);
    }
}
