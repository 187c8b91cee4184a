package com.bralefen.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that passes its messages to a receiver. Its callers hand in anonymous receivers that
 * nothing else holds (the replay's chat, the link holder's delay, the gift panels), so it holds
 * the receiver itself; the screens keep it in a field and remove their messages when they close.
 */
public class WeakHandler extends Handler {

    public interface IHandler {
        void handleMessage(Message msg);
    }

    private final IHandler handler;

    public WeakHandler(IHandler handler) {
        super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.handler = handler;
    }

    public WeakHandler(IHandler handler, Looper looper) {
        super(looper);
        this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        if (handler != null) {
            handler.handleMessage(msg);
        }
    }
}
