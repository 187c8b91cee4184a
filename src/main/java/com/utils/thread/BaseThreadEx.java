package com.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.nativecore.utils.LogDebug;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A worker thread with a queue of events, each tagged with an id. Like {@link BaseThread}, with
 * ids: AsyncQueueClearEvent drops the events of its id still waiting before it queues its own, so
 * only the newest of them runs.
 */
public class BaseThreadEx {
    private static final String TAG = "BaseThreadEx";

    private HandlerThread mThread = null;
    private Handler mHandler = null;
    private volatile boolean mIsQuit = false;

    public BaseThreadEx() {
    }

    public int start() {
        mIsQuit = false;
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        return 0;
    }

    public void AsyncQueueEvent(int id, Runnable runnable) {
        Handler handler = mHandler;
        if (handler == null || runnable == null) {
            return;
        }
        Message msg = Message.obtain(handler, runnable);
        msg.what = id;
        handler.sendMessage(msg);
    }

    /** Drops the waiting events of this id, then queues the runnable (none when it is null). */
    public void AsyncQueueClearEvent(int id, Runnable runnable) {
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        handler.removeMessages(id);
        AsyncQueueEvent(id, runnable);
    }

    /** Queues the runnable and waits until it has run, after the events queued before it. */
    public void SyncQueueEvent(int id, final Runnable runnable) {
        Handler handler = mHandler;
        if (handler == null || runnable == null) {
            return;
        }
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        AsyncQueueEvent(id, new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            while (!mIsQuit && !done.await(10, TimeUnit.MILLISECONDS)) {
                // waits for the event, or for release
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** Runs what is already queued, then ends the thread and waits for it. */
    public void release() {
        HandlerThread thread = mThread;
        if (thread == null) {
            return;
        }
        thread.quitSafely();
        if (Thread.currentThread() != thread) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mIsQuit = true;
        LogDebug.i(TAG, "thread join end");
        mThread = null;
        mHandler = null;
    }
}
