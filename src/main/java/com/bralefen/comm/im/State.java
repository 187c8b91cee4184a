/*
 * Base state that holds a ConnectionState tag, with empty enter, event and exit hooks for
 * subclasses to override.
 */
package com.bralefen.comm.im;

/**
 * 状态基类
 */
class State {
	protected ConnectionState state;

	public State(ConnectionState s) {
		state = s;
	}

	public ConnectionState getConnectionState() {
		return state;
	}

	public void onEnter() {
	}

	public void onEvent(Event e) {
	}

	public void onExit() {
	}
}
