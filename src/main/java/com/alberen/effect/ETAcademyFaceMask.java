/*
 * Computes a normalized face box from landmark points. Each point is divided by the frame width
 * and height and fed into the base class's running min/max box. The result is copied into
 * m_finalAABB, stretched toward smaller y by half its height, and clamped to 0..1. A failure, or a
 * call without a face, leaves the box all zeros. getAABB returns the same object every time, so
 * its values change on the next computeAABB call.
 */
package com.alberen.effect;

import android.graphics.PointF;

import com.nativecore.utils.LogDebug;

public class ETAcademyFaceMask extends ETBaseFaceMask {
	private  static final  String TAG = "ETAcademyFaceMask";
	private ETFaceAABB m_finalAABB = new ETFaceAABB();
	private static final float ENTEND_WIDTH = 1.2f;
	private static final float EXTEND_HEIGHT = 1.2f;
	private static final float FORHEAD_SCALE = 0.5f;

	public ETAcademyFaceMask() {
		super();
		m_finalAABB.setDefault();
	}

	/**
	 * Resets the base box and grows it with every point scaled to 0..1: x=360 with width 720 adds
	 * 0.5. Always returns 0.
	 */
	private int priComputeBaseAABB(PointF[] points, int width, int height) {
		int ret = 0;
		super.reset();
		int index;
		for ( index = 0; index < points.length; ++index) {
			float fx = points[index].x / width;
			super.computeX(fx);
			float fy = points[index].y / height;
			super.computeY(fy);
		}
		return ret;
	}

	public ETFaceAABB getAABB()
	{
		return m_finalAABB;
	}

	private int priExtendAABB() {
		int ret = 0;
		float lenx = ((m_finalAABB.getMaxX() - m_finalAABB.getMinX())) * 0.5f;
		float leny = ((m_finalAABB.getMaxY() - m_finalAABB.getMinY())) * 0.5f;
		if (lenx <= 0.f || leny <= 0.f) {
			ret = -1;
			LogDebug.e(TAG, "lenx or leny <= 0.f");
			return ret;
		}
		lenx *= ENTEND_WIDTH;
		leny *= EXTEND_HEIGHT;
		float cenx = (m_finalAABB.getMaxX() + m_finalAABB.getMinX()) * 0.5f;
		float ceny = (m_finalAABB.getMaxY() + m_finalAABB.getMinY()) * 0.5f;
		m_finalAABB.setMinX(cenx - lenx);
		m_finalAABB.setMaxX(cenx + lenx);
		m_finalAABB.setMinY(ceny - leny);
		m_finalAABB.setMaxY(ceny + leny);
		return ret;
	}

	/**
	 * Moves only the top edge, by half the box height: minY 0.3 and maxY 0.7 give leny 0.4, so
	 * minY becomes 0.1. A zero or negative height is logged but still returns 0, so the caller
	 * goes on to clamp.
	 */
	private int priExtendForehead() {
		int ret = 0;
		float leny = m_finalAABB.getMaxY() - m_finalAABB.getMinY();
		if (leny <= 0.f) {
			LogDebug.e(TAG, "face length is <= 0.f");
			return ret;
		}
		m_finalAABB.setMinY(m_finalAABB.getMinY() - leny * FORHEAD_SCALE);
		return ret;
	}

	public int computeAABB(boolean haveFace, PointF[] points, int width, int height) {
		int ret = 0;
		if (width <= 0 || height <= 0) {
			ret = -1;
			LogDebug.e(TAG, "param width height scale is error");
		} else {
			if (false == haveFace) {
				LogDebug.i(TAG, "this is no face, use default");
				m_finalAABB.setDefault();
			} else {
				ret = priComputeBaseAABB(points, width, height);
				if (ret < 0) {
					LogDebug.e(TAG, "priComputeBaseAABB error");
				} else {
					// The base box is copied by value, so the next priComputeBaseAABB reset does
					// not disturb m_finalAABB.
					m_finalAABB.copy(super.getBaseAABB());
					m_finalAABB.printLog("computeAABB");
					ret = priExtendForehead();
					if (ret >= 0) {
						m_finalAABB.printLog("extendForeHead");
						// Clamping after the extension keeps the box inside the frame: minY -0.1
						// becomes 0.
						m_finalAABB.clamp();
					}
				}
			}
		}
		// Any negative result, including a bad width or height, replaces whatever was computed
		// with the all-zero box, so callers never read a half-built box.
		if (ret < 0) {
			m_finalAABB.setDefault();
		}
		m_finalAABB.printLog("final");
		return ret;
	}
}
