package com.bralefen.comm.im.packet;

/**
 * 服务器下发的系统消息包
 */
public class SrvMsgPacket extends Packet {
	private static final long serialVersionUID = 2L;

	private final byte[] payload;

	public SrvMsgPacket(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}

	@Override
	public int getType() {
		return 2;
	}
}
