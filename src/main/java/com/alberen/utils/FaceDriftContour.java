/*
 * Turns one frame of face landmarks into a 31-point head-outline mesh. proc flips the points so y
 * grows upward, then turns them about landmark 9 until the midpoint of landmarks 39 and 57 lies
 * straight above it. It normalizes both that upright copy and the caller's array and picks the
 * same 31 outline points from each. The upright outline is stretched to its own bounding box and
 * mapped to -1..1 to fill the vertex array, the unrotated outline fills the texture array, and the
 * fixed fan in the index array joins them. The getters return the internal arrays, which each
 * successful proc overwrites.
 */
package com.alberen.utils;

import android.graphics.PointF;

import com.nativecore.utils.LogDebug;

public class FaceDriftContour {
	private static final int TEXTURE_COOD_SIZE = 2;
	private static final int VERTEX_COOD_SIZE = 3;
	private static final int g_QH_PCNT_EyeBrow_Offset = 19;
	private static final int LEFT_EYE = 39;
	private static final int RIGHT_EYE = 57;
	private static final int MAXILLARIA = 9;
	
	private static final String TAG = "FaceDriftProc";
	private static final int T_COOR_CNT = 31;
	
	private PointF[] mRotatePt = null;
	private PointF[] mTextureOutlinePt = null;
	private PointF[] mVertetOutlinePt = null;
	private int[] mTestIdx = new int[4];
	
	/**
	 * Bounding box of the upright outline: pri_getMaxVal sets it and pri_coord_map reads it, so
	 * that order is required.
	 */
	private float m_minX = 1.0f, m_maxX = 0.0f;
	private float m_minY = 1.0f, m_maxY = 0.0f;
	private PointF m_pot = new PointF();
			
	/**
	 * Sizes: 29 fan triangles of 3 indices, 31 vertices of x, y, z, and 31 texture points of s, t.
	 */
	private int[] mCoordIndix = new int[87];
	
	private float[] mVertexCoord = new float[93];
	private float[] mTextureCoord = new float[62];

	public FaceDriftContour() {
		setCoordIdx();
		
		mRotatePt = new PointF[T_COOR_CNT * 3 + 2];
		for (int i = 0; i < mRotatePt.length; i++) {
			mRotatePt[i] = new PointF();
		}
		mTextureOutlinePt = new PointF[T_COOR_CNT];
		for (int i = 0; i < mTextureOutlinePt.length; i++) {
			mTextureOutlinePt[i] = new PointF();
		}
		mVertetOutlinePt = new PointF[T_COOR_CNT];
		for (int i = 0; i < mVertetOutlinePt.length; i++) {
			mVertetOutlinePt[i] = new PointF();
		}
	}

	// triangle fan around outline point 0
	private void setCoordIdx() {
		// Triangle i is (0, i+1, i+2): i = 0 gives (0,1,2), and the last, i = 28, gives (0,29,30).
		for (int i = 0; i < T_COOR_CNT - 2; i++) {
			mCoordIndix[i * VERTEX_COOD_SIZE + 0] = 0;
			mCoordIndix[i * VERTEX_COOD_SIZE + 1] = i + 1;
			mCoordIndix[i * VERTEX_COOD_SIZE + 2] = i + 2;
		}
	}

	/**
	 * Copies landmarks 0-18 in order, then 34 down to 29 and 24 down to 19, filling all 31 slots;
	 * srcPoints needs at least 35 points.
	 */
	private void getHeadOutlinePoints(PointF[] srcPoints, PointF[] trisArea) {
		int idx = 0;
		for (int pidx = 0; pidx <= 18; pidx++) {
			trisArea[idx].x = srcPoints[pidx].x;
			trisArea[idx].y = srcPoints[pidx].y;
			idx++;
		}
		for (int pidx = 34; pidx >= 29; pidx--) {
			trisArea[idx].x = srcPoints[pidx].x;
			trisArea[idx].y = srcPoints[pidx].y;
			idx++;
		}
		for (int pidx = 24; pidx >= 19; pidx--) {
			trisArea[idx].x = srcPoints[pidx].x;
			trisArea[idx].y = srcPoints[pidx].y;
			idx++;
		}
	}

	public int[] getCoordIdx() {
		return mCoordIndix;
	}

	public float[] getVertexCoord() {
		return mVertexCoord;
	}

	public float[] getTextureCoord() {
		return mTextureCoord;
	}

	private void pri_flip(PointF[] srcV, PointF[] dstV, int nScrnHeight) {
		for (int i = 0; i < srcV.length; i++) {
			dstV[i].x = srcV[i].x;
			dstV[i].y = nScrnHeight - srcV[i].y;
		}
	}

