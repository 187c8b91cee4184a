package com.bralefen.comm.im;

/**
 * 长连接的状态
 */
public enum ConnectionState {
	Idle,
	Connecting,
	Connected,
	Disconnected,
	AuthFailed,
	LoggedInElsewhere
}
