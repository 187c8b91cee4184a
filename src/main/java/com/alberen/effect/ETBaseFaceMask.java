/*
 * Holds one running bounding box. reset clears it, computeX and computeY widen it one coordinate
 * at a time, and getBaseAABB returns that live object itself.
 */
package com.alberen.effect;

public class ETBaseFaceMask {
	private static final String TAG = "ETBaseFaceMask";
	private ETFaceAABB m_baseAABB = new ETFaceAABB();

	public ETBaseFaceMask() {
	}

	public void reset() {
		m_baseAABB.reset();
	}

	public ETFaceAABB getBaseAABB() {
		return m_baseAABB;
	}

	public void computeX(float x) {
		m_baseAABB.computeX(x);
	}

	public void computeY(float y) {
		m_baseAABB.computeY(y);
	}
}
