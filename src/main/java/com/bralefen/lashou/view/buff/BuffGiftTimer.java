/*
 * Runs a one-second repeating tick on the main looper through a WeakHandler, and on each tick
 * drops registered listeners that report isFinished. Listeners sit in two weak-keyed maps that
 * serve as sets, so a listener that nothing else references disappears without an explicit remove.
 * The tick only prunes the maps and calls nothing else on the listeners. Once started by
 * scheduleTick, it reposts itself until cancelTimer.
 */
package com.bralefen.lashou.view.buff;

import android.os.Looper;
import android.os.Message;

import com.bralefen.base.WeakHandler;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Buff 礼物倒计时类
 */
public class BuffGiftTimer implements WeakHandler.IHandler {
    private static final int MSG_COUNTDOWN = 536;
    /**
     * Only the keys matter; the values are placeholder objects, and adding the same listener twice
     * leaves one entry.
     */
    private final WeakHashMap<onCountDownListener, Object> secondListeners = new WeakHashMap<>();
    private final WeakHashMap<onCountDownListener, Object> firstListeners = new WeakHashMap<>();

    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    void scheduleTick() {
        // Removing first keeps at most one tick pending, so repeated calls restart the one-second
        // delay rather than stacking ticks.
        handler.removeMessages(MSG_COUNTDOWN);
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
    }

    void addPendingListener(onCountDownListener listener) {
        if (listener == null) {
            return;
        }
        firstListeners.put(listener, new Object());
    }

    void addListener(onCountDownListener listener) {
        if (listener == null) {
            return;
        }
        secondListeners.put(listener, new Object());
    }

    @Override
    public void handleMessage(Message msg) {
        // Clears any pending tick before reposting, so only one tick stays queued.
        handler.removeMessages(MSG_COUNTDOWN);

        removeFinished(firstListeners);
        removeFinished(secondListeners);

        // 计算完成后，开始下一轮倒计时
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
    }

    private void removeFinished(WeakHashMap<onCountDownListener, Object> listeners) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<onCountDownListener, Object>> it = listeners.entrySet().iterator();
        onCountDownListener listener;
        while (it.hasNext()) {
            // 遍历删除已结束项
            listener = it.next().getKey();
            if (listener == null) {
                continue;
            }
            if (listener.isFinished()) {
                // Removing through the iterator is what lets entries be deleted during the loop
                // without a ConcurrentModificationException.
                it.remove();
            }
        }
    }

    public void cancelTimer() {
        // Stops the tick and empties both maps; a later scheduleTick starts ticking again with no
        // listeners.
        handler.removeMessages(MSG_COUNTDOWN);
        firstListeners.clear();
        secondListeners.clear();
    }

    interface onCountDownListener {
        boolean isFinished();
    }
}
