package com.qihoo.qchat.model;

/** What UIDispatchHelper hands to the main thread: the callback and the result to give it. */
public class HandlerObject {
    public QChatCallback callback;
    public Object data;
    public int returnInt;
    public String returnString;
}
