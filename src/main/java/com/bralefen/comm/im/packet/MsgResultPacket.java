/*
 * Pairs a message id with a result code for that message. getType reports 3.
 */
package com.bralefen.comm.im.packet;

public class MsgResultPacket extends Packet {
	private static final long serialVersionUID = -278896296606461682L;

	// messageId
	protected long msgId;

	// MESSAGE_RESULT
	protected int resultCode;

	/**
	 * Both values are stored as given, and no range is checked for either the id or the code.
	 */
	public MsgResultPacket(long msgId, int resultCode) {
		this.msgId = msgId;
		this.resultCode = resultCode;
	}

	public long getMsgId() {
		return msgId;
	}

	public int getResultCode() {
		return resultCode;
	}

	@Override
	public int getType() {
		return 3;
	}
}
