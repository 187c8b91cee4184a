/*
 * Integer codes for message types used on the long connection, grouped into chat, acknowledgement,
 * session control, presence and time codes, plus one flag mask.
 */
package com.bralefen.comm.im.api;

/**
 * 消息类型定义，另外，其它业务逻辑不在长连消息范围内请另外再定义
 */
public class MessageType {
	public static final int TYPE_NONE = 0; // 无效消息
	public static final int TYPE_CHAT = 1; // 单聊消息
	public static final int TYPE_GROUP = 2; // 群聊消息
	public static final int TYPE_SYSTEM = 0x01f4; // 系统消息

	public static final int TYPE_ACK = 0x64; // 消息回执
	public static final int TYPE_READ = 0x64; // 消息已读
	public static final int TYPE_TYPING = 0x64; // 正在输入

	public static final int TYPE_LOGIN = 0x012c;
	public static final int TYPE_LOGOUT = 0x012d;
	public static final int TYPE_KICK = 0x012e;
	public static final int TYPE_HEARTBEAT = 0x0096;


	public static final int TYPE_PRESENCE = 0xc8; // 呼叫类型, BC or UC
	public static final int TYPE_STATE = 0xc9; // 状态类型
	// 时间类型,用于同步服务器时间
	public static final int TYPE_TIME = 0xca;

	/**
	 * Only bit 15 is set, so value & FLAG_MASK is non-zero exactly when that bit is set in value.
	 */
	public static final int FLAG_MASK = 0x8000;
}
