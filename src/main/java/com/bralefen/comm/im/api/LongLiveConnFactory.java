/*
 * Holds the one process-wide ILongLiveConn. getOrCreate rejects any null argument and builds a
 * LongLiveConnImpl on the first call. Later calls re-initialise the existing instance with the new
 * account and config instead of replacing it, and their ctx is not used.
 */
package com.bralefen.comm.im.api;

import android.content.Context;

import com.bralefen.comm.common.AccountInfo;
import com.bralefen.comm.common.ClientConfig;

/**
 * 长连接工厂
 */
public class LongLiveConnFactory {
	private static final Object lock = "_lock";
	private static ILongLiveConn instance;

	/**
	 * 获取单例
	 * @param ctx		上下文，不能为空
	 * @param acct		账号，不能为空
	 * @param config	配置，不能为空
	 * @return			返回当前的长连接实例
	 */
	public static ILongLiveConn getOrCreate(final Context ctx, AccountInfo acct, ClientConfig config) {
		if (ctx == null || acct == null || config == null) {
			throw new IllegalArgumentException("invalid arguments detected!!!");
		}
		synchronized (lock) {
			boolean created = false;
			if (instance == null) {
				instance = new LongLiveConnImpl(ctx, acct, config);
				created = true;
			}
			// 已存在则重新初始化配置，如登录账号
			if (!created) {
				instance.init(acct, config);
			}
		}
		return instance;
	}
	
	/**
	 * 获取当前单例实例
	 */
	public static ILongLiveConn getInstance() {
		// Returns null until getOrCreate has run once.
		return instance;
	}
}
