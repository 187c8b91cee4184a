/*
 * Downloads one PNG per call to the local path carried by its bean and reports the outcome to an
 * OnDownloadPngListener. downloadPng deletes any file already at that path, then queues a
 * DownloadFileRequest on HttpClient whose target file is that path, and the HttpListener turns the
 * response or error into onDownloadSucceeded or onDownloadFailed. When loadNext is true, each exit
 * of a download, including a null bean, also calls the shared LoadNextListener, which is how a
 * queue driver such as LaShouPngResManager advances. That listener is one field on the single
 * shared instance, so the last setLoadNextListener call applies to all downloads.
 */
package com.bralefen.lashou.chat;

import com.engine.logfile.LogManagerLite;
import com.bralefen.lashou.bean.LashouPngDownloadBean;
import com.bralefen.detail.gift.preload.LoadNextListener;
import com.bralefen.network.DownloadError;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;

import java.io.File;

/**
 * 下载Png网络资源
 */
public class LaShouPngDownloadManager {
    private static LaShouPngDownloadManager instance;
    /**
     * Shared by all downloads and may be null; when it is null, passing loadNext true has no
     * effect.
     */
    private LoadNextListener loadNextListener;

    private LaShouPngDownloadManager() {
    }

    /**
     * The unlocked null test skips locking once the instance exists; the second test inside the
     * lock stops two threads that both saw null from each building one.
     */
    public static final LaShouPngDownloadManager getInstance() {
        if (instance == null) {
            synchronized (LaShouPngDownloadManager.class) {
                if (instance == null) {
                    instance = new LaShouPngDownloadManager();
                }
            }
        }
        return instance;
    }

    public void setLoadNextListener(LoadNextListener loadNextListener) {
        this.loadNextListener = loadNextListener;
    }

    /**
     * loadNext 是否自动加载下一个
     */
    public void downloadPng(final LashouPngDownloadBean bean
            , final OnDownloadPngListener listener, final boolean loadNext) {
        // A null bean still reports onDownloadFailed with null and, when chaining, calls loadNext,
        // so a queue waiting on that callback keeps moving.
        if (bean == null) {
            if (listener != null) {
                listener.onDownloadFailed(bean);
            }
            if (loadNext && loadNextListener != null) {
                loadNextListener.loadNext();
            }
            return;
        }
        final String id = bean.id;
        final String path = bean.path;
        // Clearing the old file first means the exists check in onResponse only sees what this
        // request wrote.
        if (fileExists(path)) {
            deleteFile(path);
        }
        final HttpListener<File> callback = new HttpListener<File>() {
            @Override
            public void onResponse(File target) {
                LogManagerLite.getInstance().e("lashou, png res download onResponse");
                // When the target is missing, failure is reported and the next download is still
                // requested before returning.
                if (target == null || !target.exists()) {
                    if (listener != null) {
                        listener.onDownloadFailed(bean);
                    }
                    if (loadNext && loadNextListener != null) {
                        loadNextListener.loadNext();
                    }
                    return;
                }
                // Success reports the bean's path, which is the same file getFile hands to the
                // request.
                if (listener != null) {
                    listener.onDownloadSucceeded(bean, path);
                }
                if (loadNext && loadNextListener != null) {
                    loadNextListener.loadNext();
                }
                LogManagerLite.getInstance().e("lashou, png res download success");
            }

            @Override
            public void onFailure(HttpError httpError) {
                // 先删除本地不完整的文件
                FileUtilsLite.deleteFile(path);
                if (fileExists(path)) {
                    // success
                    if (listener != null) {
                        listener.onDownloadSucceeded(bean, path);
                    }
                } else {
                    // 没有该文件, 失败
                    if (listener != null) {
                        listener.onDownloadFailed(bean);
                    }
                    // md5 stays empty unless the error is a DownloadError, whose detail is logged
                    // in its place.
                    String md5 = "";
                    if(httpError instanceof DownloadError){
                        DownloadError downloadError = (DownloadError) httpError;
                        md5 =  downloadError.detail;
                    }
                    LogManagerLite.getInstance().e("lashou, png res download failed! "
                            + "url:" + bean.url + ", id:" + bean.id + ", md5:"+ md5 + ", type:" + httpError.errorType);
                }
                // Chaining runs after the listener on every failure branch, so the next download
                // starts only once this outcome is reported.
                if (loadNext && loadNextListener != null) {
                    loadNextListener.loadNext();
                }
            }
        };
        // getFile fixes the download target to the bean's path; progress callbacks are ignored.
        DownloadFileRequest request = new DownloadFileRequest(bean.url, callback) {
            @Override
            public File getFile() {
                return new File(path);
            }

            @Override
            public void onDownloadProgress(long downloadedBytes, long totalBytes, boolean success) {

            }
        };
        // No md5 check: the bean carries no expected md5 and DownloadFileRequest has none to make.
        HttpClient.addRequest(request, false);
        LogManagerLite.getInstance().e("lashou,notice download start");
    }

    private boolean fileExists(String path) {
        return FileUtilsLite.exists(path);
    }

    private void deleteFile(String path) {
        FileUtilsLite.deleteFile(path);
    }

    public interface OnDownloadPngListener {
        void onDownloadSucceeded(LashouPngDownloadBean bean, String path);
        /**
         * On failure the bean may be null when downloadPng was called with null.
         */
        void onDownloadFailed(LashouPngDownloadBean bean);
    }
}
