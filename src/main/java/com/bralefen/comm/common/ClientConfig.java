package com.bralefen.comm.common;

/**
 * 长连接的客户端配置：应用 id、客户端版本、客户端 key、服务器环境，以及接收数据包的服务类名
 */
public class ClientConfig {
	private final int appId;
	private final int clientVersion;
	private final String clientKey;
	private final int serverEnv;
	private final String receiverClass;

	public ClientConfig(int appId, int clientVersion, String clientKey, int serverEnv, String receiverClass) {
		this.appId = appId;
		this.clientVersion = clientVersion;
		this.clientKey = clientKey;
		this.serverEnv = serverEnv;
		this.receiverClass = receiverClass;
	}

	public int getAppId() {
		return appId;
	}

	public int getClientVersion() {
		return clientVersion;
	}

	public String getClientKey() {
		return clientKey;
	}

	public int getServerEnv() {
		return serverEnv;
	}

	public String getReceiverClass() {
		return receiverClass;
	}
}
