package com.welsatix.cocos2dx.base;

/** What a game layer tells the app: its events (id, value, text) and its errors. */
public interface MTBaseGameListener {
    int onNotify(int id, int value, String desc);

    int onError(int id, int errorCode);
}
