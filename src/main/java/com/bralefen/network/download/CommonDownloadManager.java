/*
 * Runs file downloads, one at a time per URL, and checks each file before reporting it. download
 * registers the listener under the URL and enqueues a request that writes to info.path. A second
 * call for a URL that is still registered is ignored. When the file arrives, handleFile checks
 * that it exists, compares its md5 when one is given and unzips it if asked, then reports success
 * or sends the failure through onFailure. Success and failure both remove the URL entry, so the
 * same URL can be downloaded again afterwards.
 */
package com.bralefen.network.download;

import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.SecurityUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通用下载管理器
 */
public class CommonDownloadManager {
    private static final String TAG = "CommonDownloadManager";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile CommonDownloadManager instance;

    /**
     * Keyed by URL; an entry lives from download until the listener reports success or failure,
     * and blocks duplicate downloads in between.
     */
    private ConcurrentHashMap<String, CommonDownloadListener> listeners = new ConcurrentHashMap<>();

    private CommonDownloadManager() {
    }

    public static CommonDownloadManager getInstance() {
        if (instance == null) {
            synchronized (CommonDownloadManager.class) {
                if (instance == null) {
                    instance = new CommonDownloadManager();
                }
            }
        }
        return instance;
    }

    public void download(CommonDownloadInfo info, CommonDownloadListener listener) {
        if (info == null || info.isInvalid()) {
            return;
        }
        // putIfAbsent claims the URL atomically; if a download is already registered, the call
        // returns without ever invoking this listener.
        if (listeners.putIfAbsent(info.url, listener) != null) {
            return;
        }
        HttpClient.enqueue(new CommonDownloadRequest(info, listener), false);
    }

    public void removeListener(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        listeners.remove(url);
    }

    public static abstract class CommonDownloadListener implements FileRequestListener<File> {
        protected CommonDownloadInfo info;

        private CommonDownloadListener() {}

        public CommonDownloadListener(CommonDownloadInfo info){
            this.info=info;
        }

        @Override
        public void onResponse(File file) {
             onFileResponse(file);
        }

        @Override
        public void onAsyncResponse(File file) {
            handleFile(file);
        }

        public abstract void onDownloadFailed(CommonDownloadInfo info,HttpError error);

        public abstract void onDownloadSucceeded(CommonDownloadInfo info,File file);

        /**
         * Every failure path ends here: the caller's hook runs first, then the URL entry is
         * cleared using the listener's own info.url, which only matches when the listener was
         * built with the info given to download, and finally the file at path is deleted on an IO
         * job.
         */
        @Override
        public void onFailure(HttpError error) {
            onDownloadFailed(info,error);
            CommonDownloadManager.getInstance().removeListener(info.url);
            deleteFile();
        }

        public void onStart(CommonDownloadInfo info){}

        public void onFileResponse(File file){}

        public void handleFile(File file){
            // A missing file, or a directory at the destination, fails with error type 3.
            if(file==null||!file.exists()||!file.isFile()){
                HttpError error= new HttpError("[download failed]");
                error.setErrorType(3);
                notifyFailure(error);
                return;
            }

            // The md5 check runs only when an expected digest is set; a mismatch and an exception
            // while hashing both fail with type 3.
            if(!TextUtils.isEmpty(info.md5)) {
                try {
                    String md5 = SecurityUtils.fileDigestHex(file);
                    boolean equals = TextUtils.equals(info.md5, md5);
                    if (!equals) {
                        HttpError error= new HttpError("[md5 failed]");
                        error.setErrorType(3);
                        notifyFailure(error);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    HttpError error= new HttpError("[md5 failed]");
                    error.setErrorType(3);
                    notifyFailure(error);
                    return;
                }
            }

            // onStart runs only on this branch, before extraction into unzipDir; on success the
            // archive is deleted, on failure type 4 is raised and onFailure's deleteFile removes
            // the archive.
            if (info.unzip) {
                onStart(info);
                boolean flag = FileUtilsLite.unzip(file.getAbsolutePath(), info.unzipDir, "");

                if (flag) {
                    // Success is reported before the URL entry is removed, so a download of the
                    // same URL started inside onDownloadSucceeded is still ignored.
                    onDownloadSucceeded(info,file);
                    CommonDownloadManager.getInstance().removeListener(info.url);
                    FileUtilsLite.deleteFile(file);
                } else {
                    HttpError error= new HttpError("[unzip failed]");
                    error.setErrorType(4);
                    notifyFailure(error);
                    HLog.log(TAG, String.format("path:%s,解压失败!!!", info.unzipDir));
                }
            } else {
                onDownloadSucceeded(info,file);
                CommonDownloadManager.getInstance().removeListener(info.url);
            }
        }

        private void notifyFailure(final HttpError httpError){
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(httpError);
                }
            });
        }

        private void deleteFile(){
            JobWorker.submit_IO(new Runnable() {
                @Override
                public void run() {
                    FileUtilsLite.deletePath(info.path);
                }
            });
        }
    }

    private static class CommonDownloadRequest extends DownloadFileRequest {
        private CommonDownloadInfo info;

        public CommonDownloadRequest(CommonDownloadInfo info,CommonDownloadListener listener) {
            super(info.url,listener);
            this.info=info;
            setNoCache(true);
        }

        @Override
        public File getFile() {
            // The downloaded bytes go to the caller's path, the same file that handleFile checks
            // and deleteFile removes.
            return new File(info.path);
        }

        @Override
        public void onDownloadProgress(long currBytes, long totalByte, boolean done) {

        }
    }
}
