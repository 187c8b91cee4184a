/*
 * Polls a ratio endpoint on a java.util.Timer and broadcasts the parsed float to every registered
 * listener. startPolling replaces any running timer. stopPolling cancels the timer and the
 * in-flight request, and it also clears all listeners, so they must be added again after a stop.
 * The isRequesting flag makes ticks that fire while a request is outstanding skip instead of
 * stacking up.
 */
package com.bralefen.detail.gift.views.gifttop;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LuckyBagManager {
    private static LuckyBagManager instance;

    private Timer pollTimer;

    private TimerTask pollTask;

    /**
     * Milliseconds before the first poll; 0 fetches immediately.
     */
    private long initialDelay = 0;

    /**
     * Milliseconds between polls.
     */
    private long pollPeriod = 3000;

    /**
     * Set before enqueueing and cleared in both callbacks.
     */
    boolean isRequesting;

    private HttpTask requestTask;

    private final LinkedList<OnLuckyBagSyncPullListener> listeners = new LinkedList<>();

    private LuckyBagManager() {
    }

    public static LuckyBagManager getInstance() {
        if (instance == null) {
            synchronized (LuckyBagManager.class) {
                if (instance == null) {
                    instance = new LuckyBagManager();
                }
            }
        }

        return instance;
    }

    /**
     * Cancels any previous timer first, so repeated calls never leave two timers polling.
     */
    public void startPolling() {
        if (pollTimer != null) {
            pollTask.cancel();
            pollTimer.cancel();

            pollTimer = null;
            pollTask = null;
        }

        pollTimer = new Timer();
        pollTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the main thread.
                fetchRatio();
            }
        };

        pollTimer.schedule(pollTask, initialDelay, pollPeriod);
    }

    public void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTask.cancel();

            pollTimer = null;
            pollTask = null;
        }
        if (requestTask != null) {
            requestTask.cancel();
            requestTask = null;
        }
        // Listeners are dropped here, not in startPolling.
        listeners.clear();
    }

    private void fetchRatio() {
        if (isRequesting) {
            return;
        }

        isRequesting = true;

        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                isRequesting = false;

                if (jsonObject == null) {
                    return;
                }

                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    return;
                }

                // A missing ratio gives an empty string, parseFloat throws, and 0 is broadcast.
                String ratioStr = data.optString("ratio");
                float ratio = 0;

                try {
                    ratio = Float.parseFloat(ratioStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null entries are skipped; each listener receives the same parsed value.
                for (OnLuckyBagSyncPullListener l : listeners) {
                    if (l != null) {
                        l.onRatioUpdated(ratio);
                    }
                }
            }

            @Override
            public void onFailure(HttpError httpError, int errno, String errmsg, JSONObject json) {
                isRequesting = false;
            }
        };

        JsonRequest request = new JsonRequest(HttpConstant.ACTIVITY.ratioUrl, requestListener);
        requestTask = HttpClient.enqueue(request);
    }

    public void addListener(OnLuckyBagSyncPullListener listener) {
        listeners.add(listener);
    }

    public interface OnLuckyBagSyncPullListener {
        void onRatioUpdated(float ratio);
    }
}
