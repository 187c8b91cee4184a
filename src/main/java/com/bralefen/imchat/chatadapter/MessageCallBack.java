/*
 * Callback that receives a single long time value for a message.
 */
package com.bralefen.imchat.chatadapter;

public interface MessageCallBack {
    void onMessageTime(long time);
}
