package com.qihoo.qchatkit.appintf.net;

/** The answer to one request to the app's group-chat server: its data, or the failure. */
public interface NetActionListener {
    void onResponse(String data);

    void onFailure(Throwable error, int errno, String msg, Object result);
}
