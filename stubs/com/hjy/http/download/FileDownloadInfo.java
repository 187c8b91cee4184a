// Stand-in for the hjy http download library (not served by any registry here): what one download fetches and where it goes.
package com.hjy.http.download;

import java.io.File;

public class FileDownloadInfo {
    private final String id;
    private final String url;
    private final File outFile;

    FileDownloadInfo(String id, String url, File outFile) {
        this.id = id;
        this.url = url;
        this.outFile = outFile;
    }

    public String getId() {
        return id;
    }

    /** Same as {@link #getId()}. */
    public String a() {
        return id;
    }

    /** The url. */
    public String d() {
        return url;
    }

    /** The file the download is written to. */
    public File e() {
        return outFile;
    }

    @Override
    public String toString() {
        return "FileDownloadInfo{id=" + id + ", url=" + url + ", file=" + outFile + "}";
    }
}
