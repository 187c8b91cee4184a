/*
 * Downloads queued notice images one at a time. enqueue adds items and starts a run only when none
 * is active. Each MSG_DOWNLOAD takes one item and hands it to LaShouNoticeDownloadManager, and
 * loadNext, called back by that manager, schedules the next item 500 ms later. The downloading
 * flag and the queue are changed together under LOCK, so a run ends only when a poll finds nothing
 * left.
 */
package com.bralefen.lashou.warmup;

import android.os.Message;

import com.engine.logfile.HLog;
import com.bralefen.base.WeakHandler;
import com.bralefen.lashou.manager.LaShouNoticeDownloadManager;
import com.bralefen.detail.gift.preload.LoadNextListener;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class LaShouNoticeResManager implements WeakHandler.IHandler, LoadNextListener {

    public static String TAG = "LaShouNoticeResManager";

    private WeakHandler handler = new WeakHandler(this);

    private static final int MSG_DOWNLOAD = 1001;

    private static final int DOWNLOAD_DELAY_MS = 500;

    private AtomicBoolean downloading = new AtomicBoolean();

    private BlockingQueue<DownLoadNoticeBean> list = new LinkedBlockingQueue<>();

    private LaShouNoticeDownloadManager downloadManager;

    private static LaShouNoticeResManager instance;

    private long lastStartTime;

    private static final Object LOCK = new Object();

    private LaShouNoticeResManager() {
        downloadManager = LaShouNoticeDownloadManager.getInstance();
        // Registering as the load-next listener is what keeps the chain going: only loadNext sends
        // the follow-up messages, so without it just the first queued item would be downloaded.
        downloadManager.setLoadNextListener(this);
    }

    public static LaShouNoticeResManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LaShouNoticeResManager();
            }
        }
        return instance;
    }

    public void enqueue(List<DownLoadNoticeBean> data) {

        boolean start;
        synchronized (LOCK) {
            // The flag stays set until the running chain finds the queue empty, so only an idle
            // manager starts a new run here. Otherwise the running chain picks the new items up.
            list.addAll(data);
            start = downloading.compareAndSet(false, true);
        }

        if (start) {
            lastStartTime = System.currentTimeMillis();
            HLog.log(TAG, "lashou-notice,preDownload notice res start");
            handler.removeMessages(MSG_DOWNLOAD);
            handler.sendEmptyMessage(MSG_DOWNLOAD);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DOWNLOAD) {
            DownLoadNoticeBean model = null;

            synchronized (LOCK) {
                model = list.poll();
                // Keeps polling while the queue still reports items, so a single null poll does
                // not end the run.
                while (model == null && !(list.size() == 0)) {
                    model = list.poll();
                }
                if (model == null) {
                    // The flag is cleared inside the lock. An enqueue that ran just before would
                    // have left an item for this poll to find, and one that runs after sees the
                    // flag false and starts a new run.
                    downloading.set(false);
                }
            }

            if (model != null) {
                downloadManager.downloadNotice(model, null, true);
            }
        }
    }

    @Override
    public void loadNext() {
        handler.removeMessages(MSG_DOWNLOAD);
        // Removing pending messages first keeps at most one MSG_DOWNLOAD queued, so repeated
        // loadNext calls do not start parallel downloads.
        handler.sendEmptyMessageDelayed(MSG_DOWNLOAD, DOWNLOAD_DELAY_MS);
    }
}
