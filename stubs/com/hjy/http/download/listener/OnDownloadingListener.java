// Stand-in for the hjy http download library (not served by any registry here): told how a download ended. Implement one of the two forms of each callback; each form hands on to the other.
package com.hjy.http.download.listener;

import com.hjy.http.download.FileDownloadTask;

import java.io.File;

public interface OnDownloadingListener {
    default void onDownloadFailed(FileDownloadTask task, int errorCode, String message) {
        a(task, errorCode, message);
    }

    default void a(FileDownloadTask task, int errorCode, String message) {
        onDownloadFailed(task, errorCode, message);
    }

    default void onDownloadSucceed(FileDownloadTask task, File file) {
        a(task, file);
    }

    default void a(FileDownloadTask task, File file) {
        onDownloadSucceed(task, file);
    }
}
