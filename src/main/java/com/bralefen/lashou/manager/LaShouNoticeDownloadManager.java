/*
 * Downloads a notice PNG into the notice directory under the bean's id and reports the path
 * through OnDownloadPngListener. Unlike a cache lookup, any file already stored for the id is
 * deleted first, so each call fetches again. Only a null bean is rejected before the request.
 * Network results come back through HttpListener. A missing file is turned into a failure, and
 * with nextImv set every outcome ends by calling the shared LoadNextListener.
 */
package com.bralefen.lashou.manager;

import com.engine.logfile.HLog;
import com.bralefen.detail.gift.preload.LoadNextListener;
import com.bralefen.lashou.warmup.DownLoadNoticeBean;
import com.bralefen.network.DownloadError;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;

import java.io.File;

public class LaShouNoticeDownloadManager {
    public static String TAG = "LaShouNoticeDownloadManager";
    private static LaShouNoticeDownloadManager instance;
    /**
     * One listener shared by every download on the singleton. A later setLoadNextListener call
     * replaces it.
     */
    private LoadNextListener loadNextListener;

    /**
     * Callbacks keyed to DownLoadNoticeBean. On failure they may receive null when downloadNotice
     * was called with null.
     */
    public interface OnDownloadPngListener {
        void onDownloadSuccess(DownLoadNoticeBean bean, final String pngPath);

        void onDownloadFailed(DownLoadNoticeBean bean);
    }

    private LaShouNoticeDownloadManager() {
    }

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static final LaShouNoticeDownloadManager getInstance() {
        if (instance == null) {
            synchronized (LaShouNoticeDownloadManager.class) {
                if (instance == null) {
                    instance = new LaShouNoticeDownloadManager();
                }
            }
        }
        return instance;
    }

    public void setLoadNextListener(LoadNextListener loadNextListener) {
        this.loadNextListener = loadNextListener;
    }

    /**
     * The id is joined straight onto the directory: id "n5" gives getNoticeDir() + "n5.png".
     */
    private String getNoticePngPath(final String id) {
        return FileUtilsLite.getNoticeDir() + id + ".png";
    }

    public void downloadNotice(final DownLoadNoticeBean bean, final OnDownloadPngListener listener, final boolean nextImv) {
        // A null bean is passed to onDownloadFailed as null, and the queue still advances when
        // nextImv is set.
        if (bean == null) {
            if (listener != null) listener.onDownloadFailed(bean);
            if (nextImv && null != loadNextListener) loadNextListener.loadNext();
            return;
        }

        String id = bean.id;
        // A stored file is removed rather than reused, so the notice image is always fetched
        // fresh.
        if (hasCachedNotice(id)) {
            deleteCachedNotice(id);
        }

        final String pngPath = getNoticePngPath(id);
        LivingLog.writeLog("ywl", pngPath);
        HttpListener<File> httpLListener = new HttpListener<File>() {

            @Override
            public void onResponse(File responseData) {
                handleDownloadedFile(responseData);
            }

            public void handleDownloadedFile(final File file) {
                HLog.log(TAG, "lashou,notice download onResponse");
                // A successful response must leave an existing file. Otherwise the failure path
                // handles cleanup and reporting.
                if (file != null && file.exists()) {
                    if (listener != null) listener.onDownloadSuccess(bean, pngPath);
                    if (nextImv && null != loadNextListener) loadNextListener.loadNext();
                    HLog.log(TAG, "lashou,notice download success");
                } else {
                    onFailure(new HttpError("下载失败", 3));
                }
            }

            @Override
            public void onFailure(HttpError error) {
                // The partial file is removed first. The check after that reports success only if
                // a file is still found at pngPath.
                FileUtilsLite.deletePath(pngPath);
                if (hasCachedNotice(bean.id)) {
                    if (listener != null) listener.onDownloadSuccess(bean, pngPath);
                } else {
                    if (listener != null) listener.onDownloadFailed(bean);
                    // Detail text exists only on DownloadError. For other errors the log shows an
                    // empty value.
                    String errerStr = error instanceof DownloadError ? ((DownloadError) error).detail : "";
                    HLog.log(TAG, "lashou, notice download failed! url:" + bean.url + ", id:" + bean.id + ", md5:" + errerStr +
                            ", type:" + error.errorType);
                }
                if (nextImv && null != loadNextListener) loadNextListener.loadNext();
            }
        };

        DownloadFileRequest downloadReq = new DownloadFileRequest(bean.url, httpLListener) {

            @Override
            public void onDownloadProgress(long totalSize, long currSize, boolean finished) {

            }

            // Sends the response body to pngPath, the same path that hasCachedNotice and
            // deleteCachedNotice use.
            @Override
            public File getFile() {
                return new File(pngPath);
            }
        };
        downloadReq.setNoCache(true);
        HttpClient.enqueue(downloadReq, false);
        HLog.log(TAG, "lashou,notice download start");
    }

    private boolean hasCachedNotice(final String id) {
        return FileUtilsLite.exists(getNoticePngPath(id));
    }

    /**
     * Uses the same path builder as hasCachedNotice, so the check and the delete always refer to
     * one file.
     */
    private void deleteCachedNotice(final String id) {
        FileUtilsLite.deletePath(getNoticePngPath(id));
    }

}
