package com.bralefen.uploadS3;

/**
 * An upload listener that remembers when the upload was asked for and which local file it was,
 * so a caller can drop answers to older requests; failures and progress are ignored.
 */
public abstract class SimpleUploadS3Listener implements UploadS3Manager.UploadS3Listener {
    protected final long requestTime;
    protected final String path;

    public SimpleUploadS3Listener(long requestTime, String path) {
        this.requestTime = requestTime;
        this.path = path;
    }

    @Override
    public void onFailed(int errno) {
    }

    @Override
    public void onProgress(long current, long total) {
    }
}
