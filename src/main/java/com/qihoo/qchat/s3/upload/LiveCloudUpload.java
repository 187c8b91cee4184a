package com.qihoo.qchat.s3.upload;

import java.io.File;

/** Uploads a file to the address and with the token that the app server gave for it. */
public class LiveCloudUpload {
    /** Size of one part; the server is told how many parts a file takes. */
    public static final long BLOCK_SIZE = 4L * 1024 * 1024;

    public static int getParallel(long length) {
        return (int) Math.max(1, (length + BLOCK_SIZE - 1) / BLOCK_SIZE);
    }

    public static void uploadFile(File file, String token, String url, OnUploadListener listener) {
        new LiveCloudUploadManager(file, file.length(), token, url, listener).startFormUpload(0);
    }
}
