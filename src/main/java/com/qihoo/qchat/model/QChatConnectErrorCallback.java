package com.qihoo.qchat.model;

/** Told when the long link can't log in and the chat SDK has to be initialised again. */
public interface QChatConnectErrorCallback {
    void onError(int errno, String errmsg);
}
