// Stand-in for the hjy http download library (not served by any registry here): told the bytes done so far. Implement one of the two forms; each hands on to the other.
package com.hjy.http.download.listener;

import com.hjy.http.download.FileDownloadTask;

public interface OnDownloadProgressListener {
    default void onProgressUpdate(FileDownloadTask task, long downloaded, long total) {
        a(task, downloaded, total);
    }

    default void a(FileDownloadTask task, long downloaded, long total) {
        onProgressUpdate(task, downloaded, total);
    }
}
