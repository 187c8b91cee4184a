// Stand-in for the hjy http download library (not served by any registry here): one queued download with its priority, listeners and progress.
package com.hjy.http.download;

import com.hjy.http.download.listener.OnDownloadProgressListener;
import com.hjy.http.download.listener.OnDownloadingListener;

public class FileDownloadTask implements Comparable<FileDownloadTask> {
    private final FileDownloadInfo downloadInfo;
    volatile int priority;
    final OnDownloadingListener downloadingListener;
    final OnDownloadProgressListener progressListener;
    volatile long totalSize;
    volatile long downloadedSize;

    FileDownloadTask(FileDownloadInfo downloadInfo, int priority, OnDownloadingListener downloadingListener,
                     OnDownloadProgressListener progressListener) {
        this.downloadInfo = downloadInfo;
        this.priority = priority;
        this.downloadingListener = downloadingListener;
        this.progressListener = progressListener;
    }

    public FileDownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /** Same as {@link #getDownloadInfo()}. */
    public FileDownloadInfo b() {
        return downloadInfo;
    }

    /** The priority; higher runs first. */
    public int c() {
        return priority;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    @Override
    public int compareTo(FileDownloadTask other) {
        return Integer.compare(other.priority, priority);
    }

    @Override
    public String toString() {
        return "FileDownloadTask{" + downloadInfo + ", priority=" + priority + "}";
    }
}
