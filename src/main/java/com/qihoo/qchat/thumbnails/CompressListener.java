package com.qihoo.qchat.thumbnails;

/** Result of compressing an image: the thumbnail, the local tiny copy and the tiny copy's path. */
public interface CompressListener {
    void onSuccess(String thumbnailPath, String tinyLocalPath, String tinyPath);

    void onError(Throwable e);
}
