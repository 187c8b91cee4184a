/*
 * Lifecycle contract for a push agent, where T is the config type that getConfig returns for guest
 * or user mode.
 */
package com.bralefen.push.core;

public interface InitPushAgent<T> {
    void start();
    void stop();

    void setPushInitObserver(PushInitObserver pushInitObserver);
    void release();

    void startPush(boolean youke);
    boolean isEnabled();

    T getConfig(boolean youke);
}
