/*
 * Lets several callers wait on one download of the same URL. Each download call runs on a cached
 * thread pool. An existing file at info.path is reported at once; otherwise the caller's listener
 * joins the pending list for that URL and CommonDownloadManager is asked to fetch the file.
 * Because CommonDownloadManager ignores repeat URLs, only the first request's callback fires, and
 * it takes the whole list and notifies each waiting listener once.
 */
package com.bralefen.network.download;

import com.bralefen.network.HttpError;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiDownloadManager {
    public interface MultiDownloadListener {
        void onSuccess(String url, File file);

        void onFailed(String url);
    }

    private static volatile MultiDownloadManager instance;

    private MultiDownloadManager() {
    }

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private ConcurrentHashMap<String, List<MultiDownloadListener>> pendingListeners = new ConcurrentHashMap<>();

    public static MultiDownloadManager getInstance() {
        if (instance == null) {
            synchronized (MultiDownloadManager.class) {
                if (instance == null) {
                    instance = new MultiDownloadManager();
                }
            }
        }
        return instance;
    }

    public void download(final CommonDownloadInfo info, final MultiDownloadListener listener) {
        if (info == null || info.isInvalid()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(info.path);
                // An existing file counts as success with no md5 or unzip step; with unzip set the
                // archive is deleted after extraction, so later calls for that info download it
                // again.
                if (file.exists()) {
                    listener.onSuccess(info.url, file);
                } else {
                    // The listener is queued before the download is requested, so a callback that
                    // arrives quickly still finds it.
                    addListener(info.url, listener);
                    CommonDownloadManager.getInstance().download(info, new CommonDownloadManager.CommonDownloadListener(info) {
                        @Override
                        public void onDownloadSucceeded(CommonDownloadInfo info, File file) {
                            List<MultiDownloadListener> list = MultiDownloadManager.this.takeListeners(this.info.url);
                            if (list == null) return;
                            for (MultiDownloadListener l : list) {
                                if (l != null) l.onSuccess(this.info.url, file);
                            }
                        }

                        @Override
                        public void onDownloadFailed(CommonDownloadInfo info, HttpError error) {
                            List<MultiDownloadListener> list = MultiDownloadManager.this.takeListeners(this.info.url);
                            if (list == null) return;
                            for (MultiDownloadListener l : list) {
                                if (l != null) l.onFailed(this.info.url);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Removing the list hands it to exactly one callback; listeners added later start a new list.
     */
    private synchronized List<MultiDownloadListener> takeListeners(String url) {
        return pendingListeners.remove(url);
    }

    /**
     * Shares the lock with takeListeners, so a listener is never appended to a list that has
     * already been taken and notified.
     */
    private synchronized void addListener(String url, MultiDownloadListener listener) {
        List<MultiDownloadListener> list = pendingListeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            pendingListeners.put(url, list);
        }
        list.add(listener);
    }
}
