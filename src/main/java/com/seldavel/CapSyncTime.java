/*
 * Fixes a common start time for a capture. It records the time of the first accepted audio packet
 * and the first accepted video key frame, then keeps the smaller of the two. get_cap_time returns
 * -1 until both have arrived, and reset clears the state so the next packets define a new start.
 */
package com.seldavel;

import com.nativecore.utils.LogDebug;

public class CapSyncTime {
	private static final String TAG = "CapSyncTime";
	
	// 音视频同步类型定义
	public static final int VIDEO_SYNC = 0;
	public static final int AUDIO_SYNC = 1;
	// 录像时差
	private long	m_nCapFirstTime = 0;
	// 录像视频的开始时间
	private long	m_nCapVid = 0;
	// 录像音频开始时间
	private long	m_nCapAud = 0;
	// 录像音频是否是第一个包
	private boolean m_bIsFirstCapAud = false;
	// 录像视频是否是第一个包
	private boolean m_bIsFirstCapVid = false;
	// 录像音视频同步锁
	private Object 	m_capSync = null;

	public CapSyncTime()
	{
		m_capSync = new Object();
	}

	/**
	 * Audio packets with flags equal to 1 are skipped, as are video packets without bit 8. For
	 * example, audio first at 1000 and a video key frame at 1040 give a first time of 1000.
	 */
	public synchronized int set_cap_time(long time,int type,int flags)
	{
		// Once both first times are known, later packets change nothing, so the start stays fixed
		// until reset.
		if(m_bIsFirstCapVid == true && m_bIsFirstCapAud == true){
			return 0;
		}
		
		if(type == AUDIO_SYNC){
			if(flags == 1){
				LogDebug.i(TAG, "audio header return");
				return 0;
			}
			if(m_bIsFirstCapAud == false)
			{
				m_nCapAud = time;
				m_bIsFirstCapAud = true;
			}
		}
		else if(type == VIDEO_SYNC){
			// only key frames start the video timeline
			if((flags & 8) == 0){
				LogDebug.i(TAG, "video header return");
				return 0;
			}
			if(m_bIsFirstCapVid == false)
			{
				m_nCapVid = time; 
				m_bIsFirstCapVid = true;
			}
		}
		
		synchronized (m_capSync) {
			if(m_bIsFirstCapAud == true&& m_bIsFirstCapVid == true){
				if(m_nCapVid > m_nCapAud) 
					m_nCapFirstTime = m_nCapAud;
				else
					m_nCapFirstTime = m_nCapVid;
				
				LogDebug.i(TAG, "first cap time aud " + m_nCapAud + " vid " + m_nCapVid +" firstTime " + m_nCapFirstTime);
			}
		}
		return 0;
	}
	
	/**
	 * Returns -1 while either stream still lacks its first packet.
	 */
	public synchronized long get_cap_time()
	{
		long startTime = -1;
		if(m_bIsFirstCapVid == true && m_bIsFirstCapAud == true)
		{
			startTime = m_nCapFirstTime;
		}
		return startTime;
	}
	
	public int reset()
	{
		m_nCapFirstTime = 0;
		m_nCapVid = 0;
		m_nCapAud = 0;
		
		m_bIsFirstCapAud = false;
		m_bIsFirstCapVid = false;
		
		return 0;
	}
	
	/**
	 * Clears all times and flags through reset, then drops the lock object.
	 */
	public int release()
	{
		reset();
		m_capSync = null;
		return 0;
	}
}
