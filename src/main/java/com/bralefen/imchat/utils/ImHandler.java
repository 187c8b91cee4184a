/*
 * Shows toast text on the main thread from any caller. sendToastMessage wraps the string in a
 * message tagged MESSAGE_SHOW_TOAST, and the inner handler, bound to the application context's
 * main looper, displays it.
 */
package com.bralefen.imchat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.ToastUtils;

public class ImHandler {

    private static ImHandler instance = null;
    private InnerHandler handler;
    private Context context;

    private final int MESSAGE_SHOW_TOAST = 1101;

    private ImHandler(){
        context = AppEnvLite.getAppContext();
        // Binding to the main looper runs handleMessage on the UI thread, where toasts must be
        // shown.
        handler = new InnerHandler(context.getMainLooper());
    }

    private class InnerHandler extends Handler {
        public InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored.
            switch (msg.what) {
                case MESSAGE_SHOW_TOAST:
                    ToastUtils.showToastText(context, (String) msg.obj);
                    break;
            }
        }
    }

    public static ImHandler getInstance() {
        synchronized (ImHandler.class) {
            if (instance == null) {
                instance = new ImHandler();
            }
        }
        return instance;
    }

    public void sendToastMessage(String message){
        handler.obtainMessage(MESSAGE_SHOW_TOAST, message).sendToTarget();
    }

}
