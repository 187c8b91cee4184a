package com.bralefen.comm.common;

/**
 * 长连接 SDK 的 HTTP 接口环境（正式或测试）
 */
public class HttpUtils {
	private static volatile int httpEnv;

	public static void setHttpEnv(int env) {
		httpEnv = env;
	}

	public static int getHttpEnv() {
		return httpEnv;
	}
}
