/*
 * Describes one download job: the source url, the destination path, an optional expected md5, and
 * whether and where to unzip the file.
 */
package com.bralefen.network.download;

import android.text.TextUtils;

/**
 * 网络文件下载
 */
public class CommonDownloadInfo {
    public String url;
    public String path;

    public String md5;

    public boolean unzip;
    public String unzipDir;

    private CommonDownloadInfo() {
    }

    public CommonDownloadInfo(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /**
     * A null or empty url or path makes the job invalid, and both download managers then ignore
     * it.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(path);
    }
}
