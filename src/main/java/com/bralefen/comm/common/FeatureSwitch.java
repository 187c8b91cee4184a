package com.bralefen.comm.common;

/**
 * 长连接 SDK 的功能开关，由云控配置写入
 */
public class FeatureSwitch {
	private static volatile boolean logEnabled = true;
	private static volatile int pullMissMaxValue;
	private static volatile int pullMessageSwitch;

	public static boolean isLogEnabled() {
		return logEnabled;
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	/**
	 * 丢消息补拉的最大条数，0 表示不补拉
	 */
	public static void setPullMissMaxValue(int value) {
		pullMissMaxValue = value;
	}

	public static int getPullMissMaxValue() {
		return pullMissMaxValue;
	}

	/**
	 * 拉取消息的开关，按位表示各类消息
	 */
	public static void setPullMessageSwitch(int status) {
		pullMessageSwitch = status;
	}

	public static int getPullMessageSwitch() {
		return pullMessageSwitch;
	}
}
