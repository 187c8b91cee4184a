/*
 * Counts down on a weak handler, one tick per interval. start sets the count and posts the first
 * tick one interval later. Each tick lowers the count and reports it, until the count drops below
 * zero, which stops the worker and calls onFinish. stop sets a flag and removes pending ticks so a
 * late message is ignored.
 */
package com.bralefen.base.countdown;

import android.os.Message;

import com.bralefen.base.WeakHandler;

public class CountDownWorker implements WeakHandler.IHandler {

    private CountDownListener listener;

    private WeakHandler handler = new WeakHandler(this);

    private int remaining;

    private static final int MSG_TICK = 111;

    private int interval = 1000;

    private boolean stopped = false;

    public CountDownWorker(CountDownListener listener) {
        setListener(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        // The stopped flag drops a tick that was already being delivered when stop ran.
        if (msg.what != MSG_TICK || stopped) {
            return;
        }
        remaining--;
        // With start(3, 1000), ticks after 1, 2 and 3 s report 2, 1 and 0, and the fourth, at 4 s,
        // takes the count to -1 and finishes.
        if (remaining <= -1) {
            stopped = true;
            handler.removeMessages(MSG_TICK);
            listener.onFinish();
        } else {
            listener.onTick(remaining);
            handler.sendEmptyMessageDelayed(MSG_TICK, interval);
        }
    }

    /**
     * The first argument is the starting count, not a time; the first tick still waits one full
     * interval.
     */
    public void start(int delay, int interval) {
        stopped = false;
        this.remaining = delay;
        this.interval = interval;
        // Removing queued ticks keeps a restart from running two tick chains at once.
        handler.removeMessages(MSG_TICK);
        handler.sendEmptyMessageDelayed(MSG_TICK, interval);
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }


    public void stop() {
        stopped = true;
        handler.removeMessages(MSG_TICK);
    }

    public interface CountDownListener {
        void onTick(int remaining);

        void onFinish();
    }


}
