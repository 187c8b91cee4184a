/*
 * Relays raw JSON push strings to one registered callback through a lazily created singleton;
 * messages arriving while no callback is set are dropped, and setting a callback replaces the
 * previous one.
 */
package com.bralefen.push;

public class PushMsgIM {
    private static PushMsgIM instance;
    private PushMsgIMCallback callback;

    public static synchronized PushMsgIM getInstance() {
        if (instance == null) instance = new PushMsgIM();
        return instance;
    }

    private PushMsgIM() {
    }

    public void dispatchMessage(String jsonStr) {
        if (callback != null) {
            callback.onMessage(jsonStr);
        }
    }

    public void setCallback(PushMsgIMCallback callback) {
        this.callback = callback;
    }

    public interface PushMsgIMCallback {
        void onMessage(String jsonStr);
    }
}
