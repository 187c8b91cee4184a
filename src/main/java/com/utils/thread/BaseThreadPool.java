/*
 * Repeatedly calls a caller-supplied onProc() on a dedicated thread until a stop result or
 * release(). start() stores the listener before launching the thread and waits until the loop
 * begins. release() sets a quit flag, interrupts the thread and joins it.
 */
package com.utils.thread;

import com.nativecore.utils.LogDebug;

public class BaseThreadPool {
    private static final String TAG = "BaseThreadPool";
    private InnerThread mThread = null;


    private thread_pool_listen m_listen = null;


    /**
     * Returns -1 without starting the thread when no listener is given; otherwise it returns 0
     * after the worker has set its started flag.
     */
    public int start(thread_pool_listen listen) {
        if (listen == null) {
            LogDebug.e(TAG, "thread pool listen null");
            return -1;
        }

        m_listen = listen;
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

    /**
     * The interrupt ends a 5 ms back-off sleep at once; if onProc is running, join waits for it to
     * return before the flag is seen.
     */
    public void release() {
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



    public interface thread_pool_listen {
        public int onProc();
    }

    public class InnerThread extends Thread {
        private static final String TAG = "InnerThread";
        private volatile boolean m_bIsStarted = false;
        private volatile boolean m_bIsQuit = false;

        public boolean is_started() {
            return m_bIsStarted;
        }

        public void msg_quit() {
            m_bIsQuit = true;
        }

        @Override
        public void run() {
            int result = 0;
            m_bIsStarted = true;

            // Results below 0 and the value 1 end the loop; 3 pauses 5 ms; any other value, such
            // as 0 or 2, calls onProc again immediately.
            while (!m_bIsQuit) {
                result = m_listen.onProc();
                if (result < 0) {
                    LogDebug.e(TAG, "listen onproc fail");
                    break;
                } else if (result == 1) {
                    LogDebug.e(TAG, "listen onproc CODEC_EOF");
                    break;
                }

                switch (result) {
                    // 3: wait briefly before polling again
                    case 3: {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupted back-off leaves run() directly without rechecking the
                            // quit flag.
                            return;
                        }
                        break;
                    }
                }
            }
        }
    }
}
