/*
 * Stores millisecond timestamps in a fixed-size ring buffer. write puts a value at the write index
 * and read takes the value at the read index, and each index wraps to 0 on its own, so reads are
 * never checked against writes. init must run before either call, and release drops the buffer.
 */
package com.norratro;

class audTimeCtrl{
	private static final String TAG = "audTimeCtrl";
	private long[] m_buffer = null;
	private int m_nWriteIdx = 0;
	private int m_nReadIdx = 0;
	private int m_nMax = 0;
	private static final int m_time_cnt = 100;
	private long m_TestWrite = 0;
	private long m_TestRead = 0;
	public audTimeCtrl(){
		
	}
	public int init(int max_size){
		// Zero or negative sizes fall back to 100 slots.
		if (max_size <= 0)
		{
			max_size = m_time_cnt;
		}
		m_nMax = max_size;
		m_buffer = new long[m_nMax];
		if (null == m_buffer)
		{
			return -1;
		}
		m_nWriteIdx = 0;
		m_nReadIdx = 0;
		m_TestWrite = 0;
		m_TestRead = 0;
		return 0;
	}
	public int write(long time_ms){
		//test read > write
		m_buffer[m_nWriteIdx] = time_ms;
		m_nWriteIdx++;
		if (m_nWriteIdx >= m_nMax)
		{
			m_nWriteIdx = 0;
		}
		m_TestWrite++;

		return 0;
	}
	public long read(){
		long nTime = 0;
		nTime = m_buffer[m_nReadIdx];
		m_nReadIdx++;
		if (m_nReadIdx >= m_nMax)
		{
			m_nReadIdx = 0;
		}
		//test read > write
		m_TestRead++;
		return nTime;
	}
	
	public int release(){
		m_nWriteIdx = 0;
		m_nReadIdx = 0;
		m_TestWrite = 0;
		m_TestRead = 0;
		m_buffer = null;
		return 0;
	}
}
