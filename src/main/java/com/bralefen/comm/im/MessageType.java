package com.bralefen.comm.im;

/**
 * 消息类型
 */
public class MessageType {	
	// 0x00	0 无内容(相当于 header only) [控制]
	public static final int NONE = 0;
	
	/**
	 * Same value as PRIVATE_CHAT, so 100 alone cannot tell the two apart.
	 */
	public static final int GROUP_CHAT = 100;
	
	// 0x64	100 点对点文本消息
	public static final int PRIVATE_CHAT = 100;
	
	public static final int SYSTEM = 200;
	
	public static final int ACK = 300;
	public static final int ACK_READ = 301;
	public static final int ACK_DELIVERED = 302;
}
