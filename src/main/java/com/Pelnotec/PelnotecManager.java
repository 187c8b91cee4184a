/*
 * Ties the frame pool and the detector together: init creates both, set_param sizes them with the
 * same width and height, and push_yuv feeds frames from the producer side. Either detect method
 * then pops the newest frame, runs detection and returns the entry to the pool. The callback, if
 * set, is told when each detection starts, with the frame's start time, and when it ends.
 * set_param before init fails on the null detector; after release, push_yuv and both detect
 * methods report failure.
 */
package com.Pelnotec;

import com.nativecore.utils.LogDebug;
import com.alberen.utils.PelnotecDetectCb;
import com.utils.array.ByteInfo;

import java.nio.IntBuffer;

public class PelnotecManager {
	public PelnotecManager(PelnotecDetectCb cb) {
		this.m_detect_cb = cb;
	}

	private static final String TAG = "PelnotecManager";

	// pelnotec 检测
	private PelnotecDetect m_detect = null;

	// pelnotec 列表
	private PelnotecListCtrl m_list = null;

	// 是否结束程序
	private boolean m_isQuit = false;

	// pelnotec 检测回调
	private PelnotecDetectCb m_detect_cb = null;

	// 最大时间 500 ms
	private static final int s_max_time = 500;

	private int mStrokeSize = 0;	//描边阈值

	/**
	 * Returns -1 before init or after release, otherwise the push_scale result.
	 */
	public int push_yuv(byte[] i_pData, int i_width, int i_height,
			int i_nImgRotate, long i_start_time, float[] i_afTextureMatrix) {
		int nRes = 0;

		if (m_list == null) {
			nRes = -1;
		} else {
			nRes = m_list.push_scale(i_pData, i_width, i_height, i_nImgRotate,
					i_start_time, i_afTextureMatrix);
		}

		return nRes;
	}

	public static class PelnotecMask  {
		public IntBuffer buf = null;
		public float[] matrix = null;
	}
	
	/**
	 * Polls every millisecond for a frame. After 500 empty polls, about half a second or more, it
	 * returns null, whereas missing objects or a set quit flag give a PelnotecMask whose buf is
	 * null.
	 */
	public PelnotecMask detect() {

		PelnotecMask pelnotecMask = new PelnotecMask ();
		do {
			if (m_list == null || m_detect == null) {
				LogDebug.e(TAG, "detect fail");
				break;
			}

			int nCount = 0;
			ByteInfo byteInfo = null;
			while (!m_isQuit) {
				byteInfo = m_list.pop_no_block();
				if (byteInfo != null) {
					break;
				}

				nCount = nCount + 1;
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (nCount >= s_max_time) {
					LogDebug.e(TAG, "detect time is exceed ms: " + s_max_time);
					return null;
				}
			}

			if (byteInfo == null) {
				break;
			}

			if (m_detect_cb != null) {
				m_detect_cb.onPelnotecDetectBegin(byteInfo.start_time);
			}

			pelnotecMask.buf = m_detect.detect(byteInfo.data, byteInfo.start_time,
					byteInfo.nImgRotate,mStrokeSize);
			// The matrix is copied out before the entry goes back to the pool, because a later
			// push_scale may reuse that entry; buf itself is the detector's buffer and the next
			// detect overwrites it.
			if (pelnotecMask.buf != null &&  byteInfo.hasMatrix) {
				pelnotecMask.matrix = new float[16];
				System.arraycopy (byteInfo.matrix, 0, pelnotecMask.matrix, 0, 16);
			}
			m_list.freeByteInfo(byteInfo);

			if (m_detect_cb != null) {
				m_detect_cb.onPelnotecDetectEnd();
			}
		} while (false);

		return pelnotecMask;
	}

	/**
	 * Non-blocking variant: it fails with -1 at once when no frame is queued, and otherwise
	 * returns the detector's result for the caller's buffer.
	 */
	public int detect(IntBuffer buf, int width, int height) {

		int nRes = 0;
		do {
			if (m_list == null || m_detect == null) {
				LogDebug.e(TAG, "detect fail");
				nRes = -1;
				break;
			}

			ByteInfo byteInfo = null;
			byteInfo = m_list.pop_no_block();
			if (byteInfo == null) {
				nRes = -1;
				break;
			}

			if (m_detect_cb != null) {
				m_detect_cb.onPelnotecDetectBegin(byteInfo.start_time);
			}

			nRes = m_detect.detect (buf, width, height, byteInfo.data, byteInfo.start_time,
					byteInfo.nImgRotate,mStrokeSize);
			m_list.freeByteInfo(byteInfo);

			if (m_detect_cb != null) {
				m_detect_cb.onPelnotecDetectEnd();
			}
		} while (false);

		return nRes;
	}


	public int init() {
		int nRes = 0;
		m_isQuit = false;
		do {
			m_detect = new PelnotecDetect();
			if (m_detect == null) {
				nRes = -1;
				break;
			}

			m_list = new PelnotecListCtrl();
			if (m_list == null) {
				nRes = -1;
				break;
			}
		} while (false);
		return nRes;
	}

	public int set_param(String i_strModelPath, int i_nWidth, int i_nHeight) {
		int nRes = 0;

		// If detector setup fails, the pool is left as it was and the negative code is returned.
		nRes = m_detect.set_param(i_strModelPath, i_nWidth, i_nHeight);
		if (nRes >= 0) {
			nRes = m_list.set_param(i_nWidth, i_nHeight);
		} else {
			return nRes;
		}

		return nRes;
	}

	public int getStrokeSize() {
		return mStrokeSize;
	}

	public void setStrokeSize(int strokeSize) {
		mStrokeSize = strokeSize;
	}

	public void release() {
		// m_isQuit is checked on each polling pass of detect().
		m_isQuit = true;
		if (m_detect != null) {
			m_detect.release();
			m_detect = null;
		}

		if (m_list != null) {
			m_list.release();
			m_list = null;
		}

		m_detect_cb = null;
	}
}
