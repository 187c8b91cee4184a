/*
 * Carries one media item alongside an UploadS3Listener, so upload callbacks can reach it through
 * getMediaData.
 */
package com.bralefen.main.square.publish;

import com.bralefen.uploadS3.UploadS3Manager;

public abstract class UplloadMediaListener<T> implements UploadS3Manager.UploadS3Listener {
    private T data;

    public UplloadMediaListener(T data) {
        this.data = data;
    }

    public T getMediaData() {
        return data;
    }
}
