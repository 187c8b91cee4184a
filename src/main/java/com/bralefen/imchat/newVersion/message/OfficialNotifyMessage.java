package com.bralefen.imchat.newVersion.message;

/**
 * 官方通知
 */
public class OfficialNotifyMessage extends NotifyMessage {
}
