package com.bralefen.imchat.newVersion.message;

/**
 * 小助手通知
 */
public class SecretaryNotifyMessage extends NotifyMessage {
}
