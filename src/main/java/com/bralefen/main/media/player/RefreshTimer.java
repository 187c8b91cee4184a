/*
 * Runs a repeating callback on the main thread. start or startWithDelay posts a message to a
 * Handler bound to the main looper, and each delivered message calls the listener and then
 * re-posts itself after the interval. The running flag gates delivery. pause clears pending
 * messages and the flag but keeps the handler, and resume re-posts only while a handler exists.
 * stop discards both the handler and the listener, so after stop only a new start can make it tick
 * again.
 */
package com.bralefen.main.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralefen.utils.LivingLog;

public class RefreshTimer {
    public final static String TAG = "RefreshTimer";

    private final static int REFRESH_MESSAGE = 1001;

    private Handler handler;
    private TimerListener listener;
    /**
     * Default period in milliseconds, 2000; start and startWithDelay always replace it with the
     * caller's value.
     */
    private int interval = 2 * 1000;
    private boolean running;
    public long lastTickTime;

    public interface TimerListener {
        void onRefresh();
    }

    public RefreshTimer() {
		LivingLog.e(TAG, "init timer: " + this);
	}

    public void start(TimerListener listener, int interval) {
    	startWithDelay(listener, interval, 0);
    }

    /**
     * 允许首次执行的延迟时间
     */
    public void startWithDelay(TimerListener listener, int interval, int firstDelay) {
        stop();
        createHandler();
        this.listener = listener;
        this.interval = interval;
        scheduleRefresh(firstDelay);
    }

    private void createHandler() {
    	if(handler == null){
    		handler = new Handler(Looper.getMainLooper()) {
	            @Override
	            public void handleMessage(Message msg) {
	                if (msg.what == REFRESH_MESSAGE) {
	                	// Drops a message that is delivered after pause has cleared the flag.
	                	if (!isRunning()) {
	                		return;
						}
	                    if (listener != null) {
	                        listener.onRefresh();
	                    }
	                    // Removing before re-posting leaves at most one pending tick on this
	                    // handler.
	                    removeMessages(REFRESH_MESSAGE);
	                    sendMessageDelayed(obtainMessage(REFRESH_MESSAGE), interval);
	                }
	            }
	        };
    	}
    }

    private void scheduleRefresh(int firstDelay) {
    	running = true;
        // Clears everything queued first, so scheduling twice does not start a second chain of
        // ticks.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(REFRESH_MESSAGE, firstDelay);
        LivingLog.e(TAG, "start timer: " + this);
    }

    public void resume() {
        if (running) {
            return;
        }
        // After stop the handler is null, so resume does nothing until start is called again.
        if(handler!=null){
        	scheduleRefresh(interval);
        }
    }

    public void pause() {
        if (!running) {
            return;
        }
        if(handler!=null){
        	handler.removeCallbacksAndMessages(null);
        }
        running = false;
        LivingLog.e(TAG, "pause timer: " + this);
    }

    public void stop() {
        if(handler!=null){
        	handler.removeCallbacksAndMessages(null);
        	handler = null;
        }
        listener = null;
        running = false;
        LivingLog.e(TAG, "stop timer: " + this);
    }

    /**
     * True before the first start and after stop; a paused timer keeps its handler and so is not
     * reported as stopped.
     */
    public boolean isStopped() {
        return handler == null && !running;
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }
}
