/*
 * Carries a single time value, stored as passed with no unit conversion. getType reports 7.
 */
package com.bralefen.comm.im.packet;

public class TimePacket extends Packet {
	private static final long serialVersionUID = 4111532561553456977L;

	// time
	protected long time;

	public TimePacket(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	@Override
	public int getType() {
		return 7;
	}
}
