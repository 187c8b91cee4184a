package com.welsatix.cocos2dx.base;

/** What the native game engine reports to a game layer. */
public interface MTGameNativeListener {
    int onNativeNotify(int id, int value, String desc);
}
