package com.ixnovia.player;

/**
 * The player's state flags: prepared, playing, stopped, failed, which of them have been reported
 * to the listener, and whether a seek is under way. reset_state clears them all.
 */
public class MediaState
{
	private boolean m_prepare;
	private boolean m_send_prepare;
	private boolean m_play_succ;
	private boolean m_stop;
	private boolean m_err;
	private boolean m_send_err;
	private boolean m_seeking;

	public void reset_state()
	{
		m_prepare = false;
		m_send_prepare = false;
		m_play_succ = false;
		m_stop = false;
		m_err = false;
		m_send_err = false;
		m_seeking = false;
	}

	public boolean stx_is_prepare() { return m_prepare; }

	public void stx_set_prepare(boolean v) { m_prepare = v; }

	public boolean stx_is_send_prepare() { return m_send_prepare; }

	public void stx_set_send_prepare(boolean v) { m_send_prepare = v; }

	public boolean stx_is_play_succ() { return m_play_succ; }

	public void stx_set_play_succ(boolean v) { m_play_succ = v; }

	public boolean stx_is_stop() { return m_stop; }

	public void stx_set_stop(boolean v) { m_stop = v; }

	public boolean stx_is_err() { return m_err; }

	public void stx_set_err(boolean v) { m_err = v; }

	public boolean stx_is_send_err() { return m_send_err; }

	public void stx_set_send_err(boolean v) { m_send_err = v; }

	public boolean isSeeking() { return m_seeking; }

	public void setSeeking(boolean v) { m_seeking = v; }
}
