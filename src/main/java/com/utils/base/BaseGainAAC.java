/*
 * Pulls AAC frames from native code on a background thread and hands them to a gain_aac_cb. begin
 * starts the thread and waits until it is running. The thread then repeatedly calls audGetAAC into
 * a fixed direct buffer. The size, flag and timestamp fields are never assigned in Java, so the
 * loop reads whatever the native call leaves in them. release sets the quit flag, interrupts the
 * thread and joins it.
 */
package com.utils.base;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BaseGainAAC
{
	private static final String TAG = "BaseGainAAC";
	// thread
	private int mItemIdx = -1;
	private GainAACThreadPool m_thread = null;
	private int m_nSize = 0;
	private int m_nFlag = 0;
	private long m_nPts = 0L;

	/*
	 * Starts the capture thread for nItemIdx.
	 * return 0 on success, -1 on failure
	 */
	public int begin(int nItemIdx, gain_aac_cb cb)
	{
		if (cb == null)
		{
			return -1;
		}
		this.mItemIdx = nItemIdx;
		if (mItemIdx < 0)
		{
			return -1;
		}
		m_thread = new GainAACThreadPool(mItemIdx, cb);
		m_thread.start();
		// Polls every millisecond until run has set m_bStart, so begin normally returns with the
		// thread running; an interrupt ends the wait early, yet begin still returns 0.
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
				// The quit flag stops the loop at its next check, the interrupt cuts short a 5 ms
				// retry sleep (which then breaks), and join blocks until run has returned.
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

	public class GainAACThreadPool extends Thread
	{
		public int mItemIdx = 0;
		private volatile boolean m_bStart = false;
		private volatile boolean m_bIsQuit = false;
		private ByteBuffer m_aac_buf = null;
		private ByteBuffer m_extra_buf=null;
		private gain_aac_cb m_aac_cb = null;

		/**
		 * Stays null until a frame arrives with flag 1.
		 */
		public ByteBuffer get_extradata()
		{
			return m_extra_buf;
		}
		
		public GainAACThreadPool(int nItemIdx, gain_aac_cb cb)
		{
			this.m_aac_cb = cb;
			this.mItemIdx = nItemIdx;
			// Fixed at 16 KB and never reallocated.
			m_aac_buf = ByteBuffer.allocateDirect(16 * 1024); // 16k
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
				// A negative result reports onErr(-1, -1) and ends the thread; 3 sleeps 5 ms and
				// retries; any other value, including 0, is treated as a frame.
				nGet = audGetAAC(m_aac_buf);
				if (nGet < 0)
				{
					m_aac_cb.onErr(-1, -1);
					break;
				}
				else if (nGet == 3) // no data yet, retry
				{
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
				else
				{
					// For flag 1, the first m_nSize bytes are copied into a new direct buffer. For
					// example, with a size of 2, bytes 0 and 1 are copied. get advances m_aac_buf
					// by that many bytes, so both buffers are rewound and onCapAAC still sees the
					// frame from position 0.
					if(m_nFlag==1)
					{
						m_extra_buf = ByteBuffer.allocateDirect(m_nSize);
						byte[] tmp = new byte[m_extra_buf.capacity()];
						m_aac_buf.get(tmp);
						m_extra_buf.put(tmp);
						((Buffer) m_extra_buf).rewind();
						((Buffer) m_aac_buf).rewind();
						// onExtraReady fires only for a positive size, and the same frame is still
						// passed to onCapAAC below.
						if(m_nSize>0)
						{
							m_aac_cb.onExtraReady(m_extra_buf,m_nSize);
						} 
					}
					// A negative return from onCapAAC ends the thread quietly, without calling
					// onErr.
					if (0 > m_aac_cb.onCapAAC(m_aac_buf, m_nSize, m_nPts, m_nFlag))
					{
						break;
					}
				}
			}
		}
	}

	public interface gain_aac_cb
	{
		public int onErr(int nErr, int exInfo);

		public int onExtraReady(ByteBuffer aac_buf,int nSize);
		
		public int onCapAAC(ByteBuffer aac_buf,int nSize, long nPts,int nFlag);
	}


	public native int audGetAAC(ByteBuffer ref);
}
