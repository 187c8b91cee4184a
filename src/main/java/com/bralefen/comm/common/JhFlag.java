package com.bralefen.comm.common;

import com.bralefen.env.AppEnvLite;

/**
 * 长连接 SDK 的调试开关：跟随应用的调试状态
 */
public class JhFlag {
	public static boolean isDebug() {
		return AppEnvLite.DEBUG_FLAG;
	}
}
