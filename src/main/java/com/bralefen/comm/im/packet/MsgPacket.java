/*
 * Carries one message: its id, sender and receiver, a text body and a byte payload, several
 * timestamps, flags, an expiry and whether the payload is encrypted. getType reports 1. The fields
 * are protected and are set only in the constructor here, with only getters exposed.
 */
package com.bralefen.comm.im.packet;

public class MsgPacket extends Packet {
	private static final long serialVersionUID = -6692086683471749546L;

	protected long msgId;
	protected String sender;
	protected String receiver;
	protected String text;
	protected byte[] payload;
	protected long time;
	protected int flags;
	protected long expireTime;
	protected long sendTime;
	protected long recvTime;
	/**
	 * The false default never survives construction, since the only constructor assigns the field
	 * from isEncrypt.
	 */
	protected boolean encrypted = false;

	public MsgPacket(long msgId, String sender, String receiver, String text,
			byte[] payload, long time, int flags, long expireTime,
			long sendTime, long recvTime, boolean isEncrypt) {
		this.msgId = msgId;
		this.receiver = receiver;
		this.payload = payload;
		this.time = time;
		this.flags = flags;
		this.expireTime = expireTime;
		this.sendTime = sendTime;
		this.recvTime = recvTime;
		this.sender = sender;
		this.text = text;
		this.encrypted = isEncrypt;
	}

	public long getMsgId() {
		return msgId;
	}

	public String getReceiver() {
		return this.receiver;
	}

	/**
	 * Returns the array held by the packet, the same one passed to the constructor, so a caller's
	 * changes are seen by every holder.
	 */
	public byte[] getPayload() {
		return this.payload;
	}

	public long getTime() {
		return this.time;
	}

	public int getFlags() {
		return this.flags;
	}

	public long getExpireTime() {
		return this.expireTime;
	}

	public long getSendTime() {
		return this.sendTime;
	}

	public long getRecvTime() {
		return this.recvTime;
	}

	public String getSender() {
		return this.sender;
	}

	public boolean isEncrypted() {
		return this.encrypted;
	}

	public String getText() {
		return text;
	}

	@Override
	public int getType() {
		return 1;
	}
}
