/*
 * Wraps an encoder from CreateFactory so GL rendering can feed it. init configures the encoder,
 * starts an EncEsThread that calls encode() in a loop, then wraps the encoder's input Surface in a
 * WindowSurface and makes it current. After init the caller draws, stamps each frame through
 * swap_enc (its time can come from enc_time) and ends the stream with set_eof, polling is_enc_eof
 * until the thread sees end of stream. release stops the thread first, then frees the EGL surface
 * and lastly the encoder.
 */
package com.renroza;

import android.view.Surface;

import com.hw.filter.BaseEncoder;
import com.hw.filter.CreateFactory;
import com.hw.gles.EglCore;
import com.hw.gles.WindowSurface;
import com.interf.video_cap_interf;
import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;

public class EffectEncode {
	private final static String TAG = "EffectEncode";	
	private final static long m_time_offset = 5000*1000L;
	
	private WindowSurface m_eglSurface = null;
	private BaseEncoder m_encode = null;
	private Surface m_surface = null;
	private video_cap_interf m_inter = null;
	private EncEsThread m_thread = null;
	private int m_nWidth = 0;
	private int m_nHeight = 0;
	private EglCore mEglCore = null;
	private long m_pri_time = -1L;
	private long m_enc_time = -1L;
	
	public EffectEncode()
	{
		
	}
	
	public EglCore getEglCore() {
		return mEglCore;
	}
	
	/**
	 * Steps run in a fixed order and any negative result is returned at once: parameters,
	 * listener, start_record, encoder init, thread start, then the window surface. The final
	 * return value is makeCurrent's result.
	 */
	public int init(EglCore eglcore, video_cap_interf inter, int nWid, int nHeight, int i_nFps, int videoBitrate, int i_nGopSize)
	{
		int iRet = -1;
		mEglCore = eglcore;

		if (mEglCore == null) {
			mEglCore = new EglCore(null, 1);
			if (mEglCore == null) {
				return iRet;
			}
		}
		
		m_nWidth = nWid;
		m_nHeight = nHeight;
		m_encode = CreateFactory.get_encode(0, 0, 0);
		if (m_encode == null)
			return iRet;
		
		iRet = m_encode.tras_enc_param (nWid, nHeight, i_nFps, videoBitrate, i_nGopSize);
		if (iRet < 0)
			return iRet;
		m_encode.set_listen (inter);	
		
		m_encode.start_record();
		iRet = m_encode.init();
		if (iRet < 0)
			return iRet;
		
		m_thread = new EncEsThread (m_encode, inter);
		m_thread.start();
		
		// wait until the encoder thread is running
		while (true) {
			if (m_thread.is_start() == true)
				break;
			try {
				Thread.sleep(1);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				break;
			}
		}
		iRet = createWindow (mEglCore);		
		return iRet;
	}
	
	public int make_ctx()
	{
		return m_eglSurface.makeCurrent();
	}
	
	public void set_time (long msec)
	{
		// Milliseconds times 1,000,000, the same scale enc_time uses for the wall clock.
		m_enc_time = msec * 1000L * 1000L;
	}
	
	/**
	 * With no time set, the wall clock in ms is scaled by 1,000,000. Otherwise a set time that is
	 * not above the last returned value gives that value plus 5,000,000. For example, set_time(40)
	 * followed by three calls returns 40,000,000, 45,000,000 and then 50,000,000.
	 */
	public long enc_time()
	{
		long msec = 0;
		if (m_enc_time == -1) {
			msec = System.currentTimeMillis();
			msec = msec * 1000L * 1000L;
		}
		else {
			if (m_enc_time <= m_pri_time)
				msec = m_pri_time + 5000L * 1000L;
			else
				msec = m_enc_time;
			// Only the set-time branch records its result, so wall-clock results never affect the
			// spacing rule.
			m_pri_time = msec;
		}		
		return msec;
	}
	
	public int enc_width()
	{
		return m_nWidth;
	}
	
	public int enc_height()
	{
		return m_nHeight;
	}
	
	public int swap_enc(long presentTime)
	{
		int iRet = 0;
		m_eglSurface.setPresentationTime (presentTime);
		m_eglSurface.swapBuffers();
		return iRet;
	}
	
	public ByteBuffer get_vid_extra()
	{
		return  ((m_encode != null) ? m_encode.get_vid_extra() : null);
	}
	
	public int adjust_bitrate (int i_nBps)
	{
		return ((m_encode != null) ? m_encode.adjust_bitrate(i_nBps) : (-1));
	}
	
	public void set_eof()
	{
		if (m_encode == null)
			return;
		m_encode.set_eof();		
	}	
	
	public Surface getSurface()
	{
		if (m_encode == null)
			return null;
		// Fetches the encoder's input surface anew on each call and overwrites m_surface.
		m_surface = m_encode.getInputSurface();
		return m_surface;
	}
	
	private int createWindow (EglCore egl_core)
	{
		int iRet = -1;
		m_surface = m_encode.getInputSurface();
		if (m_surface == null) {
			return iRet;
		}
		m_eglSurface = new WindowSurface (egl_core, m_surface, false);
		if (m_eglSurface == null)
			return iRet;
		
		iRet = m_eglSurface.makeCurrent();
		return iRet;
	}
	
	public int release()
	{
		int iRet = 0;
		
		if (m_thread != null) {
			try {
				// The quit flag ends the loop at its next check, and the interrupt breaks a
				// pending 5 ms sleep. join waits for run() to return before the encoder is
				// released below.
				m_thread.join_enc();
				m_thread.interrupt();
				m_thread.join();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		
		if (m_eglSurface != null) {
			LogDebug.i (TAG, "mInputSurface hash " + m_eglSurface.hashCode());
			m_eglSurface.release();
			m_eglSurface = null;
		}
		
		if (m_encode != null) {
			m_encode.release();
			m_encode = null;
		}
		
		return iRet;
		
	}	
	
	public boolean is_enc_eof()
	{
		// With no thread (init failed before starting it, or was never called) this reports end of
		// stream so pollers stop.
		return (m_thread == null) ? true : m_thread.is_eof();	
	}
	
	public class EncEsThread extends Thread
	{
		private volatile boolean m_bStart = false;
		private volatile boolean m_bIsQuit = false;
		BaseEncoder  m_encode = null;
		video_cap_interf m_interf = null;
		private volatile boolean m_bIsEof = false;
		
		public EncEsThread (BaseEncoder  pEnc, video_cap_interf inter)
		{
			m_encode = pEnc;
			m_interf = inter;
		}
		
		public boolean is_start()
		{
			return m_bStart;
		}
		
		public void join_enc()
		{
			m_bIsQuit = true;
		}
		
		public boolean is_eof()
		{
			return m_bIsEof;
		}
		
		@Override
		public void run ()
		{
			int iRet = 0;
			m_bStart = true;
			while (!m_bIsQuit)
			{
				// Negative results go to the listener and the loop retries at once. Only result 1,
				// the quit flag or an interrupted sleep ends it.
				iRet = m_encode.encode();  
				if (iRet < 0) {
					if (m_interf != null)
						m_interf.onErr(iRet);
					continue;
				}
				// 1: end of stream
				if (iRet == 1) {
					m_bIsEof = true;
					break;
				}
				// 3: nothing to encode yet, back off briefly
				if (iRet == 3) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
						break;
					}
				}
				
			}
		}
	}
}
