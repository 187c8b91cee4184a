package com.utils.timer;

import java.util.Timer;

/**
 * Runs a task on a thread of its own: first after a delay, then every period milliseconds, until
 * released.
 */
public class BaseTimer {
    private Timer mTimer = new Timer("BaseTimer");

    /** A period of 0 or less runs the task once. */
    public synchronized void schedule(BaseTimerTask task, long delay, long period) {
        if (mTimer == null) {
            return;
        }
        if (period > 0) {
            mTimer.schedule(task, delay, period);
        } else {
            mTimer.schedule(task, delay);
        }
    }

    /** Stops the timer; a tick already running finishes. */
    public synchronized void release() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
