/*
 * Preloads PNGs one at a time: preDownload queues beans and starts a chain only when none is
 * running. Each MSG_PRELOAD on the WeakHandler takes one bean and passes it to
 * LaShouPngDownloadManager with loadNext true; that manager calls loadNext when the download ends,
 * which schedules the next MSG_PRELOAD after PRELOAD_DELAY_MILLIS. The downloading flag, set in
 * preDownload and cleared when handleMessage finds the queue empty, keeps a second chain from
 * starting.
 */
package com.bralefen.lashou.chat;

import android.os.Message;

import com.engine.logfile.LogManagerLite;
import com.bralefen.base.WeakHandler;
import com.bralefen.lashou.bean.LashouPngDownloadBean;
import com.bralefen.detail.gift.preload.LoadNextListener;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class LaShouPngResManager implements WeakHandler.IHandler, LoadNextListener {
    private static final Object LOCK = new Object();
    private static LaShouPngResManager instance;
    private static final int MSG_PRELOAD = 1001;
    /**
     * With three queued beans taking D1, D2 and D3 ms, they start at about 0, D1+500 and
     * D1+D2+1000 ms.
     */
    private static final int PRELOAD_DELAY_MILLIS = 500;
    private long startTime;

    private LaShouPngResManager() {
        // Field initializers run before this body, so downloadManager is already set; registering
        // here replaces any earlier listener on that shared manager.
        downloadManager.setLoadNextListener(this);
    }

    public static LaShouPngResManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LaShouPngResManager();
            }
        }
        return instance;
    }

    private WeakHandler handler = new WeakHandler(this);

    // 标识正在下载
    private AtomicBoolean downloading = new AtomicBoolean();
    private BlockingQueue<LashouPngDownloadBean> queue = new LinkedBlockingQueue<>();
    private LaShouPngDownloadManager downloadManager = LaShouPngDownloadManager.getInstance();


    /**
     * 传入会自动下载
     */
    public void preDownload(List<LashouPngDownloadBean> beans) {
        boolean start;
        synchronized (LOCK) {
            queue.addAll(beans);
            // The flag is claimed under LOCK. It is cleared only once the chain has drained, so a
            // bean that is still downloading keeps it set.
            start = downloading.compareAndSet(false, true);
        }
        if (start) {
            startTime = System.currentTimeMillis();
            LogManagerLite.getInstance().e("lashou-png,preDownload png res start");
            // Dropping any pending message keeps at most one step of the chain scheduled.
            handler.removeMessages(MSG_PRELOAD);
            handler.sendEmptyMessage(MSG_PRELOAD);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_PRELOAD) {
            LashouPngDownloadBean bean = null;
            synchronized (LOCK) {
                bean = queue.poll();
                while (bean == null && (queue.size() != 0)) {
                    bean = queue.poll();
                }
                if (bean == null) {
                    // Cleared under LOCK to pair with the compareAndSet in preDownload, so beans
                    // added after this point start a fresh chain.
                    downloading.set(false);
                }
            }
            if (bean != null) {
                downloadManager.downloadPng(bean, null, true);
            }
        }
    }

    @Override
    public void loadNext() {
        handler.removeMessages(MSG_PRELOAD);
        handler.sendEmptyMessageDelayed(MSG_PRELOAD, PRELOAD_DELAY_MILLIS);
    }


}
