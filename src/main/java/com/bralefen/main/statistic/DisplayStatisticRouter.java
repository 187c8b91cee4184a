/*
 * Process-wide router that keeps one DisplayStatisticManagerImpl per tag, creates it on first use
 * and forwards each call to the manager for that tag. A Handler on the main looper, started when
 * the class is initialized, uploads all managers every CHECK_INTERVAL_MS and then schedules itself
 * again. release optionally uploads and then drops the manager; flush uploads and clears it but
 * keeps it.
 */
package com.bralefen.main.statistic;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bralefen.utils.LivingLog;

import java.util.HashMap;
import java.util.Map;

public class DisplayStatisticRouter {

    private static final String TAG = "DisplayStatisticRouter";
    static DisplayStatisticRouter INSTANCE = new DisplayStatisticRouter();

    /**
     * 60,000 ms, which is one minute between periodic upload passes.
     */
    public static final int CHECK_INTERVAL_MS = 60 * 1000;


    private Handler handler;

    static {
        // Runs after INSTANCE is assigned, because static initializers run in source order, so
        // initHandler sees a constructed instance.
        INSTANCE.initHandler();
    }

    /**
     * A plain HashMap with no locking. The periodic pass iterates it on the main looper.
     */
    private Map<String, DisplayStatisticManager> managers = new HashMap<String, DisplayStatisticManager>();


    /**
     * Uploads everything and then posts itself again, so the cycle repeats every minute. The log
     * records whether the post was queued.
     */
    private Runnable checkUploadRunnable = new Runnable() {
        @Override
        public void run() {
            uploadAll();
            LivingLog.e(TAG, "queue checkToUpLoadRunnable " + handler.postDelayed(this, CHECK_INTERVAL_MS));
        }
    };

    private void initHandler() {
        if (handler == null) {
            Looper applicationLooper = Looper.getMainLooper();
            handler = new Handler(applicationLooper);
            LivingLog.e(TAG, "queue checkToUpLoadRunnable " + handler.postDelayed(checkUploadRunnable, CHECK_INTERVAL_MS));
        }
    }

    private void uploadAll() {
        for (DisplayStatisticManager manager : managers.values()) {
            manager.upload();
        }
    }


    /**
     * With upload set to false, the pending items go away with the manager. The manager also skips
     * the upload if enableUpload was never called for this tag.
     */
    public void release(String tag, boolean upload) {
        if (upload) {
            getManager(tag).upload();
        }
        remove(tag);
    }

    /**
     * If uploads are not enabled for this tag, upload() does nothing and clear() then discards the
     * pending items.
     */
    public void flush(String tag) {
        DisplayStatisticManager manager = getManager(tag);
        manager.upload();
        manager.clear();
    }


    private void remove(String tag) {
        managers.remove(tag);
    }

    public static DisplayStatisticRouter getInstance() {
        return INSTANCE;
    }

    public void reportDisplay(long attachTime, long untilTime, String tag, View view) {
        getManager(tag).reportDisplay(attachTime, untilTime, tag, view);
    }

    public void addReportItem(DisplayStatisticManagerImpl.ReportItem reportItem) {
        // reportItem must not be null, because its tag is read to pick the manager. addItem below
        // does the same thing.
        getManager(reportItem.tag).addReportItem(reportItem);
    }

    public void addItem(DisplayStatisticManagerImpl.ReportItem item) {
        getManager(item.tag).addReportItem(item);
    }

    /**
     * Creates a manager on first use, so any call (even release or flush) creates one for an
     * unknown tag. In release, remove() then drops it again.
     */
    private DisplayStatisticManager getManager(String tag) {
        DisplayStatisticManager manager = managers.get(tag);
        if (manager == null) {
            manager = new DisplayStatisticManagerImpl(tag);
            managers.put(tag, manager);
        }
        return manager;
    }

    public void processAppear(String tag, View view) {
        getManager(tag).processAppear(tag, view);
    }

    public void processAppearItem(String tag, DisplayStatisticManagerImpl.ReportItem appearReportItem) {
        getManager(tag).processAppearItem(tag, appearReportItem);
    }

    public void enableUpload(String tag) {
        getManager(tag).enableUpload();
    }
}
