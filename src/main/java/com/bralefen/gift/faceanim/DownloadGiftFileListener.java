package com.bralefen.gift.faceanim;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;

import java.io.File;

/**
 * Hears the download of one gift resource package: the file it is saved to and the resource's version, the
 * downloaded file, or the failure.
 */
public abstract class DownloadGiftFileListener implements HttpListener<Object> {

    private final String filePath;
    private final String version;

    public DownloadGiftFileListener(String filePath, String version) {
        this.filePath = filePath;
        this.version = version;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public void onResponse(Object response) {
        onFileDownloaded((File) response);
    }

    public abstract void onFileDownloaded(File file);

    @Override
    public abstract void onFailure(HttpError error);
}
