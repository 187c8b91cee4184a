// Stand-in for the hjy http download library (not served by any registry here): file download manager with task and progress listeners.
package com.hjy.http.download.listener;

public interface OnDownloadProgressListener {
    void a(com.hjy.http.download.FileDownloadTask a0, long a1, long a2);
    void onProgressUpdate(com.hjy.http.download.FileDownloadTask a0, long a1, long a2);
}
