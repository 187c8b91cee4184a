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

/**
 * Downloads queued notices one at a time. Each MSG_DOWNLOAD sends one item to the download
 * manager, and the next item is taken only after it calls loadNext.
 */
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

        synchronized (LOCK) {
            // An empty queue means no run is in progress, so the flag is cleared and this batch
            // starts a new run. Otherwise the running chain picks the new items up.
            if (list.size() <= 0) {
                downloading.set(false);
            }
            list.addAll(data);
        }

        if (!downloading.get()) {
            lastStartTime = System.currentTimeMillis();
            HLog.log(TAG, "lashou-notice,preDownload notice res start");
            downloading.set(true);
            // Removing any pending message first keeps at most one MSG_DOWNLOAD queued.
            handler.removeMessages(MSG_DOWNLOAD);
            handler.sendEmptyMessage(MSG_DOWNLOAD);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_DOWNLOAD) {
            DownLoadNoticeBean model = null;
            boolean canDownload = true;

            synchronized (LOCK) {
                model = list.poll();
                while (model == null && !(list.size() == 0)) {
                    model = list.poll();
                }
            }

            if (model != null) {
                downloadManager.downloadNotice(model, null, true);
            } else {
                canDownload = false;
            }

            // The queue is empty, so the run ends here. The next enqueue starts a new one.
            if (!canDownload) {
                downloading.set(false);
            }
        }
    }

    @Override
    public void loadNext() {
        // Waits 500 ms between downloads. Removing the pending message means repeated loadNext
        // calls still trigger only one next step.
        handler.removeMessages(MSG_DOWNLOAD);
        handler.sendEmptyMessageDelayed(MSG_DOWNLOAD, DOWNLOAD_DELAY_MS);
    }
}
