/*
 * Invokes a QChatCallback only when one was supplied, so callers may pass null to ignore results.
 */
package com.qihoo.qchat.utils;

import com.qihoo.qchat.model.QChatCallback;

public class CallbackUtils{

    public static void onSuccess(QChatCallback callback, Object result){
        if(callback != null){
            callback.onSuccess(result);
        }
    }

    public static void onError(QChatCallback callback,int errno, String errString){
        if(callback != null){
            callback.onError(errno,errString);
        }
    }
}
