package com.qihoo.qchatkit.agent;

/** Error numbers that the chat SDK gives its callbacks. */
public class Errors {
    public static class QChatNo {
        /** Given before the SDK was initialised (QChatAgent answers -999, "sdk not init"). */
        public static final int SDK_NOT_INIT = -999;
    }
}
