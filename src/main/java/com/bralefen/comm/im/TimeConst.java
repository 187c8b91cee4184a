/*
 * Timing constants for the connection. Interval values are written as seconds multiplied by 1000,
 * MAX_RETRY_COUNT is a plain count, and IDLE_TIMEOUT alone is a long.
 */
package com.bralefen.comm.im;

/**
 * 时间相关常量
 */
class TimeConst {
	// 连接超时
	public static final int CONNECT_TIMEOUT = 10 * 1000;
	// 心跳时间间隔
	public static final int HEARTBEAT_INTERVAL = 5 * 1000;
	// 断开连接后的最大重连次数
	public static final int MAX_RETRY_COUNT = 5;
	// 断开连接后的最大重连时间间隔
	public static final int RECONNECT_INTERVAL = 120 * 1000;
	// 登录超时
	public static final int LOGIN_TIMEOUT = 10 * 1000;
	// SOCKET数据接收超时
	public static final long IDLE_TIMEOUT = 900 * 1000;
	// 发送超时
	public static final int SEND_TIMEOUT = 10 * 1000;
	// 等待回复超时
	public static final int ACK_TIMEOUT = 10 * 1000;
	// 异常后重试间隔
	public static final int PING_TIMEOUT = 20 * 1000;
	// 重试延时
	public static final int RETRY_DELAY = 5 * 1000;
	
	/**
	 * The state-check interval is five minutes, written as 5 * 60 * 1000 on the same scale as the
	 * values above.
	 */
	public static final int STATE_CHECK_INTERVAL = 5 * 60 * 1000;
}
