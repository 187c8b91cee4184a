package com.qihoo.qchat.model;

/**
 * Told when the long link can't log in and the chat SDK has to be initialised again. It is a
 * QChatCallback that answers only errors.
 */
public interface QChatConnectErrorCallback extends QChatCallback<Object> {
    @Override
    default void onSuccess(Object result) {
    }
}
