package com.qihoo.qchatkit.utils;

import com.qihoo.qchatkit.push.ALog;

/** A trace mark: a() logs where it was called from. */
public class Mark {
    public static void a() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            ALog.i("Mark", stack[1].toString());
        }
    }
}
