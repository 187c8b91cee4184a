package com.qihoo.qchat.s3.network;

/** Timeouts of an upload request, in milliseconds. */
public class LiveCloudHttpParam {
    public int connectTimeout = 15000;
    public int readTimeout = 30000;
}
