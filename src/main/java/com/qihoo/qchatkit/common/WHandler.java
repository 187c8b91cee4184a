package com.qihoo.qchatkit.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that its owner can switch off when its screen goes away: after
 * setDo_Notihng() no message or posted task runs.
 */
public class WHandler extends Handler {
    private volatile boolean mDoNothing;

    public WHandler() {
        super(Looper.getMainLooper());
    }

    public void setDo_Notihng() {
        mDoNothing = true;
        removeCallbacksAndMessages(null);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (!mDoNothing) {
            super.dispatchMessage(msg);
        }
    }
}
