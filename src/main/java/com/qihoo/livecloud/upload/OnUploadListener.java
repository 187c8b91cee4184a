package com.qihoo.livecloud.upload;

import com.qihoo.livecloud.upload.utils.UploadError;

/** The course of a live-cloud upload: parts and bytes sent, then its id or the failure. */
public interface OnUploadListener {
    void onSuccess(String id);

    void onBlockProgress(int current, int block);

    void onProgress(long current, long total);

    void onFailed(UploadError error);
}
