/*
 * Records a connection-state change as its old and new ConnectionState. getType reports 4, unlike
 * CurrentStatePacket's 8, which holds a single state.
 */
package com.bralefen.comm.im.packet;

import com.bralefen.comm.im.ConnectionState;

public class StateChangedPacket extends Packet {
	private static final long serialVersionUID = -3977454633592233372L;

	protected ConnectionState oldState;
	protected ConnectionState newState;

	public StateChangedPacket(ConnectionState oldState, ConnectionState newState) {
		this.oldState = oldState;
		this.newState = newState;
	}

	public ConnectionState getOldState() {
		return oldState;
	}

	public ConnectionState getNewState() {
		return newState;
	}

	@Override
	public int getType() {
		return 4;
	}

}
