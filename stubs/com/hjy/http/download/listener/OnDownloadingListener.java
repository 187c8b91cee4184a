// Stand-in for the hjy http download library (not served by any registry here): file download manager with task and progress listeners.
package com.hjy.http.download.listener;

import java.io.File;

public interface OnDownloadingListener {
    void a(com.hjy.http.download.FileDownloadTask a0, int a1, String a2);
    void a(com.hjy.http.download.FileDownloadTask a0, File a1);
    void onDownloadFailed(com.hjy.http.download.FileDownloadTask a0, int a1, String a2);
    void onDownloadSucceed(com.hjy.http.download.FileDownloadTask a0, File a1);
}
