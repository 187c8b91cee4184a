package com.bralefen.comm.im;

import android.util.Log;

import com.bralefen.comm.common.FeatureSwitch;
import com.bralefen.comm.common.JhFlag;
import com.bralefen.comm.common.LoggerBase;

/**
 * 长连接的日志：调试包打到 logcat，日志开关打开时写入 IM 日志文件
 */
class Logger {
	private static final LoggerBase fileLogger = new LoggerBase("IM");

	static void log(String tag, String content) {
		if (JhFlag.isDebug()) {
			Log.i(tag, content);
		}
		if (FeatureSwitch.isLogEnabled()) {
			fileLogger.append(tag, content);
		}
	}

	static void debug(String tag, String content) {
		if (JhFlag.isDebug()) {
			Log.d(tag, content);
		}
	}
}
