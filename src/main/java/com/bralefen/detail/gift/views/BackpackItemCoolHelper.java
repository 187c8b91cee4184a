/*
 * Runs a once-a-second background tick that reads the pager view's backpack data and keeps a
 * latest time that never goes down. On each tick it asks the data for items whose cooldown has
 * ended, and when any are returned it refreshes the pager's pages on the UI thread. The pager is
 * held weakly, and one static, weakly held completion listener is shared by every instance.
 * startTimer and stopTimer must be paired, or the Timer thread keeps ticking.
 */
package com.bralefen.detail.gift.views;

import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.utils.JobWorker;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

@Deprecated
public class BackpackItemCoolHelper {
    public interface BackpackItemCoolCompleteListener {
        void onItemCooled(BackpackItem backpackItem);
    }

    /**
     * Only grows: each update takes the max with data.time, and each tick that finds cooled items
     * adds one. For example, stored 100 and data.time 90 stays 100, and one cooled tick then makes
     * it 101.
     */
    private final AtomicLong latestTime = new AtomicLong();
    private volatile WeakReference<BackpackPagerView> pagerView;
    /**
     * Static, so the listener set last applies to every helper instance.
     */
    private static volatile WeakReference<BackpackItemCoolCompleteListener> listenerRef;
    private Timer timer;
    private TimerTask timerTask;

    BackpackItemCoolHelper(BackpackPagerView pagerView) {
        if (pagerView == null) {
            return;
        }
        this.pagerView = new WeakReference<>(pagerView);
    }

    void startTimer() {
        BackpackData data = pagerView.get().getBackpackData();

        if (data != null) {
            latestTime.set(Math.max(latestTime.get(), data.time));
        }

        // Cancels any earlier Timer, so repeated calls (one per bindData) leave a single schedule
        // running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer thread, and the pager may have been collected, so each use
                    // re-checks the weak reference.
                    if (pagerView == null || pagerView.get() == null) {
                        return;
                    }
                    BackpackData data = pagerView.get().getBackpackData();
                    if (data == null) {
                        return;
                    }

                    latestTime.set(Math.max(latestTime.get(), data.time));
                    // Passes this helper to the data; a null or empty result means nothing cooled,
                    // and no refresh is posted.
                    List<BackpackItem> cooledItems = data.cdCoolItems(BackpackItemCoolHelper.this);
                    if (cooledItems == null || cooledItems.isEmpty()) {
                        return;
                    }

                    // The Timer thread is not the UI thread, so the page refresh is done in the
                    // onComplete of a task handed to JobWorker.submitOnUiThread.
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object result) {
                            if (pagerView == null || pagerView.get() == null) {
                                return;
                            }
                            pagerView.get().refreshPages();
                        }
                    });

                    latestTime.incrementAndGet();
                }
            };
        }
        // Starts with no delay, then repeats every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer = null;
        timerTask = null;
    }

    public long getLatestTime() {
        return latestTime.get();
    }

    /**
     * Null is ignored, so this cannot remove the listener; use clear or clearCompleteListener for
     * that.
     */
    public static void setCompleteListener(BackpackItemCoolCompleteListener listener) {
        if (listener == null) {
            return;
        }

        if (listenerRef != null) {
            listenerRef.clear();
        }

        listenerRef = new WeakReference<>(listener);
    }

    public static void clear() {
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
    }

    public static void notifyComplete(BackpackItem item) {
        if (listenerRef == null) {
            return;
        }

        BackpackItemCoolCompleteListener listener = listenerRef.get();
        if (listener == null) {
            return;
        }

        listener.onItemCooled(item);
    }

    /**
     * Unlike clear, this keeps the emptied reference, so notifyComplete finds a null listener and
     * returns.
     */
    public static void clearCompleteListener() {
        if (listenerRef != null) {
            listenerRef.clear();
        }
    }
}
