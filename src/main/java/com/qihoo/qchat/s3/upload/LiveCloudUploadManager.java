package com.qihoo.qchat.s3.upload;

import com.qihoo.qchat.s3.network.LiveCloudHttpParam;
import com.qihoo.qchat.s3.tools.Logger;
import com.qihoo.qchat.s3.upload.formupload.LiveCloudFormUpload;
import com.qihoo.qchat.s3.upload.utils.UploadError;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one upload: a form upload of the file (or bytes) on a worker thread, again after a failure
 * until MAX_RETRY attempts were made, and tells the listener how it went.
 */
public class LiveCloudUploadManager {
    private static final String TAG = "LiveCloudUpload";
    static final int MAX_RETRY = 3;
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private final File mFile;
    private final long mTotal;
    private final String mToken;
    private final String mUrl;
    private final OnUploadListener mListener;
    private final Set<LiveCloudFormUpload> mHttps = new HashSet<>();
    private long mSent;

    LiveCloudUploadManager(File file, long total, String token, String url, OnUploadListener listener) {
        mFile = file;
        mTotal = total;
        mToken = token;
        mUrl = url;
        mListener = listener;
    }

    private synchronized LiveCloudFormUpload newHttp(int currRetry) {
        mSent = 0;
        LiveCloudFormUpload http = new LiveCloudFormUpload(this, mUrl, new LiveCloudHttpParam());
        http.setToken(mToken);
        http.setCurrRetry(currRetry);
        mHttps.add(http);
        return http;
    }

    public void startFormUpload(int currRetry) {
        if (currRetry >= MAX_RETRY) {
            uploadFailed(-1, "upload failed after " + currRetry + " tries");
            return;
        }
        final LiveCloudFormUpload http = newHttp(currRetry);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                http.uploadFile(mFile);
            }
        });
    }

    public void startFormUploadForByteArray(int currRetry, final byte[] data, final String name) {
        if (currRetry >= MAX_RETRY) {
            uploadFailed(-1, "upload failed after " + currRetry + " tries");
            return;
        }
        final LiveCloudFormUpload http = newHttp(currRetry);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                http.uploadData(data, name);
            }
        });
    }

    public synchronized void removeHttp(LiveCloudFormUpload http) {
        mHttps.remove(http);
    }

    public void updateProgress(int value) {
        long sent;
        synchronized (this) {
            mSent += value;
            sent = mSent;
        }
        if (mListener != null) {
            mListener.onProgress(mTotal, Math.min(sent, mTotal));
        }
    }

    public void uploadFinish(String result) {
        if (mListener != null) {
            mListener.onBlockProgress(1, 1);
            mListener.onSuccess(result);
        }
    }

    public void uploadFailed(int errorCode, String errMessage) {
        if (mListener != null) {
            mListener.onFailed(new UploadError(errorCode, errMessage));
        }
    }

    /** The upload's record for quality statistics: state, codes, retry and address. */
    public void notifyUploadDataDot(int st, int s3, int s4, int currRetry, String url) {
        Logger.d(TAG, "upload dot st:" + st + ", s3:" + s3 + ", s4:" + s4 + ", retry:" + currRetry + ", url:" + url);
    }
}