	/**
	 * Scales pixels to 0..1 in place; the inverted form also flips y, so raw screen points and
	 * points already flipped by pri_flip end up facing the same way. Example: y = 320 with height
	 * 1280 gives 0.75 inverted and 0.25 otherwise.
	 */
	private void pri_Normalize(final PointF[] dst,
			final boolean normTYInvert, final int width, final int height) {
		for (int i = 0; i < dst.length; i++) {
			dst[i].x = dst[i].x / width;
			if (normTYInvert) {
				dst[i].y = (height - dst[i].y) / height;
			} else {
				dst[i].y = dst[i].y / height;
			}
		}
	}

	private int pri_getMaxVal(PointF[] outlinePoint) {
		m_minX = 1.0f;
		m_minY = 1.0f;
		m_maxX = 0.0f;
		m_maxY = 0.0f;
		int nRetV = 0;
		for (int i = 0; i < outlinePoint.length; i++) {
			float x = outlinePoint[i].x;
			float y = outlinePoint[i].y;

			if (m_minX > x) {
				m_minX = x;
				mTestIdx[0] = i;
			}
			if (m_minY > y) {
				m_minY = y;
				mTestIdx[1] = i;
			}
			if (m_maxX < x) {
				m_maxX = x;
				mTestIdx[2] = i;
			}
			if (m_maxY < y) {
				m_maxY = y;
				mTestIdx[3] = i;
			}
		}
		if (m_minX == m_maxX || m_minY == m_maxY) {
			LogDebug.e(TAG, "m_minX == m_maxX || m_minY == m_maxY");
			nRetV = -1;
		}
		return nRetV;
	}

	// return value ,anti-clockwise is positive
	private double getFaceAngle(PointF rightEyePoint, PointF leftEyePoint,
			int displayWidth) {
		// Tilt of the eye-to-eye line in degrees, with the atan form chosen by which point is
		// lower and which is further left. Example: right (0,1) and left (1,0) give atan(1/1) =
		// 45; equal y gives 0.
		double retVal = 0;
		float rightEyeX = rightEyePoint.x;
		float rightEyeY = rightEyePoint.y;
		float leftEyeX = leftEyePoint.x;
		float leftEyeY = leftEyePoint.y;

		if (rightEyeY > leftEyeY) {
			if (rightEyeX < leftEyeX) {
				retVal = Math.atan((rightEyeY - leftEyeY) / (leftEyeX - rightEyeX))
						* 180 / Math.PI;
			} else {
				retVal = Math.atan((rightEyeX - leftEyeX) / (rightEyeY - leftEyeY))
						* 180 / Math.PI + 90;
			}
		} else if (rightEyeY < leftEyeY) {
			if (rightEyeX < leftEyeX) {
				retVal = -Math.atan((leftEyeY - rightEyeY) / (leftEyeX - rightEyeX))
						* 180 / Math.PI;
			} else {
				retVal = -Math.atan((rightEyeX - leftEyeX) / (leftEyeY - rightEyeY))
						* 180 / Math.PI - 90;
			}
		} else {
			retVal = 0;
		}
		return retVal;
	}
	
	private void pri_coord_map(PointF[] trisArea, PointF[] ptTCoord) {
		for (int i = 0; i < trisArea.length; i++) {
			ptTCoord[i].x = (trisArea[i].x - m_minX) / (m_maxX - m_minX);
			ptTCoord[i].y = (trisArea[i].y - m_minY) / (m_maxY - m_minY);
		}
	}

	/**
	 * Direction of (dx, dy) in degrees, 0 to 360, counterclockwise from +x. Each part is nudged by
	 * 0.001 so neither is zero, or by 0.002 if the first nudge lands exactly on zero.
	 */
	private float getRotation(double dx, double dy) {
		if (dx == 0 || dy == 0) {
			LogDebug.i(TAG, "getRotation == 0" + "dx " + dx + " dy "
					+ dy);
		}
		double tmpDx = dx;
		tmpDx += 0.001;
		if (tmpDx == 0.0) {
			LogDebug.i(TAG, "getRotation (dx + 0.001) == 0.0 ");
			tmpDx = dx + 0.002;
		}

		double tmpDy = dy;
		tmpDy += 0.001;
		if (tmpDy == 0.0) {
			LogDebug.i(TAG, "getRotation (dy + 0.001) == 0.0 ");
			tmpDy = dy + 0.002;
		}

		double angle = Math.toDegrees(Math.atan2(Math.abs(tmpDy),
				Math.abs(tmpDx)));
		// atan2 of the absolute values gives a first-quadrant angle, which the branches move into
		// the true quadrant: dx = -1, dy = 1 gives about 45.06, then 180 - 45.06 = 134.94.
		if ((tmpDx > 0) && (tmpDy > 0)) {
		} else if ((tmpDx < 0) && (tmpDy > 0)) {
			angle = 180 - angle;
		} else if ((tmpDx < 0) && (tmpDy < 0)) {
			angle = 180 + angle;
		} else if ((tmpDx > 0) && (tmpDy < 0)) {
			angle = 360 - angle;
		}

		return (float) angle;
	}

