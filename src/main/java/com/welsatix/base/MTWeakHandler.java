/*
 * Android Handler that forwards each delivered Message to an IHandler reached only through a
 * WeakReference, so queued messages do not keep that receiver reachable. Once the receiver has
 * been collected, messages are dropped without notice; the Looper constructor sets which thread
 * delivers them.
 */
package com.welsatix.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MTWeakHandler extends Handler {
    private static final String TAG = "MTWeakHandler";
    private WeakReference<IHandler>  mWeakRef;
    public interface IHandler {
        void handleMessage(Message msg);
    }

    public MTWeakHandler(IHandler handler) {
        super();
        mWeakRef = new WeakReference<IHandler>(handler);
    }

    public MTWeakHandler(IHandler handler, Looper looper) {
        super(looper);
        mWeakRef = new WeakReference<IHandler>(handler);
    }

    /**
     * The referenced handler may already have been garbage collected
     * when this function is executed.
     */
    @Override
    public void handleMessage(Message msg) {
        if (null == mWeakRef) {
            return;
        }

        // get() is read twice; the catch drops the message if the referent is cleared between
        // check and call, and also swallows any NullPointerException thrown by the receiver
        // itself.
        if (null != mWeakRef.get()) {
            try {
                mWeakRef.get().handleMessage(msg);
            } catch (NullPointerException e) {
                return;
            }
        }
    }
}
