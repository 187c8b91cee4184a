package com.bralefen;

import com.qihoo.qchat.net.longlink.LongLinkManager;
import com.qihoo.qchat.net.longlink.UserInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the group chat kit's native long-link library (libqchat), which the host doesn't
 * have: LongLinkManager's native calls do nothing, so the kit starts, logs in and runs its HTTP
 * parts; no long link connects and no group message arrives over it.
 */
@Implements(value = LongLinkManager.class, isInAndroidSdk = false)
public class NoQchatLibrary {

    @Implementation
    protected static void init() {
    }

    @Implementation
    protected static void login(UserInfo userInfo) {
    }

    @Implementation
    protected static void logout() {
    }

    @Implementation
    protected static void getMsg(byte[] requestMsg) {
    }

    @Implementation
    protected static void onForeground(boolean isForeground) {
    }

    @Implementation
    protected static void onActive(boolean isActive) {
    }

    @Implementation
    protected static void log(String tag, String msg) {
    }

    @Implementation
    protected static void enableConsoleLog(boolean enable) {
    }

    @Implementation
    protected static void config(String[] keys, String[] values, int[] numbers) {
    }

    @Implementation
    protected static String getLogFilename() {
        return null;
    }
}
