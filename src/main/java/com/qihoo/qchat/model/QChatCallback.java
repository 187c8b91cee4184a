package com.qihoo.qchat.model;

/** Result of an asynchronous chat SDK call: onSuccess with its result, or onError with a code. */
public interface QChatCallback<T> {
    void onSuccess(T result);

    void onError(int errno, String errString);
}
