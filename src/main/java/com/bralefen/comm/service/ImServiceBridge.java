package com.bralefen.comm.service;

import android.content.Context;

import com.bralefen.comm.common.AccountInfo;
import com.bralefen.comm.common.ClientConfig;

/**
 * Stands in for the bridge to the IM long-connection service: that service and its server can't be
 * had here, so the bridge keeps the account and config it is given, never connects, and reports
 * every send as failed (the callers' signal to reconnect).
 */
public class ImServiceBridge {
	private final Context context;
	private AccountInfo accountInfo;
	private ClientConfig config;

	public ImServiceBridge(Context ctx, AccountInfo info, ClientConfig config) {
		this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		init(info, config);
	}

	public void init(AccountInfo info, ClientConfig config) {
		this.accountInfo = info;
		this.config = config;
	}

	public boolean send(int t, long ext, byte[] payload) {
		return false;
	}

	public boolean sendNotify(String[] ids, long ext, int msgFlags) {
		return false;
	}

	public boolean sendTo(String sender, int[] receivers, byte[] payload) {
		return false;
	}

	public boolean sendMessage(String receiver, int category, int type, long msgid, byte[] payload, int flags, int expireTime) {
		return false;
	}

	public boolean sendMessage(String receiver, int category, int type, long msgid, byte[] payload) {
		return sendMessage(receiver, category, type, msgid, payload, 0, 0);
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isRunning() {
		return false;
	}

	public boolean isReady() {
		return false;
	}

	public long getConnectTime() {
		return 0;
	}
}
