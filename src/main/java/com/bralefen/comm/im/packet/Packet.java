package com.bralefen.comm.im.packet;

import java.io.Serializable;

/**
 * 长连接数据包的基类；以 Serializable 随 Intent 投递给接收服务
 */
public abstract class Packet implements Serializable {
	private static final long serialVersionUID = 1L;

	protected int appId;

	/**
	 * 包类型，即接收服务分发用的 action
	 */
	public abstract int getType();

	public int getAction() {
		return getType();
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}
}
