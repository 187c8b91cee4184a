/*
 * Runs a UIControl in capture mode (create_ex with style 5) and feeds it audio and video captured
 * elsewhere. init needs a record_listen. Each begin variant creates the control, sets a source,
 * waits in capture_sync_wait, starts the control, and only then sets m_bIsRecording. The onCap
 * methods pass data to the control only while that flag is set, checking it under the m_obj lock
 * that also guards the AAC extra data. Control completion and errors go to the listener, and reset
 * and release clear the flag so later frames are dropped.
 */
package com.utils.base;

import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.nativecore.utils.LogDebug;
import com.seldavel.UIControl;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BaseRecord
{
	private static final String TAG = "BaseRecord";
	private UIControl m_ui_ctrl = null;
	private boolean m_bIsRecording = false;
	private record_listen m_listen = null;
	/**
	 * A private direct copy of the bytes given to set_extra. It is sent to the control once, as
	 * the first AAC packet of a recording.
	 */
	private ByteBuffer m_extra = null;
	/**
	 * Set after the extra data has been sent. pri_reset_val clears it so that the next recording
	 * sends the extra data again.
	 */
	private boolean m_FirstAACFlag = false;
	private int  m_nAACStyle = 0;
	
	/**
	 * Guards m_bIsRecording, m_FirstAACFlag and m_extra between the capture callers and begin,
	 * reset and release.
	 */
	Object m_obj = new Object();
	
	private UrlAttr m_url_attr = null;
	private int m_nAVFormat = 0;
	
	public interface record_listen{
		public void onRecordErr(int what,int extra);
		public void onRecordComplete();
	}
	
	public int set_logo(ByteBuffer buffer, int nPosW, int nPosH, int nWeithth, int nHeight)	{
		if(m_ui_ctrl != null){
			return m_ui_ctrl.set_logo(buffer, nPosW, nPosH, nWeithth, nHeight);
		} else {
			return -1;
		}
	}
	
	/**
	 * With a null listener nothing is created and -1 is returned. Every begin then returns -1 and
	 * the capture methods drop their data.
	 */
	public int init(record_listen listen){
		m_listen = listen;
		if(m_listen != null){
			m_ui_ctrl = new UIControl();
			if(m_ui_ctrl != null){
				m_ui_ctrl.set_listen(m_Ctrlisten);
				m_url_attr = new UrlAttr();
				if(m_url_attr != null){
					return 0;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Apart from the arguments, every value is fixed: media style 5, capture and color style 3,
	 * URL "capvideo". Invalid is called after the fields are written.
	 */
	private void set_param(int isSilence, int cap_w, int cap_h, int audio_sr, String trans_dst_url)
	{
		UrlAttr.Url_Attr_Info info = m_url_attr.query_info();
		
		info.m_nMediaStyle 	= 5; // captrans
		info.m_nCapStyle 		= 3;
		info.m_nColorStyle	=	3;
		info.m_pUrl       	= "capvideo";
		info.m_nCapWidth      	= cap_w;
		info.m_nCapHeight     	= cap_h;
		info.m_nCapSampleRate	= audio_sr;
		info.m_pTrsDstUrl		= trans_dst_url;
		info.m_bIsSilence		= isSilence;
		
			LogDebug.i(TAG, "media isSilence " + isSilence + " encw " + cap_w + 
				" ench " + cap_h + " audrt" + audio_sr  + " trasDsturl " + trans_dst_url);
		
		m_url_attr.Invalid(); //invalidate
	}
	
	/**
	 * If capture_sync_wait returns a negative value, that value is returned, the control is not
	 * started and recording stays off. Otherwise capture_sync_wait's result is returned after
	 * start.
	 */
	public int begin_h264_aac(int nAACStyle, int isSilence, int cap_w, int cap_h, int audio_sr, String trans_dst_url){
		int i_err = -1;
		if(m_ui_ctrl == null)
			return i_err;
		
		m_nAACStyle = nAACStyle;
		
		i_err = m_ui_ctrl.create_ex(null, 5, 0);
		if (i_err != 0) {
		    LogDebug.e(TAG, "captrans create i_err: " + i_err);
		    return i_err;
		}
		
		set_param(isSilence, cap_w, cap_h, audio_sr, trans_dst_url);
		m_ui_ctrl.setDataSource(m_url_attr.getUrl(), m_url_attr.getAttr(), m_url_attr.getStartTime());
		m_ui_ctrl.prepareAsync();
		i_err = m_ui_ctrl.capture_sync_wait();
		if(i_err < 0)
			return i_err;
		
		m_ui_ctrl.start();
		
		synchronized(m_obj){ 
			m_bIsRecording = true;	
		}
		
		return i_err;
	}
	
	/**
	 * Follows the same sequence as begin_h264_aac, but uses the caller's UrlAttr and skips
	 * set_param.
	 */
	public int begin(int nAACStyle, UrlAttr data) {
		int i_err = -1;
		if(m_ui_ctrl == null)
			return i_err;
		
		m_nAACStyle = nAACStyle;
		
		i_err = m_ui_ctrl.create_ex(null, 5, 0);
		if (i_err != 0) {
		    LogDebug.e(TAG, "captrans create i_err: " + i_err);
		    return i_err;
		}
		
		m_ui_ctrl.setDataSource(data.getUrl(), data.getAttr(), data.getStartTime());
		m_ui_ctrl.prepareAsync();
		i_err = m_ui_ctrl.capture_sync_wait();
		if(i_err < 0)
			return i_err;
		
		m_ui_ctrl.start();
			
		synchronized(m_obj){ 
			m_bIsRecording = true;	
		}
		
		return i_err;
	}
	
	/**
	 * The URL is a small JSON object whose PLAYURL is "capvideo". The caller's attr string is
	 * passed unchanged with start time 0, and nAVFormat is only stored.
	 */
	public int begin(String attr, int nAVFormat, int nAACStyle){
		int i_err = -1;
		if(m_ui_ctrl == null)
			return i_err;
		
		m_nAVFormat = nAVFormat;
		m_nAACStyle = nAACStyle;
		
		i_err = m_ui_ctrl.create_ex(null, 5, 0);
		if (i_err != 0) {
		    LogDebug.e(TAG, "captrans create i_err: " + i_err);
		    return i_err;
		}

		//这里用假地址
		m_ui_ctrl.setDataSource("{\"PLAYURL\":\""+"capvideo"+"\"}", attr, 0);
		m_ui_ctrl.prepareAsync();
		i_err = m_ui_ctrl.capture_sync_wait();
		if(i_err < 0)
			return i_err;
		
		m_ui_ctrl.start();
		
		synchronized(m_obj){ 
			m_bIsRecording = true;	
		}
		
		return i_err;
	}
	
	/**
	 * Copies nExtraSize bytes from extra's current position into a new direct buffer, replacing
	 * any earlier copy. Both buffers are then rewound, so extra's position returns to 0. If fewer
	 * than nExtraSize bytes remain, get throws.
	 */
	public int set_extra(ByteBuffer extra, int nExtraSize)	{
		synchronized(m_obj){
			m_extra = ByteBuffer.allocateDirect(nExtraSize);
			byte[] szSpsPps = new byte[nExtraSize];
			extra.get(szSpsPps);
			m_extra.put(szSpsPps);
			((Buffer) m_extra).rewind();
			((Buffer) extra).rewind();	
		}
		return 0;
	}
	
	/**
	 * A zero size is rejected with -1. Otherwise 0 is returned whether or not the data was
	 * forwarded.
	 */
	public int onCapPCM(ByteBuffer buffer, int size, int nBufferInIndex, long i_nSysTime, int nFlags)	{
		if(0 == size){
			LogDebug.i(TAG, "size " + size);
			return -1;
		}
				
		synchronized(m_obj){
			if(m_bIsRecording && m_ui_ctrl != null){
				m_ui_ctrl.cap_pcm(buffer, size, nBufferInIndex, i_nSysTime, nFlags);				
			}	
		}
		return 0;
	}
	
	/**
	 * Returns 3 when recording is on but set_extra has not been called. With AAC style 1, packets
	 * whose flag is not 1 lose their first 7 bytes: for example, size 300 at index 20 is passed as
	 * 293 bytes starting at index 27. Packets with flag 1 are passed whole.
	 */
	public int onCapAAC(ByteBuffer buffer, int size, int nBufferInIndex, long i_nSysTime, int nFlags)	{
		int i_err = 0;
		if(0 == size){
			LogDebug.i(TAG, "size " + size);
			return -1;
		}
		synchronized(m_obj){
			if(m_bIsRecording){
				if(null == m_extra){
					LogDebug.e(TAG, "begin record but, audio extra is empty");
					i_err = 3;
					return i_err;
				}
				
				if(null != m_ui_ctrl){

					int offset = 0;
					
					// The extra data is sent once per recording with time 0 and flag 1, before the
					// first real packet.
					if(!m_FirstAACFlag){
						m_ui_ctrl.cap_aac(m_extra, 0, m_extra.capacity(), 0, 1);
						m_FirstAACFlag = true;
					}
						
					
					if(1 == m_nAACStyle && (1 != nFlags)){//ADTS 头 7 个字节，muxer 需要跳过
						offset	= 7;
						size -= offset;	 
					} 
					LogDebug.i(TAG, "record aac size " + size + " flag " + nFlags + " i_nSysTime " + i_nSysTime);
					m_ui_ctrl.cap_aac(buffer, nBufferInIndex + offset, size, i_nSysTime, nFlags);
					
				}
			}	
		}
		return i_err;
	}

	/**
	 * Zero-length input returns -1. Otherwise the data is forwarded only while recording, and 0 is
	 * returned.
	 */
	public int onCapEs(ByteBuffer buffer, int nBufLen, long i_nSysTime, long i_DTStime, int nExtraFlag)	{
		if(0 == nBufLen)	{
			LogDebug.i(TAG, "size " + nBufLen);
			return -1;
		}
		synchronized(m_obj){
			if(m_bIsRecording && m_ui_ctrl != null){
				LogDebug.i(TAG, "record h.264 == size    " + nBufLen + " flag " + nExtraFlag + " i_nSysTime " + i_nSysTime);
				m_ui_ctrl.cap_h264(buffer, nBufLen, i_nSysTime, i_DTStime, nExtraFlag);
			}	
		}
		return 0;
	}
	
	/**
	 * There is no size check here. The frame is dropped silently when not recording.
	 */
	public int onCapRGB(ByteBuffer buffer, int width, int height, long i_nSystime, int nFlags)	{
		synchronized(m_obj){
			if(m_bIsRecording && m_ui_ctrl != null){
				m_ui_ctrl.cap_rgb(buffer, width, height, i_nSystime, nFlags);
				
			}	
		}
		return 0;
	}
	
	public int onCapYUV(byte[] data, int width, int height, int nFlags, long i_systime)	{
		synchronized(m_obj){
			if(m_bIsRecording && m_ui_ctrl != null){
				m_ui_ctrl.cap_yuv(data, width, height, nFlags, i_systime);
			}	
		}
		return 0;
	}
	
	/**
	 * Not gated by the recording flag: it reaches the control whenever one exists.
	 */
	public int cap_eof()
	{		
		if(m_ui_ctrl != null)
			m_ui_ctrl.cap_eof();
		
		return 0;		
	}
	
	public long get_gift_sync_time()
	{
		if(m_ui_ctrl != null)
			return m_ui_ctrl.get_gift_sync_time();
		else
			return 0;
	}
	
	/**
	 * Only completion and error do anything, and each is forwarded to the listener set in init.
	 */
	private ControlInterf m_Ctrlisten = new ControlInterf()
	{		
		@Override
		public void onCtrlCompletion()
		{
			if(m_listen != null)
				m_listen.onRecordComplete();
		}
		
		@Override
		public void onCtrlBufferingUpdate(int what) {}	

		@Override
		public void onCtrlPlayerOpen(SurfaceHolder holder){}
		
		@Override
		public void onCtrlPrepared() {}
		
		@Override
		public boolean onCtrlError(int what, int extra) /* post error */
		{
			if(m_listen != null)
				m_listen.onRecordErr(what, extra);
		    return true; /* Error was handled */
		}
		
		@Override
		public boolean onCtrlInfo(int what, int extra)	{
			return true;
		}
		
		@Override
		public void onCtrlSeekComplete() {}
		
		@Override
		public void onCtrlVideoSizeChanged(int w,int h){}
		@Override
		public void onCtrlEditInfo(   int nCmdType, int nCmdInstance, long left, long right) {}
		@Override
		public void onCtrlSubtileInfo(int nCmdType,int nNum, int nSubTimeLen,int nTrackStart ) {}
		@Override
		public boolean onCtrlIsCanStart() {
			return true;
		}
	};
	
	/**
	 * The flag is cleared under the lock, so a capture call already inside the lock finishes
	 * before later ones are dropped.
	 */
	private void pri_reset_val(){
		synchronized(m_obj){
			m_FirstAACFlag = false;
			m_bIsRecording = false;	
		}
		
	}
	
	public int reset() {
		pri_reset_val();
		if(m_ui_ctrl != null){
			m_ui_ctrl.reset(); 
		}
		return 0;
	}
	
	/**
	 * After release, set_extra and init must both be called again before another AAC recording.
	 */
	public int release() {
		pri_reset_val();
		if(m_ui_ctrl != null){
			m_ui_ctrl.release(); 
			m_ui_ctrl = null;
		}
		m_extra = null;
		m_Ctrlisten = null;
		return 0;
	}

}
