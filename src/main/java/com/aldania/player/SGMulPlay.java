package com.aldania.player;

/**
 * The segments player of SGPlayManager: SGMulSegManager, with whether it loops and the time that
 * the last begin started from, where a loop starts again.
 */
public class SGMulPlay extends SGMulSegManager {
	private boolean m_bLooping = false;
	private int m_nRecTime = 0;

	public void setLooping(boolean loop) {
		m_bLooping = loop;
	}

	public boolean isLooping() {
		return m_bLooping;
	}

	public void setRecTime(int time) {
		m_nRecTime = time;
	}

	public int getRecTime() {
		return m_nRecTime;
	}
}
