package com.bralefen.comm.common;

/**
 * 长连接的登录账号：用户 id、token、设备 id 与 token 签名。包含敏感信息，不能打印或传输
 */
public class AccountInfo {
	private final String userId;
	private final String token;
	private final String deviceId;
	private final String tokenSignature;

	public AccountInfo(String userId, String token, String deviceId, String tokenSignature) {
		this.userId = userId;
		this.token = token;
		this.deviceId = deviceId;
		this.tokenSignature = tokenSignature;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getTokenSignature() {
		return tokenSignature;
	}
}
