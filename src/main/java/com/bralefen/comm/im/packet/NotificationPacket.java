/*
 * Carries a notification as a topic string, a byte payload and a timestamp. getType reports 6.
 */
package com.bralefen.comm.im.packet;

/**
 * 通知数据包
 */
public class NotificationPacket extends Packet {
	private static final long serialVersionUID = 3429746993563634565L;

	private String topic;
	private byte[] payload;
	/**
	 * The -1 initializer never survives, since the only constructor assigns timestamp.
	 */
	private long timestamp = -1;

	public NotificationPacket(String topic, byte[] payload, long timestamp) {
		this.topic = topic;
		this.payload = payload;
		this.timestamp = timestamp;
	}

	public String getTopic() {
		return topic;
	}

	public byte[] getPayload() {
		return payload;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public int getType() {
		return 6;
	}

}
