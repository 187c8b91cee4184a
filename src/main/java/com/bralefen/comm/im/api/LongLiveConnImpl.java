/*
 * Implements ILongLiveConn by forwarding each call to one ImServiceBridge, built from the
 * constructor's context, account and config and kept for the object's lifetime.
 */
package com.bralefen.comm.im.api;

import android.content.Context;

import com.bralefen.comm.common.AccountInfo;
import com.bralefen.comm.common.ClientConfig;
import com.bralefen.comm.service.ImServiceBridge;

class LongLiveConnImpl implements ILongLiveConn {
	private ImServiceBridge bridge;

	public LongLiveConnImpl(Context ctx, AccountInfo info, ClientConfig config) {
		bridge = new ImServiceBridge(ctx,info,config);
	}

	@Override
	public void init(AccountInfo accountInfo, ClientConfig config) {
		// Re-applies the account and config to the existing bridge. LongLiveConnFactory calls this
		// when the singleton already exists.
		bridge.init(accountInfo, config);
	}

	@Override
	public void setPriority(int pri) {
	}

	@Override
	public boolean send(int t, long ext, byte[] payload) {
		return bridge.send(t, ext, payload);
	}

	@Override
	public boolean sendNotify(String[] ids, long ext) {
		// The two-argument form passes MessageType.TYPE_GROUP as the flag value of the bridge's
		// three-argument sendNotify.
		return bridge.sendNotify(ids, ext, MessageType.TYPE_GROUP);
	}

	@Override
	public boolean sendTo(String sender, int[] receivers, byte[] payload) {
		return bridge.sendTo(sender, receivers, payload);
	}

	@Override
	public boolean sendMessage(String receiver, int category, int type,
			long msgid, byte[] payload, int flags, int expireTime) {
		return bridge.sendMessage(receiver, category, type, msgid, payload, flags, expireTime);
	}

	@Override
	public boolean sendMessage(String receiver, int type, long msgid,
			byte[] payload, int flags, int expireTime) {
		// The overloads without a category pass 2 as the category. This one forwards flags and
		// expireTime unchanged.
		return bridge.sendMessage(receiver, 2, type, msgid, payload, flags, expireTime);
	}

	@Override
	public boolean sendMessage(String receiver, int type, long msgid,
			byte[] payload, int flags) {
		// Passes 0 as expireTime, which the interface documents as the 24-hour default.
		return bridge.sendMessage(receiver, 2, type, msgid, payload, flags, 0);
	}

	@Override
	public boolean sendMessage(String receiver, int type, long msgid,
			byte[] payload) {
		// Calls the bridge's five-argument sendMessage, so the choice of flags and expiry is left
		// to the bridge.
		return bridge.sendMessage(receiver, 2, type, msgid, payload);
	}

	@Override
	public boolean sendNotify(String[] ids, long ext, int msgFlags) {
		return bridge.sendNotify(ids, ext, msgFlags);
	}

	@Override
	public boolean isConnected() {
		return bridge.isConnected();
	}

	@Override
	public boolean isRunning() {
		return bridge.isRunning();
	}

	@Override
	public boolean isReady() {
		return bridge.isReady();
	}

	@Override
	public long getConnectTime() {
		return bridge.getConnectTime();
	}
}
