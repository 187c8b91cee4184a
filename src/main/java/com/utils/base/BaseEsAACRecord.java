/*
 * Records externally encoded media: the caller hands in AAC and H.264 frames, which are pushed
 * into a UIControl capture session that writes to a destination URL. init stores the listener and
 * builds the control. begin creates, prepares and starts the session and only then sets
 * m_bIsRecording. set_extra must store the AAC codec extra data before frames arrive, because
 * onCapAAC sends it once ahead of the first frame and rejects frames without it. The recording
 * flag, the extra data and the first-frame flag are guarded by m_obj. reset and release clear both
 * flags so that the next session resends the extra data, and release also drops the stored extra
 * data.
 */
package com.utils.base;

import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.nativecore.utils.LogDebug;
import com.seldavel.UIControl;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BaseEsAACRecord {

	private static final String TAG="BaseEsAACRecording";
	
	private UIControl m_ui_ctrl = null;
	private UrlAttr m_url_attr= null;
	/**
	 * Set only after start succeeds in begin. While it is false, onCapAAC and onCapEs drop their
	 * input.
	 */
	private boolean m_bIsRecording=false;
	private recrod_listen m_listen = null;
	private ByteBuffer m_extra=null;
	/**
	 * Becomes true once the extra data has gone out, and is cleared by pri_reset_val so that each
	 * new session sends it again first.
	 */
	private boolean m_FirstAACFlag=false;
	/**
	 * Stored by begin and read by onCapAAC to decide whether a header is cut from each frame.
	 */
	private int m_nAACStyle=0;
	Object m_obj=new Object();

	public interface recrod_listen
	{
		void onRecordComplete();
		void onRecordErr(int i32_err, int i32_param);
	}
	
	public int init(recrod_listen listen)
	{
		m_listen = listen;
		if (m_listen == null)
		{
			return -1;
		}
		
        m_ui_ctrl = new UIControl();
        if (m_ui_ctrl == null)
        {
        	return -1;
        }

		m_ui_ctrl.set_listen(m_Ctrlisten);

        m_url_attr = new UrlAttr();
        if (m_url_attr == null)
        {
        	return -1;
        }
        
        return 0;
	}
	
	/**
	 * Media style, capture style and color style are fixed; only the size, sample rate, silence
	 * flag and destination change per call. Invalid() runs after every field has been written.
	 */
	private void set_param(int isSilence, int encw, int ench, int audrt, String trasDsturl)
	{
		UrlAttr.Url_Attr_Info attr_info = m_url_attr.query_info();
		attr_info.m_nMediaStyle = 5;
		attr_info.m_nCapStyle = 3;
		attr_info.m_nColorStyle = 3;
		attr_info.m_pUrl = "capvideo";
		attr_info.m_nCapWidth = encw;
		attr_info.m_nCapHeight = ench;
		attr_info.m_nCapSampleRate = audrt;
		attr_info.m_pTrsDstUrl = trasDsturl;
		attr_info.m_bIsSilence = isSilence;
		LogDebug.i(TAG, "media isSilence " + isSilence + 
                         " encw "         + encw       + 
                         " ench "         + ench       + 
                         " audrt"         + audrt      + 
                         " trasDsturl "    + trasDsturl);
		m_url_attr.Invalid();
	}
    
    /**
     * Returns -1 without init; otherwise it returns create_ex's error or the capture_sync_wait
     * result. aacStyle is stored before the thread is created, so it takes effect even when
     * create_ex fails.
     */
    public int begin(int aacStyle, int isSilence, int mediacodec, int captypw, int captyph, String trasDsturl)
    {
    	int i_err;
        if (m_ui_ctrl == null)
        {
            return -1;
        }
        m_nAACStyle=aacStyle;
        /*create thread*/
        i_err = m_ui_ctrl.create_ex(null, 5, 0);
        if (0 != i_err)
        {
            LogDebug.e(TAG, "captrans create i_err: " + i_err);
        }
        else
        {
        	set_param(isSilence, mediacodec, captypw, captyph, trasDsturl);
            m_ui_ctrl.setDataSource(m_url_attr.getUrl(), m_url_attr.getAttr(), m_url_attr.getStartTime());
            m_ui_ctrl.prepareAsync();
            i_err = m_ui_ctrl.capture_sync_wait();
            if (i_err >= 0)
            {
                m_ui_ctrl.start();
                synchronized (m_obj) 
                {
                	m_bIsRecording=true;
				}
            }
        }
        
        return i_err;
    }
    
    /**
     * Copies r_size bytes from data's current position into a new direct buffer, replacing any
     * earlier extra data. data.get throws BufferUnderflowException if fewer than r_size bytes
     * remain. Both buffers are then rewound, so data ends at position zero rather than where it
     * began. For example, r_size 2 gives a buffer of capacity 2 at position 0, which onCapAAC
     * later sends whole.
     */
    public int set_extra(ByteBuffer data, int r_size)
    {
    	synchronized (m_obj) 
    	{
    		m_extra = ByteBuffer.allocateDirect(r_size);
    		byte bytes[]=new byte[r_size];
    		data.get(bytes);
    		m_extra.put(bytes);
    		((Buffer) m_extra).rewind();
    		((Buffer) data).rewind();
		}
    	
    	return 0;
    }
    
    /**
     * Returns 0 when not recording or after a frame is written, and 3 when no extra data is set.
     * All the work runs under m_obj, so the one-time extra-data send and the frame write stay
     * ordered against set_extra and reset.
     */
    public int onCapAAC(ByteBuffer data, int r_idx, int r_size, long sysTime, int flag)
    {
    	int i_ret=0;
    	
        synchronized (m_obj) 
        {
        	if (!m_bIsRecording)
        	{
        		return i_ret;
        	}
        	
        	if (m_extra == null)
        	{
        		i_ret=3;
        		LogDebug.e(TAG, "begin record but, audio extra is empty");
        		return i_ret;
        	}
        	
        	if (m_ui_ctrl != null)
        	{
        		if (!m_FirstAACFlag)
        		{
        			/* flag 1: codec extra data */
        			m_ui_ctrl.cap_aac(m_extra, 0, m_extra.capacity(), 0, 1);
        			m_FirstAACFlag=true;
        		}
        		
        		// Example with style 1: a 207-byte frame with flag 0 is written from offset 7 with
        		// size 200, while a frame with flag 1 goes out whole from offset 0. Any other
        		// style always writes from offset 0 with the given size.
        		int p_data=0;
        		/* style 1: ADTS, skip the 7-byte header of non-extra frames */
        		if (1 == m_nAACStyle) 
        		{
        			if (1 != flag) 
					{
						p_data=7;
						r_size = r_size - 7;
					}
				}
        		
        		LogDebug.i(TAG, "record aac size " + r_size + " flag " + flag + " i_nSysTime " + sysTime);
        		m_ui_ctrl.cap_aac(data, p_data, r_size, sysTime, flag);
        	}
		}
            
    	return i_ret;
    }
    
    /**
     * H.264 frames are dropped while not recording; the size, stamp, pts and frame flag are passed
     * on unchanged.
     */
    public void onCapEs(ByteBuffer data, int r_size, long l_stamp, long l_pts, int frameFlag)
    {
    	synchronized (m_obj) 
    	{
    		if (!m_bIsRecording)
    		{
    			return;
    		}
    		
    		if (m_ui_ctrl != null)
			{
    			LogDebug.i(TAG, "record h.264 == size    " + r_size + " flag " + frameFlag + " i_nSysTime " + l_stamp);
    			m_ui_ctrl.cap_h264(data, r_size, l_stamp, l_pts, frameFlag);
			}
		}
    }
    
    /**
     * Checks only that the control exists, not m_bIsRecording, and does not take m_obj.
     */
    public int cap_eof()
    {
    	if (m_ui_ctrl != null)
        {
    		/*notify player thread cap is end*/
    		m_ui_ctrl.cap_eof();
        }
    	
    	return 0;
    }
    
    /**
     * Returns 0 when there is no control.
     */
    public long get_gift_sync_time()
    {
    	long l_ret=0;
        if (m_ui_ctrl != null)
        {
        	l_ret=m_ui_ctrl.get_gift_sync_time();
        }
    	return l_ret;
    }
    
    private void pri_reset_val()
    {
    	synchronized (m_obj) 
    	{
    		m_FirstAACFlag=false;
    		m_bIsRecording=false;
		}
    }

    /*play control*/
    private ControlInterf m_Ctrlisten = new ControlInterf() {

        @Override
        public boolean onCtrlInfo(int what, int extra) {
            return true;
        }

        @Override
        public boolean onCtrlError(int framework_err, int impl_err) {
            if (m_listen != null)
            {
            	m_listen.onRecordErr(framework_err, impl_err);
            }

            return true;
        }

        @Override
        public void onCtrlEditInfo(int what, int arg1, long pts, long time_us) {
        }

        @Override
        public void onCtrlBufferingUpdate(int percent) {
        }

        @Override
        public void onCtrlCompletion() {
        	if (m_listen != null)
			{
				m_listen.onRecordComplete();
			}
        }

        @Override
        public void onCtrlVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onCtrlPrepared() {
        }

        @Override
        public boolean onCtrlIsCanStart() {
            return true;
        }

        @Override
        public void onCtrlSubtileInfo(int what, int arg1, int arg2, int extra) {
        }

        @Override
        public void onCtrlPlayerOpen(SurfaceHolder holder) {
        }

        @Override
        public void onCtrlSeekComplete() {
        }
    };
    
    /*state control*/
    public int reset()
    {
    	pri_reset_val();
        if (m_ui_ctrl != null) {
            m_ui_ctrl.reset();
        }

        return 0;
    }

    public int release()
    {
    	// Flags are cleared under m_obj first, so frame calls that arrive afterwards return early
    	// instead of reaching the control being released. Because m_extra is dropped, set_extra
    	// must run again before the next recording sends frames.
    	pri_reset_val();
        if (m_ui_ctrl != null)
        {
            m_ui_ctrl.release();
            m_ui_ctrl = null;
        }

        m_extra=null;
        m_Ctrlisten = null;
        return 0;
    }
    
}
