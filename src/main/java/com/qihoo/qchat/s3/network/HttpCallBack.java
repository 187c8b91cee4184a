package com.qihoo.qchat.s3.network;

/** What one LiveCloudHttp request reports: bytes sent as they go, then the answer or the failure. */
public interface HttpCallBack {
    void onSuccess(String result);

    void onFailed(int errorCode, String errMessage);

    void onProgressAdd(int value);
}
