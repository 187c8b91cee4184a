package com.qihoo.livecloud.upload;

import android.content.Context;

import com.qihoo.livecloud.upload.utils.UploadError;

/**
 * Stand-in of the live-cloud SDK's log upload to the maker's log server, which is not rebuilt
 * here. The SDK's logs go to the console only, so there is no log file to send: the listener is
 * told the upload failed.
 */
public class LiveCloudUpload {
    public static final int ERROR_NO_LOG = -1;

    public static void uploadLog(Context context, LiveCloudUploadConfig config, OnUploadListener listener) {
        if (listener != null) {
            listener.onFailed(new UploadError(ERROR_NO_LOG, "no log file to upload for sid " + config.getSid()));
        }
    }
}