	/**
	 * Turns each point except the pivot by -rotate degrees about it, rebuilding it from the radius
	 * and reduced direction of its offset; the pivot itself stays put.
	 */
	private void pri_rotate_point(PointF[] trisArea, int pntIdx, double rotate) {
		float x_0 = trisArea[pntIdx].x;
		float y_0 = trisArea[pntIdx].y;
		LogDebug.i(TAG, "rotate_point rotate " + rotate);
		float ANG_DEG = (float) (Math.PI / 180.0);
		for (int i = 0; i < trisArea.length; i++) {
			if (i != pntIdx) {
				m_pot.x = trisArea[i].x - x_0;
				m_pot.y = trisArea[i].y - y_0;
				float ccc = m_pot.length();
				double sss = getRotation(m_pot.x, m_pot.y);
				sss -= rotate;
				trisArea[i].x = ccc
						* (float) Math.cos(sss * ANG_DEG) + x_0;
				trisArea[i].y = ccc
						* (float) Math.sin(sss * ANG_DEG) + y_0;
			}
		}
	}

	/**
	 * Angle from +y, counterclockwise, of the vector from the noseTipIdx point to the eye
	 * midpoint. Example: a midpoint 10 units to the left (dx = -10, dy = 0) gives about 179.99
	 * from getRotation, so about 89.99 here.
	 */
	private float get_angle_ccw_y(PointF[] landmarks,
			int leftEyeCornerIdx, int rightEyeCornerIdx, int noseTipIdx) {
		double dx = (landmarks[leftEyeCornerIdx].x + landmarks[rightEyeCornerIdx].x)
				/ 2.0 - landmarks[noseTipIdx].x;
		double dy = (landmarks[leftEyeCornerIdx].y + landmarks[rightEyeCornerIdx].y)
				/ 2.0 - landmarks[noseTipIdx].y;
		return (getRotation(dx, dy) - 90.f + 360.f) % 360.f;
	}
	
	/**
	 * ptOutline is normalized in place with y flipped. Returns -1 for a flat upright outline, and
	 * then the vertex and texture arrays keep their content from the last success.
	 */
	public int proc(PointF[] ptOutline, int width, int height) {
		float roate1 = (float) getFaceAngle(ptOutline[RIGHT_EYE],
				ptOutline[LEFT_EYE], width);
		// Flipping first gives a y-up frame, so the counterclockwise angle below is the one
		// pri_rotate_point turns back.
		pri_flip(ptOutline, mRotatePt, height);

		float rotate = get_angle_ccw_y(mRotatePt, LEFT_EYE,
				RIGHT_EYE, MAXILLARIA);
		LogDebug.i(TAG, "roate1 " + roate1 + " rotate " + rotate);

		pri_rotate_point(mRotatePt, MAXILLARIA, rotate);
		pri_Normalize(ptOutline, true, width, height);
		pri_Normalize(mRotatePt, false, width, height);
		int nRetV = 0;
		getHeadOutlinePoints(ptOutline, mTextureOutlinePt);
		getHeadOutlinePoints(mRotatePt, mVertetOutlinePt);
		nRetV = pri_getMaxVal(mVertetOutlinePt);
		if (nRetV >= 0) {
			pri_coord_map(mVertetOutlinePt, mVertetOutlinePt);
			nRetV = pri_coord_compute();
		}
		return nRetV;
	}
	
	/**
	 * Maps 0..1 to -1..1 clip space (0.25 becomes -0.5) with z = 0; texture points are copied as
	 * they are.
	 */
	private int pri_coord_compute() {
		int i;
		for (i = 0; i < T_COOR_CNT; i++) {
			mVertexCoord[i * VERTEX_COOD_SIZE] = 2 * mVertetOutlinePt[i].x - 1;
			mVertexCoord[i * VERTEX_COOD_SIZE + 1] = 2 * mVertetOutlinePt[i].y - 1;
			mVertexCoord[i * VERTEX_COOD_SIZE + 2] = 0.0f;
		}
		
		for (i = 0; i < mTextureOutlinePt.length; i++) {
			mTextureCoord[i * TEXTURE_COOD_SIZE] = mTextureOutlinePt[i].x;
			mTextureCoord[i * TEXTURE_COOD_SIZE + 1] = mTextureOutlinePt[i].y;
		}

		return 0;
	}

	/**
	 * proc can't run after this, since it writes into mRotatePt.
	 */
	public void release() {
		if (mRotatePt != null) {
			for (int i = 0; i < mRotatePt.length; i++) {
				mRotatePt[i] = null;
			}
			mRotatePt = null;
		}
	}
}
