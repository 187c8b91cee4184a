/*
 * Runs submitted Runnables one at a time on a private Looper thread, in the order they were
 * queued. The caller's thread and the worker share two lists that are guarded by m_eventSync. Each
 * queue call adds a Runnable under that lock and then posts a Handler message. handleMessage on
 * the worker then drains the matching list. start() must finish before the queue methods are used,
 * and release() stops the looper and joins the thread.
 */
package com.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;

public class BaseThread {
	private static final String TAG = "BaseThread";
	private InnerThread mThread = null;

    public BaseThread()
    {
    }

    /**
     * Spins in 1 ms sleeps until run() has built the Handler, so queue calls made after start()
     * returns find m_handler set and are not dropped.
     */
    public int start()
    {
        mThread = new InnerThread();
        mThread.start();
        while (!mThread.is_started()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return 0;
    }

    public void AsyncQueueEvent(Runnable runnable)
    {
        if (mThread != null) {
            mThread.AsyncQueueEvent(runnable);
        }
    }

    public void AsyncTimerQueueEvent(Runnable runnable)
    {
        if (mThread != null) {
            mThread.AsyncTimerQueueEvent(runnable);
        }
    }

    public void SyncQueueEvent(Runnable runnable)
    {
        if (mThread != null) {
            mThread.SyncQueueEvent(runnable);
        }
    }

    /**
     * Sets the quit flag first, so a draining loop or a SyncQueueEvent wait stops. It then quits
     * the looper and joins, which blocks until any Runnable that is running returns.
     */
    public void release()
    {
        if (mThread != null) {
            mThread.msg_quit();
            try {
                mThread.interrupt();
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            LogDebug.i(TAG, "thread join end");
            mThread = null;
        }
    }

    public class InnerThread extends Thread {
        private static final String TAG = "InnerThread";

        /**
         * Created lazily by AsyncTimerQueueEvent; it holds at most one Runnable because each add
         * is preceded by removing the current head.
         */
        private ArrayList<Runnable> mTimerEvent = null;
        private ArrayList<Runnable> mEventQueue = new ArrayList<>();
        /**
         * Guards both lists, because producers add from caller threads while the looper thread
         * removes entries.
         */
        private Object m_eventSync = new Object();

        private volatile boolean m_bIsStarted = false;

        /**
         * Assigned on the looper thread in run(); while it is null, every queue method returns
         * without queuing anything.
         */
        private volatile Handle_ex m_handler = null;

        private volatile boolean m_bIsQuit = false;

        private final static int MSG_ASYNC_EVENT = 1;
        private final static int MSG_SYNC_EVENT = 2;
        private final static int MSG_ASYNC_TIMER_EVENT = 3;

        public boolean is_started() {
            return m_bIsStarted;
        }

        /**
         * Removes only the head entry, if there is one; an empty or null list is left as it is.
         */
        private void removeall(ArrayList<Runnable> event_arr)
        {
            if (event_arr == null || event_arr.isEmpty()) {
                return;
            }
            event_arr.remove(0);
        }

        public void msg_quit()
        {
            m_bIsQuit = true;

            if (m_handler == null) {
                return;
            }

            synchronized (m_eventSync) {
                if (mTimerEvent != null) {
                    removeall(mTimerEvent);
                }

                if (mEventQueue != null) {
                    removeall(mEventQueue);
                }
            }

            m_handler.getLooper().quit();
        }

        /**
         * Replaces the pending timer Runnable rather than appending to the list. Removing any
         * unhandled timer message before sending a new one leaves at most one timer message
         * queued, so five rapid calls run only the last Runnable, or fewer if one was already
         * being handled.
         */
        public void AsyncTimerQueueEvent(Runnable runnable)
        {
            if (m_handler == null) {
                return;
            }
            synchronized (m_eventSync) {
                if (mTimerEvent == null) {
                    mTimerEvent = new ArrayList<>();
                }
                removeall(mTimerEvent);
                mTimerEvent.add(runnable);
            }
            m_handler.removeMessages(MSG_ASYNC_TIMER_EVENT);
            m_handler.sendEmptyMessage(MSG_ASYNC_TIMER_EVENT);
        }

        public void AsyncQueueEvent(Runnable runnable)
        {
            if (m_handler == null) {
                return;
            }

            synchronized (m_eventSync) {
                mEventQueue.add(runnable);
            }

            // One message is posted per add, so every Runnable is matched by some message even if
            // an earlier message already drained it.
            m_handler.sendEmptyMessage(MSG_ASYNC_EVENT);
        }

        /**
         * Uses the same list as the async path, so the sync message also runs any async Runnables
         * queued before it. The caller then polls every 1 ms until the looper sets m_bIsProcEnd,
         * or until quit is requested.
         */
        public void SyncQueueEvent(Runnable runnable)
        {
            if (m_handler == null) {
                return;
            }

            synchronized (m_eventSync) {
                mEventQueue.add(runnable);
            }

            SyncInfo syncInfo = new SyncInfo();
            syncInfo.m_bIsProcEnd = false;
            Message msg = m_handler.obtainMessage();
            msg.what = MSG_SYNC_EVENT;
            msg.obj = syncInfo;
            m_handler.sendMessage(msg);
            while (true) {
                if (m_bIsQuit)
                    break;

                if (syncInfo.m_bIsProcEnd) {
                    LogDebug.i(TAG, "20170419 sync msg end, event queue empty");
                    break;
                }

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Takes the size once and removes at most that many entries, so Runnables queued while
         * these run wait for their own message. For example, with 3 queued and 2 added during
         * processing, this pass runs 3.
         */
        private void proc_all_event(ArrayList<Runnable> event_queue)
        {
            Runnable runnable;
            int max_size = 0;

            synchronized (m_eventSync) {
                max_size = event_queue.size();
            }

            for (int i = 0; i < max_size; i++) {
                if (m_bIsQuit)
                    break;

                synchronized (m_eventSync) {
                    // An earlier message may already have drained entries counted in max_size, so
                    // an empty list ends the pass.
                    if (event_queue.isEmpty()) {
                        break;
                    }

                    runnable = event_queue.remove(0);
                }

                // Each Runnable runs outside the lock, so it may queue further events without
                // deadlocking.
                if (runnable != null) {
                    runnable.run();
                }
            }
        }

        private void procAsyncEvent()
        {
            proc_all_event(mEventQueue);
        }

        private void procSyncEvent(SyncInfo syncInfo)
        {
            proc_all_event(mEventQueue);
            // Set only after the drain, which releases the waiting SyncQueueEvent caller.
            syncInfo.m_bIsProcEnd = true;
        }

        private void procAsyncTimerEvent() {

            if (mTimerEvent != null) {
                proc_all_event(mTimerEvent);
            }
        }

        class SyncInfo {
            volatile boolean m_bIsProcEnd;
        }

        @Override
        public void run() {

            Looper.prepare();

            // Created after Looper.prepare() on this thread, so the Handler is bound to this
            // thread's looper.
            m_handler = new Handle_ex();
            if (m_handler == null) {
                return;
            }

            m_bIsStarted = true;
            Looper.loop();

            LogDebug.i(TAG, "20170427 Looper end!=====");
        }

        private class Handle_ex extends Handler {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ASYNC_EVENT: {
                        procAsyncEvent();
                    }
                    break;

                    case MSG_SYNC_EVENT: {
                        procSyncEvent((SyncInfo)msg.obj);
                    }
                    break;

                    case MSG_ASYNC_TIMER_EVENT: {
                        procAsyncTimerEvent();
                    }
                    break;
                }
            }
        }
    }
}
