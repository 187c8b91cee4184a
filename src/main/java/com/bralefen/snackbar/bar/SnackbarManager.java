/*
 * Arbitrates which snackbar may show: one current and at most one queued record, each holding its
 * callback weakly and matched by identity. Timeouts are main-looper handler messages whose payload
 * is the record, so removeCallbacksAndMessages(record) cancels just that record's timer. Every
 * public method takes lock, and handleTimeout retakes it on the main thread.
 */
package com.bralefen.snackbar.bar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SnackbarManager {
    /**
     * Used for a duration of 0 or any negative value other than -1 and -2; -1 selects the 3-second
     * DURATION_LONG.
     */
    private static final int DURATION_DEFAULT = 10*1000;
    private static final int DURATION_LONG = 3*1000;
    private final Object lock;
    private final Handler handler;
    private static SnackbarManager instance;

    public static SnackbarManager getInstance() {
        synchronized(SnackbarManager.class){
            if (instance==null){
                instance=new SnackbarManager();
            }
        }
        return instance;
    }

    private static final int MSG_TIMEOUT = 0;

    private SnackbarRecord currentRecord;
    private SnackbarRecord nextRecord;

    private SnackbarManager() {
        lock = new Object();
        // Bound to the main looper, so handleTimeout and any onDismissed it triggers run on the
        // main thread.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_TIMEOUT:
                        handleTimeout((SnackbarRecord) message.obj);
                        return true;
                }
                return false;
            }
        });
    }

    public interface Callback {
        public void onShown();//在snackbar显示时触发
        public void onDismissed(int event);//在snackbar消失时触发
    }

    public void show(int duration, Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // We can update the duration
                currentRecord.duration = duration;
                // Make sure we remove any timeouts for the SnackbarRecord
                handler.removeCallbacksAndMessages(currentRecord);
                scheduleTimeout(currentRecord);
                return;
            } else if (isNext(callback)) {
                nextRecord.duration = duration;
            } else {
                // Else, we need to create a new record and queue it
                nextRecord = new SnackbarRecord(duration, callback);
            }

            // An unrelated request has already replaced whatever was queued. A live current record
            // is asked to leave with event 4 and the new one waits; if the current callback was
            // collected, it is dropped and the queued record shows at once.
            if (currentRecord != null && notifyDismissed(currentRecord,4)) {
                // If we currently have a Snackbar, try and cancel it and wait in line
                return;
            } else {
                // Clear out the current snackbar
                currentRecord = null;
                // Otherwise, just show it now
                showNext();
            }
        }

    }

    /**
     * Only notifies the callback; neither record is cleared here, so the record stays current
     * until dismissImmediately runs.
     */
    public void dismiss(Callback callback, int event) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                notifyDismissed(currentRecord, event);
            } else if (isNext(callback)) {
                notifyDismissed(nextRecord, event);
            }
        }
    }
    /**
     * Clears the current record without notifying it and promotes any queued one; a leftover
     * timeout message for the cleared record is ignored later because handleTimeout checks
     * identity.
     */
    public void dismissImmediately(Callback callback){
        synchronized (lock){
            if(isCurrent(callback)){
                currentRecord=null;
                if (nextRecord!=null){
                    showNext();
                }
            }

        }
    }
    /**
     * Reschedules from the full duration; nothing tracks time elapsed before pause.
     */
    public void resume(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    public void pause(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // Make sure we remove any timeouts for the SnackbarRecord
                handler.removeCallbacksAndMessages(currentRecord);
            }
        }
    }

    public void restartTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    public boolean isShowing(Callback callback) {
        synchronized (lock) {
            return isCurrent(callback);
        }
    }

    public boolean isShowingOrQueued(Callback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    private static class SnackbarRecord {
        /**
         * Weak, so the record does not keep the callback reachable; a collected callback never
         * matches and makes showNext and notifyDismissed skip it.
         */
        private final WeakReference<Callback> callbackRef;

        private int duration;

        SnackbarRecord(int snackDuration, Callback callback) {
            callbackRef = new WeakReference<>(callback);
            duration = snackDuration;
        }

        boolean matches(Callback callback) {
            return callback != null && callbackRef.get() == callback;
        }
    }

    /**
     * Does not schedule a timeout; one starts only via show on the current record, resume or
     * restartTimeout.
     */
    private void showNext() {
        if (nextRecord != null) {
            currentRecord = nextRecord;
            nextRecord = null;
            Callback callback = currentRecord.callbackRef.get();
            if (callback != null) {//不为空触发onshown监听
                callback.onShown();
            } else {
                // The callback doesn't exist any more, clear out the snackbar
                currentRecord = null;
            }
        }
    }

    /**
     * Returns false when the callback has been collected, which show uses to decide whether to
     * wait.
     */
    private boolean notifyDismissed(SnackbarRecord record, int event) {
        final Callback callback = record.callbackRef.get();
        if (callback != null) {
            callback.onDismissed(event);
            return true;
        }
        return false;
    }

    private boolean isCurrent(Callback callback) {
        return currentRecord != null && currentRecord.matches(callback);
    }

    private boolean isNext(Callback callback) {
        return nextRecord != null && nextRecord.matches(callback);
    }

    /**
     * Example: duration 0 passes both branches and gets 10000 ms, -1 gets 3000 ms, 1500 gets 1500
     * ms. Any earlier message for the record is removed first, so only one timeout is pending.
     */
    private void scheduleTimeout(SnackbarRecord record) {
        if (record.duration == -2) {
            // If we're set to indefinite, we don't want to set a timeout
            return;
        }
        int durationMs = DURATION_DEFAULT;
        if (record.duration > 0) {
            durationMs = record.duration;
        } else if (record.duration == -1) {
            durationMs = DURATION_LONG;

        }
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), durationMs);
    }

    /**
     * Reports event 2 for a current or queued record but leaves both fields as they are; a message
     * for a replaced record is ignored.
     */
    private void handleTimeout(SnackbarRecord record) {
        synchronized (lock) {
            if (currentRecord == record || nextRecord == record) {//消失类型为超时消失
                notifyDismissed(record, 2);
            }
        }
    }
}
