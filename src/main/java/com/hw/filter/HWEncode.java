/*
 * Wraps an encoder from CreateFactory and runs its drain loop on a dedicated thread. init sets the
 * parameters, starts the encoder and waits until the thread has entered run. Callers then draw
 * into the surface from getSurface and finish with set_eof. release stops the loop, joins the
 * thread and frees the encoder and the surface.
 */
package com.hw.filter;

import android.view.Surface;

import com.interf.video_cap_interf;

import java.nio.ByteBuffer;

public class HWEncode {
	private static final String TAG = "HWEncode";
	private BaseEncoder m_encode = null;
	private Surface m_surface = null;
	private video_cap_interf m_inter = null;
	private EncEsThread m_thread = null;

	/**
	 * Calls encode in a loop. Negative results go to onErr and the loop retries, 1 ends the loop
	 * and marks end of stream, and 3 sleeps 5 ms before polling again. join_enc only sets the quit
	 * flag, which the loop checks once per pass.
	 */
	public class EncEsThread extends Thread {
		private volatile boolean m_bStart = false;
		private volatile boolean m_bIsQuit = false;
		BaseEncoder m_encode = null;
		video_cap_interf m_interf = null;
		private boolean m_bIsEof = false;
		
		public EncEsThread(BaseEncoder encode, video_cap_interf interf) {
			m_encode = encode;
			m_interf = interf;
		}

		public boolean is_start() {
			return m_bStart;
		}

		public void join_enc() {			
			m_bIsQuit = true;
		}

		public boolean is_eof() {			
			return m_bIsEof;
		}

		public void run() {
			// is_start reads this volatile flag, so init can wait until the loop is running.
			m_bStart = true;
			int nRet = -1;

			while (!m_bIsQuit) {
				nRet = m_encode.encode();
				if (nRet < 0) {
					if (m_interf != null) {
						m_interf.onErr(nRet);
					}
					continue;
				}

				if (nRet == 1) {
					/* encode end */
					m_bIsEof = true;
					break;
				}

				if (nRet == 3) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
					continue;
				}
			}

		}
	}

	public int init(video_cap_interf inter, int width, int higth, int bps,
			int fps, int keyFrame, int encode_type) {

		int nRet = -1;

		m_encode = CreateFactory.get_encode(0, 0, encode_type);

		if (m_encode == null) {
			return nRet;
		}
		
		m_encode.tras_enc_param(width, higth, bps, fps, keyFrame);
		m_encode.set_listen(inter);
		m_encode.start_record();
		nRet = m_encode.init();
		if (nRet < 0) {
			return nRet;
		}

		m_thread = new EncEsThread(m_encode, inter);
		m_thread.start();
		// Polls every 1 ms; an interrupt ends the wait without failing init.
		while (!m_thread.is_start()) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}

		return nRet;
	}

	public ByteBuffer get_vid_extra() {
		if (m_encode != null) {
			return m_encode.get_vid_extra();
		} else {
			return null;
		}
	}

	public int adjust_bitrate(int targetBitrate) {
		int nRet = -1;

		if (m_encode == null) {
			return nRet;
		}

		nRet = m_encode.adjust_bitrate(targetBitrate);
		return nRet;
	}

	public void set_eof() {
		if (m_encode == null) {
			return;
		}

		m_encode.set_eof();
	}

	public Surface getSurface() {
		Surface surface = null;

		if (m_encode == null) {
			return surface;
		}

		surface = m_encode.getInputSurface();
		m_surface = surface;
		return surface;
	}

	/**
	 * Sets the quit flag and interrupts the thread so a sleeping loop wakes and breaks, then waits
	 * for the thread to finish before releasing the encoder it uses.
	 */
	public int release() {

		if (m_thread != null) {
			try {
				m_thread.join_enc();
				m_thread.interrupt();
				m_thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (m_encode != null) {
			m_encode.release();
			m_encode = null;
		}

		// m_surface is set only if getSurface was called.
		if (m_surface != null) {
			m_surface.release();
			m_surface = null;
		}

		return 0;
	}


}
