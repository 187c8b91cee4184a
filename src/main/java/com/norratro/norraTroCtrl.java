/*
 * Drives one audio capture and AAC encode session over native methods. init configures the native
 * encoder with audCapSet and, in Java capture mode, creates an audio_record_cap. open then starts
 * a CapThreadPool that reads PCM blocks, applies the effect, passes them to the PCM listener and
 * the native encoder, and drains AAC packets to the UI listener. Effect calls from callers and
 * effect processing on the capture thread share m_sync_obj. reset and release stop the thread
 * before releasing capture, stopping the native side and detaching the effect.
 */
package com.norratro;

import android.os.Environment;

import cn.banshenggua.aceffect.AudioEffect;

import com.interf.audio_cap_interf;
import com.interf.pcm_cap_interf;
import com.nativecore.utils.LogDebug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class norraTroCtrl {
	private static final String TAG = "audio_cap_ctrl";
	private audio_record_cap m_cap = null;
	public int mItemIdx = 0;
	private boolean m_bIsJavaCap = true;
	private CapThreadPool m_thread = null;
	private audio_cap_interf m_ui_listen = null;
	private int m_nChannes = 0;
	private int m_nSampleRate = 0;
	private int m_nBitsPerSample = 16;
	private int m_nPcmSize = 0;
	/**
	 * Guards mAudioEffectEx and m_effect_style between caller threads and the capture thread.
	 */
	private Object m_sync_obj = new Object();
	private AudioEffect mAudioEffectEx = null;
	/**
	 * Style 4 means no Java-side effect, and doEffect returns at once for it.
	 */
	private int m_effect_style = 4;
	private boolean m_bIsTestDump = false;
	private FileOutputStream m_outputStream = null;
	private FileOutputStream m_inputStream = null;
	public void set_ui_listen(audio_cap_interf interf){
		m_ui_listen = interf;
	}
	/**
	 * Passed with every AAC packet to onCapAAC as its size, flag and timestamp; flag 1 also makes
	 * the loop copy the packet out as extradata.
	 */
	private int m_nSize = 0;
	private int m_nFlag = 0;
	private long m_nPts = 0;
	//=========================audio effect====================================
	private void initEffect(){
		if (mAudioEffectEx == null)
		{
			mAudioEffectEx = new AudioEffect();
			mAudioEffectEx.attachEffect();
			LogDebug.i(TAG, "audioeffect initEffect");
		}
	}

	private void uninitEffect(){
		//need sync.
		synchronized (m_sync_obj) {
			if (mAudioEffectEx != null)
			{
				mAudioEffectEx.detachEffect();
				mAudioEffectEx = null;
				LogDebug.i(TAG, "audioeffect uninitEffect");
			}
		}

	}
	/**
	 * With value 4, the call goes to the native side only when there is no Java capture; otherwise
	 * it just turns doEffect off. Values above 9 detach the effect and return -1, while
	 * m_effect_style still holds that value. With Java capture, values up to 4 set a preset and 5
	 * to 9 set a named parameter through map_effect. Without Java capture, the value goes to
	 * audCapSetEffect.
	 */
	public int audSetEffect(int value, float param){
		synchronized (m_sync_obj) {
			m_effect_style = value;
			if (m_effect_style == 4)
			{
				return (m_cap == null) ? audCapSetEffect(value, param) : 0;
			}

			//check effect.
			initEffect();
			if (value > 9){
				uninitEffect();
				LogDebug.e(TAG, "set effect err val " + value);
				return -1;
			}
			//if java cap, set java effect
			if (m_cap != null)
			{
				if (mAudioEffectEx != null){
					if (value <= 4 ) {
						mAudioEffectEx.setEffectParam(value);
						LogDebug.i(TAG, "audioeffect set val " + value);
					}
					else{
						String stryType = map_effect(value);
						if (!stryType.equals("")) {
							mAudioEffectEx.setEffectParamByName(stryType, param);	
							LogDebug.i(TAG, "audioeffect set val " + value + " param " + param);
						}
					}
				}
				return 0;
			}

			//if av cap, set cpp effect
			int nRet = audCapSetEffect(value, param);
			if (nRet != 0)
			{
				LogDebug.i(TAG, "audioeffect " + "" + "audCapSetEffect error:" + nRet);
			}
			return nRet;
			
		}
		
	}
	public int audCapSetTone(float nTone){
		synchronized (m_sync_obj) {
			int nRet = audSetCapTone(nTone);
			if (nRet != 0)
			{
				LogDebug.i(TAG,"audioeffect " + "" + "audCapSetTone error:" + nRet);
			}
			return nRet;
			
		}
	}
	/**
	 * Returns 0 when the style is 4 or no effect is attached, in_samples when the effect processed
	 * the whole block, and -1 for any other processed count.
	 */
	private int doEffect(byte[] data, int in_samples, int samples_byte, int nChannesCnt){
		synchronized (m_sync_obj) {
			if (m_effect_style == 4){
				return 0;
			}

			int nRet = 0;
			if (mAudioEffectEx != null)
			{
				nRet =  mAudioEffectEx.doEffect(data, in_samples, samples_byte, nChannesCnt);
				if (nRet != in_samples)
				{
					nRet = -1;
				}
			}
			
			return nRet;
		}
		
	}
	/**
	 * Writes PCM to a file named by the current time, but only while m_bIsTestDump is set. An open
	 * or write failure is rethrown as RuntimeException.
	 */
	private void test_out_pcm(byte[] data, int size)
	{
		try {
			if (!m_bIsTestDump)
			{
				return;	
			}
			if (m_outputStream == null)
			{
				String fileName = Environment.getExternalStorageDirectory()+"/"+System.currentTimeMillis()+"_out_.pcm"; 
				m_outputStream = new FileOutputStream(fileName);
			}
			
			if (m_outputStream != null)
			{
				try {
					m_outputStream.write(data, 0,size);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	private void test_input_pcm(byte[] data, int size)
	{
		try {
			if (!m_bIsTestDump)
			{
				return;	
			}
			if (m_inputStream == null)
			{
				String fileName = Environment.getExternalStorageDirectory()+"/"+System.currentTimeMillis()+"_in_.pcm"; 
				m_inputStream = new FileOutputStream(fileName);
			}
			
			if (m_inputStream != null)
			{
				try {
					m_inputStream.write(data, 0,size);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	//=========================same interf====================================
	public native int audCapSet(int nIsJavaCap, int srcId, int nChannesCnt, int sampleRate, int maxOutputBuf, int minOutputBuf, long ts, int effectType);
	public native int audSetPCM(ByteBuffer pcm_in, int in_size, long ts_ms, int nScalefactor);
	public native int audSetPCMBuf(byte[] pcm, int size, long ts_ms, int nScalefactor);
	public native int audGetAAC(ByteBuffer buf_out);
	public native int audCapStop();

	public native int audCapSetEffect(int value, float param);
	public native int audSetCapTone(float f);
	public native int audSetMute(int nMute);

	//==========================================================================
	private void pri_stop(){
		if (m_thread != null)
		{
			try {
				m_thread.join_cap();
				m_thread.interrupt();
				m_thread.join();
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (m_cap != null)
		{
			m_cap.release();
			m_cap = null;
		}
		audCapStop();
		uninitEffect();
	}
	public void reset(){
		pri_stop();
	}
	public void release(){
		pri_stop();
	}
	public int init(int item_idx, boolean bIsJavaCap, int AudioEncoderBit, int nChannesCnt,
			int sampleRate, int maxOutputBuf, int minOutputBuf, int effectType){

		// A negative item index fails with -1 before any native call.
		int nRet = -1;
		mItemIdx = item_idx;
		if (mItemIdx < 0)
		{
			return nRet;
		}
		m_nChannes = nChannesCnt;
		m_nSampleRate = sampleRate;
		m_bIsJavaCap = bIsJavaCap;
		nRet = audCapSet(m_bIsJavaCap?1:0,AudioEncoderBit,nChannesCnt,sampleRate,maxOutputBuf,minOutputBuf, System.currentTimeMillis(), effectType);
		if (nRet < 0){
			return nRet;
		}
		// A return of 10 from audCapSet switches to Java capture even when bIsJavaCap was false.
		if (10 == nRet)
		{
			m_bIsJavaCap = true;
		}
		if (m_bIsJavaCap)
		{
			m_cap = new audio_record_cap();
			if (m_cap == null){
				return -1;
			}
			nRet = m_cap.init(nChannesCnt);
			if (nRet < 0){
				return nRet;
			}
			// CapThreadPool reads exactly this many bytes per pass.
			m_nPcmSize = m_cap.getPCMSize();
		}
		
		return nRet;

	}
	public int setMute(boolean mute)
	{
		if (mItemIdx < 0)
		{
			return -1;
		}
		return audSetMute(mute?1:0);

	}
	public int set_pcm_listen(pcm_cap_interf pcm_listen){
		int nRet = -1;
		if (m_thread != null)
		{ 
			nRet = m_thread.set_pcm_listen(pcm_listen);
		}
		return nRet;
	}
	/**
	 * Needs set_ui_listen first, and in Java capture mode a successful init so that m_cap exists.
	 */
	public int open(){
		int nRet = 0;
		if (m_ui_listen == null)
		{
			return -1;
		}
		if (m_bIsJavaCap)
		{
			nRet = m_cap.open();
			if (nRet < 0){
				return nRet;
			}
		}
		
		m_thread = new CapThreadPool(m_bIsJavaCap, m_nPcmSize, m_ui_listen,mItemIdx);
		m_thread.start();
		//wait for thread start.
		{
			// Polls every 1 ms until run sets m_bStart, so the thread is running when open
			// returns; an interrupt ends the wait early.
			while (!m_thread.is_start())
			{
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return nRet;
	}
	/**
	 * Maps values 5 to 9 to parameter names; any other value gives "", which audSetEffect treats
	 * as nothing to set.
	 */
	private String map_effect(int value){
		String str = "";
		switch (value) {
		case 5:
			str = "roomsize";
			break;
		case 6:
			str = "wet";
			break;
		case 7:
			str = "dry";
			break;
		case 8:
			str = "width";
			break;
		case 9:
			str = "damp";
			break;
		default:
			break;
		}
		return str;
	}
//////////////////////////////////cap thread//////////////////////////////////////
	public class CapThreadPool extends Thread{
		private static final int s_nFrameOff = 23;
		/**
		 * Volatile because open polls m_bStart and pri_stop sets m_bIsQuit from other threads.
		 */
		private volatile boolean m_bStart = false;
		private volatile boolean m_bIsQuit = false;
		private boolean m_bIsJavaCap = true;
		private boolean m_bIsEof = false;
		private byte[] m_pcm_data = null;
		private ByteBuffer m_aac_buf = null;
		private ByteBuffer m_extra_buf = null;
		private int m_pcmSize = 0;
		private int m_samplesByte = 2;
		private int m_samples = 1024;
		private audio_cap_interf m_ui_interf = null;
		public int mItemIdx = 0;
		private boolean m_bIsReadErr = false;
		private pcm_cap_interf m_pcm_listen = null;
		private long m_err_aac_idx = 0;
		private long m_err_start_time = 0;
		private ByteBuffer mBuffer = null;
		private int mBufferSize = 0;
		
		public CapThreadPool(boolean bIsJavaCap, int pcmSize, audio_cap_interf ui_interf, int item_idx){
			m_bIsJavaCap = bIsJavaCap;
			m_ui_interf = ui_interf;
			mItemIdx = item_idx;
			if (m_bIsJavaCap)
			{
				m_pcmSize = pcmSize;
				m_pcm_data = new byte[m_pcmSize];
				//samples per channel in one pcm block.
				m_samples = 1024;
				if (m_nChannes > 0)
				{
					// Samples per channel in one block: 4096 bytes with 2 channels gives
					// 4096/(2*2) = 1024.
					m_samples = m_pcmSize/(m_nChannes*m_samplesByte);
				}
			}

			// Passed to audGetAAC on each drain step and then handed to onCapAAC.
			m_aac_buf = ByteBuffer.allocateDirect(16*1024);

		}
		public ByteBuffer get_extradata(){
			return m_extra_buf;
		}
		public int set_pcm_listen(pcm_cap_interf pcm_listen){
			m_pcm_listen = pcm_listen;
			return 0;
		}
		public boolean is_start(){
			return m_bStart;
		}
		public void join_cap(){
			m_bIsQuit = true;
		}
		public boolean is_eof(){
			return m_bIsEof;
		}
		/**
		 * After the first failed read, each call returns size bytes of silence and sleeps to pace
		 * them at one 1024-sample frame at 44100 Hz. The frame index starts at 1, so frame 1
		 * targets 1024*1000/44100 = 23 ms after the failure and frame 10 targets 232 ms. The sleep
		 * is that target minus the time already elapsed, and it is skipped when it is not
		 * positive.
		 */
		private int read(byte[] buffer, int size){
			int nRet = size;
			if (m_bIsReadErr)
			{
				for(int i = 0; i < size; i++){
					buffer[i] = 0;
				}
				//sleep
				long aac_time = m_err_aac_idx * 1024 * 1000 / 44100;
				long sys_time = System.currentTimeMillis() - m_err_start_time;
				long sleep = aac_time - sys_time;
				
				m_err_aac_idx++;
				LogDebug.i(TAG, "20161109t aacTime " + aac_time +
						" sysTime elapse " + sys_time +
						" sleep " + sleep);
				//delta ms sleep
				if (sleep > 0)
				{
					try {  
						Thread.sleep(sleep); //The current thread is suspended and will be restarted in delta ms
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        } 
			}
			else
			{
				nRet = m_cap.read(buffer, size);
				if (nRet < 0)
				{
					LogDebug.i(TAG, "20161109t pcm read fail");
					m_bIsReadErr = true;
					m_err_aac_idx = 1;
					m_err_start_time = System.currentTimeMillis();
					// onErr(-1) is reported once, since later calls take the silence path.
					m_ui_interf.onErr(-1);
				}
			}
		
			return nRet;
		}
		@Override
		public void run()
		{
			boolean flag = false;
			m_bStart = true;
			while(m_bIsQuit == false)
			{
				if (m_bIsJavaCap)
				{
					int nRet = read(m_pcm_data, m_pcmSize);
					if (nRet < 0 )
					{
						continue;
					}
					// The effect runs only on full blocks, because m_samples is computed from the
					// full block size.
					if (nRet == m_pcmSize)
					{
						//do effect
						doEffect(m_pcm_data, m_samples, m_samplesByte, m_nChannes);
					}
					if (m_pcm_listen != null)
					{
						if (!flag){
							flag = true;
							m_pcm_listen.onPCMInfoReady(m_nChannes, m_nSampleRate, m_nBitsPerSample);
						}
						{
							// The direct buffer is reused and only reallocated when a block is
							// larger than it.
							if (mBuffer == null || mBufferSize < nRet){
								//ByteBuffer.allocate is array byte , java mod.
								mBuffer = ByteBuffer.allocateDirect(nRet);
								mBufferSize = nRet;
							}
							mBuffer.clear();
							mBuffer.put(m_pcm_data, 0, nRet);
							
							// Timestamps sent to the listener and to the encoder are the current
							// time minus s_nFrameOff ms.
							m_pcm_listen.onCapPCM(mBuffer, nRet, System.currentTimeMillis() - s_nFrameOff, 0);
						}
					}
						
					int nErr = audSetPCMBuf(m_pcm_data, nRet, System.currentTimeMillis() - s_nFrameOff, 0);

					// A rejected block reports onErr(-2) and ends the thread without draining more
					// AAC.
					if(nErr < 0)
					{
						m_ui_interf.onErr(-2);
						return;
					}
				}

				// Drains the packets ready after this block. A negative size, a size of 3, a
				// negative onCapAAC result or the quit flag ends the drain.
				while (m_bIsQuit == false)
				{
					//get aac
					int size = audGetAAC(m_aac_buf);
					if (size < 0)
					{
						break;
					}
					if (size < 0)
					{
						m_ui_interf.onErr(-2);
						return;
					}
					if (size == 3)
					{
						break;
					}
					if (m_nFlag == 1)
					{
						// Copies m_nSize bytes from the AAC buffer's current position into a new
						// extradata buffer, then rewinds both so onExtraReady and onCapAAC read
						// from the start.
						m_extra_buf = ByteBuffer.allocateDirect(m_nSize);
						//after put the position is at the end, so both buffers are rewound to 0 for the consumer
						byte[] arr = new byte[m_extra_buf.capacity()]; 
						m_aac_buf.get(arr);
						m_extra_buf.put(arr);
						m_extra_buf.rewind();
						m_aac_buf.rewind(); 
						if (m_nSize > 0)
						{
							m_ui_interf.onExtraReady(m_extra_buf,m_nSize);
						}
					}
					int nErr = m_ui_interf.onCapAAC(m_aac_buf,m_nSize,m_nPts,m_nFlag);
					if (nErr < 0)
					{
						break;
					}
				}

				//sleep next.
				{
					// Waits 2 ms between passes in Java capture mode and 5 ms otherwise; an
					// interrupt, as sent by pri_stop, ends the thread.
					long blank = 5;
					if (m_bIsJavaCap)
					{
						blank = 2;
					}
					try {  
						Thread.sleep(blank); //The current thread is suspended and will be restarted in delta ms
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				} 
				
			}
		}	
	}
		

}
