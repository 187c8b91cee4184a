/*
 * Pulls PCM audio from native code on a background thread and reports it to a pcm_cap_interf.
 * begin starts the thread and waits until it is running. The thread polls QueryPCMInfo until it
 * returns 0 and then reports channels, sample rate and bits per sample once through
 * onPCMInfoReady. After that it polls QueryPCMData into a direct buffer and passes each chunk to
 * onCapPCM. The format, size, flag and timestamp fields are read after each native call but never
 * assigned in Java; release sets the quit flag, interrupts and joins.
 */
package com.utils.base;

import com.interf.pcm_cap_interf;
import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;

public class BaseGainPCM
{
	private static final String TAG = "BaseGainPCM";
	// thread
	private int mItemIdx = -1;
	private GainPCMThreadPool m_thread = null;
	// filled in by the native side
	private int m_nSize = 0;
	private int m_nFlag = 0;
	private long m_nPts = 0L;
	private int m_nChannels = 0;
	private int m_nSampleRt = 0;
	private int m_nBitsPerSample = 0;

	/*
	 * Starts the capture thread for nItemIdx.
	 * return 0 on success, -1 on failure
	 */
	public int begin(int nItemIdx,pcm_cap_interf intf)
	{
		if(intf==null)
		{
			return -1;
		}
		this.mItemIdx = nItemIdx;
		if (mItemIdx < 0)
		{
			return -1;
		}
		m_thread = new GainPCMThreadPool(mItemIdx,intf);
		m_thread.start();
		// Waits in 1 ms steps until run has started; an interrupt stops the wait, but begin still
		// returns 0.
		while (!m_thread.is_start())
		{
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{

				e.printStackTrace();
				break;
			}
		}
		return 0;
	}
	
	private void pri_stop()
	{
		if (m_thread != null)
		{
			try
			{
				// Order matters: the flag ends the loop, the interrupt breaks a pending 5 ms
				// sleep, and join waits for run to finish.
				m_thread.join_cap();
				m_thread.interrupt();
				m_thread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void release()
	{
		pri_stop();
	}

	
	public class GainPCMThreadPool extends Thread
	{
		public int mItemIdx = 0;
		private volatile boolean m_bStart = false;
		private volatile boolean m_bIsQuit = false;
		/**
		 * Touched only by the capture thread, so it needs no volatile; once true, the format query
		 * is never repeated.
		 */
		private boolean m_bIsQueryPcmInfo=false;
		private ByteBuffer m_pcm_buf = null;
		private pcm_cap_interf m_pcm_listen = null;

		public GainPCMThreadPool(int nItemIdx,pcm_cap_interf pcm_listener)
		{
			this.m_pcm_listen = pcm_listener;
			this.mItemIdx = nItemIdx;
			// Starts at 64 KB and only grows, when the native side reports flag 100.
			m_pcm_buf = ByteBuffer.allocateDirect(64 * 1024); // 64k
		}

		public boolean is_start()
		{
			return m_bStart;
		}

		public void join_cap()
		{
			m_bIsQuit = true;
		}

		@Override
		public void run()
		{
			m_bStart = true;
			
			int nGet = 0;

			while (!m_bIsQuit)
			{
				// Until the info query returns 0, each pass only queries info. A negative result
				// falls through to onErr(-2), 3 sleeps 5 ms, and any other value loops again at
				// once.
				if (!m_bIsQueryPcmInfo)
				{
					nGet = QueryPCMInfo();
					if (nGet == 0)
					{
						m_bIsQueryPcmInfo = true;
						if (m_pcm_listen != null)
						{
							m_pcm_listen.onPCMInfoReady(m_nChannels, m_nSampleRt,
									m_nBitsPerSample);
							LogDebug.i(TAG, "pcm header ready " + "channels "
									+ m_nChannels + " "+"samplert " + m_nSampleRt
									+ " "+"bitspersample " + m_nBitsPerSample);
						}
					}
				}
				
				// Runs in the same pass in which the info query succeeded, so the first data query
				// follows the header with no sleep and overwrites nGet.
				if (m_bIsQueryPcmInfo)
				{
					nGet = QueryPCMData(m_pcm_buf);
					if (nGet == 0)
					{
						// flag 100: buffer too small, reallocate with the requested size
						if(m_nFlag==100)
						{
							// For example, m_nSize 100000 with the 64 KB buffer gives a new
							// 100000-byte buffer, and continue retries the query at once without
							// reporting a chunk; the buffer is never shrunk.
							m_pcm_buf=null;
							m_pcm_buf= ByteBuffer.allocateDirect(m_nSize);
							LogDebug.i(TAG,"realloc size "+m_nSize);
							continue;
						}
						// m_pcm_listen is non-null here because begin rejects a null listener; the
						// return value of onCapPCM does not stop the loop.
						m_pcm_listen.onCapPCM(m_pcm_buf, m_nSize, m_nPts, m_nFlag);
					}
				}

				// nGet holds the result of whichever query ran last in this pass, info or data.
				if (nGet < 0)
				{
					m_pcm_listen.onErr(-2);
					break;
				} else if (nGet == 3) // no data yet, retry
				{
					// Result 3 means no data yet, so the thread backs off 5 ms before polling
					// again.
					try
					{
						Thread.sleep(5);
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
						break;
					}
				}
			}
		}
	}

	public native int QueryPCMData(ByteBuffer ref);

	public native int QueryPCMInfo();
}
