/*
 * Packet carrying a snapshot of one ConnectionState. getType reports 8, a code no other packet
 * class here uses.
 */
package com.bralefen.comm.im.packet;

import com.bralefen.comm.im.ConnectionState;

public class CurrentStatePacket extends Packet {
	private static final long serialVersionUID = -1626160525299304962L;

	private ConnectionState state;

	public CurrentStatePacket(ConnectionState state) {
		this.state = state;
	}

	public ConnectionState getState() {
		return this.state;
	}

	@Override
	public int getType() {
		return 8;
	}
}
