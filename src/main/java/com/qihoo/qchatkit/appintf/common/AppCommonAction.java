package com.qihoo.qchatkit.appintf.common;

/** Something the chat kit asks of the app, which the app registers with AppCommonHelper. */
public abstract class AppCommonAction {
    public abstract Object run(Object... params);
}
