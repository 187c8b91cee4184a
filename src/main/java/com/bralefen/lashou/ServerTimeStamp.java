/*
 * Keeps a process-wide server clock in seconds: updateTime raises it to the latest server value,
 * and a background HandlerThread adds one each second in between so getTime keeps advancing.
 */
package com.bralefen.lashou;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.atomic.AtomicLong;

public class ServerTimeStamp {
    //也是单例。
    private static volatile ServerTimeStamp instance;
    /**
     * Long.MIN_VALUE until the first updateTime; ticking starts at construction, so before then
     * getTime returns a value just above it.
     */
    private final AtomicLong currentTime = new AtomicLong(Long.MIN_VALUE);
    private final TimerHandlerThread timerThread = new TimerHandlerThread("server time timer");

    private ServerTimeStamp() {
        timerThread.start();
    }

    public static ServerTimeStamp getInstance() {
        if (instance == null) {
            synchronized (ServerTimeStamp.class) {
                if (instance == null) {
                    instance = new ServerTimeStamp();
                }
            }
        }
        return instance;
    }

    public void updateTime(long timeSeconds) {
        long current;
        // max keeps time from moving backward. The compareAndSet is retried, so if a
        // tick lands between get and set, this update is still applied.
        do {
            current = currentTime.get();
        } while (!currentTime.compareAndSet(current, Math.max(timeSeconds, current)));
    }

    public long getTime() {
        return currentTime.get();
    }

    public void stop() {
    }

    class TimerHandlerThread extends HandlerThread {
        TimerHandlerThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            tickHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    currentTime.incrementAndGet();
                    tickHandler.sendEmptyMessageDelayed(0, 1000);
                }
            };
            tickHandler.sendEmptyMessageDelayed(0, 1000);
        }

        Handler tickHandler;
    }
}
