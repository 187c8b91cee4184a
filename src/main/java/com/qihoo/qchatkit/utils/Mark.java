package com.qihoo.qchatkit.utils;

import com.qihoo.qchatkit.push.ALog;

/** A trace mark: logCaller() logs where it was called from. */
public class Mark {
    public static void logCaller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            ALog.i("Mark", stack[1].toString());
        }
    }
}
