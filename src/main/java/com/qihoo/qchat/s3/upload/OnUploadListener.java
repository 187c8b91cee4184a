package com.qihoo.qchat.s3.upload;

import com.qihoo.qchat.s3.upload.utils.UploadError;

/** The course of one upload: bytes and parts sent, then the server's answer or the failure. */
public interface OnUploadListener {
    void onSuccess(String result);

    void onProgress(long total, long current);

    void onBlockProgress(int total, int current);

    void onFailed(UploadError uploadError);
}
