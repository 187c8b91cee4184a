package com.qihoo.qchatkit.appintf.common;

/** The later answer of an AppCommonAsyncAction. */
public interface AppCommonAsyncActionListener<T> {
    void onResponse(T info);
}
