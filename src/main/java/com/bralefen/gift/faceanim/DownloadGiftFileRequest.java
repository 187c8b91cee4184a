package com.bralefen.gift.faceanim;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;

import java.io.File;

/**
 * Downloads a gift resource package to the listener's file path.
 */
public class DownloadGiftFileRequest extends DownloadFileRequest {

    private final String filePath;

    public DownloadGiftFileRequest(String filePath, String url, final DownloadGiftFileListener listener) {
        super(url, new HttpListener<File>() {
            @Override
            public void onResponse(File file) {
                listener.onResponse(file);
            }

            @Override
            public void onFailure(HttpError error) {
                listener.onFailure(error);
            }
        });
        this.filePath = filePath;
    }

    @Override
    public File getFile() {
        return new File(filePath);
    }
}
