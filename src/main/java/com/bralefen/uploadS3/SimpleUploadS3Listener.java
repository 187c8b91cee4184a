package com.bralefen.uploadS3;

/**
 * An upload listener that remembers when the upload was asked for and which local file it was,
 * so a caller can drop answers to older requests; failures and progress are ignored.
 */
public abstract class SimpleUploadS3Listener implements UploadS3Manager.UploadS3Listener {
    protected final long timestamp;
    protected final String filePath;

    public SimpleUploadS3Listener(long timestamp, String filePath) {
        this.timestamp = timestamp;
        this.filePath = filePath;
    }

    @Override
    public void onFailed(int errno) {
    }

    @Override
    public void onProgress(long current, long total) {
    }
}
