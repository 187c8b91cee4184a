/*
 * Drives an audio effect session on a UIControl with a speed setting, and optionally captures its
 * audio. init stores the caller's listener and builds the control and the URL attributes. begin
 * creates, prepares and starts the session with a tempo and denominator. The capture methods
 * forward to the control, and captured AAC frames, extra data and capture errors come back through
 * m_cap_interf to the listener. Errors from the control itself are only logged. Methods that need
 * the control return -1, or do nothing, while m_ui_ctrl is null, which is the case before init and
 * after release.
 */
package com.utils.base;

import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.audio_cap_interf;
import com.interf.pcm_cap_interf;
import com.nativecore.utils.LogDebug;
import com.seldavel.UIControl;

import java.nio.ByteBuffer;

public class BaseAudioEffect {

	private static final String TAG="BaseAudioEffect";
	
	private UIControl m_ui_ctrl = null;
	private UrlAttr m_url_attr= null;
	
	private aud_effect_listen m_listen = null;
	
	public interface aud_effect_listen
	{
		int onExtraReady(ByteBuffer data, int r_size);
		int onCapAAC(ByteBuffer data, int r_size, long l_ms, int flag);
		int onErr(int i32_err, int i32_param);
	}
	
	/**
	 * Returns -1 without creating a control when listen is null, and 0 once the control and
	 * attributes exist.
	 */
	public int init(aud_effect_listen listen)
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
	 * Writes the tempo and denominator into the speed fields of the shared attribute info, then
	 * calls Invalid() after all fields are set. This happens before begin reads the URL and
	 * attributes from m_url_attr.
	 */
	private void set_param(int media_style, int tempo, int denominator)
	{
		UrlAttr.Url_Attr_Info attr_info = m_url_attr.query_info();
		attr_info.m_nMediaStyle = media_style;
		attr_info.m_pUrl = "audioeffect";
		attr_info.m_nSpeedTempo = tempo;
		attr_info.m_nSpeedDenominator = denominator;
		m_url_attr.Invalid();
	}
    
    /**
     * Returns -1 without init, create_ex's error if the thread cannot be made, or else the
     * capture_sync_wait result. start runs only when that result is zero or above; for example, a
     * wait result of -2 is returned and start is never called.
     */
    public int begin(int tempo, int denominator)
    {
    	int i_err;
        if (m_ui_ctrl == null)
        {
            return -1;
        }
        
        /*create thread*/
        i_err = m_ui_ctrl.create_ex(null, 6, 0);
        if (0 != i_err)
        {
            LogDebug.e(TAG, "captrans create i_err: " + i_err);
        }
        else
        {
            set_param(6, tempo, denominator);
            m_ui_ctrl.setDataSource(m_url_attr.getUrl(), m_url_attr.getAttr(), m_url_attr.getStartTime());
            m_ui_ctrl.prepareAsync();
            i_err = m_ui_ctrl.capture_sync_wait();
            if (i_err >= 0)
            {
                m_ui_ctrl.start();
            }
        }
        
        return i_err;
    }
    
    public int set_mute(boolean is_mute)
    {
    	int i_err;
    	if (m_ui_ctrl == null)
    	{
    		i_err = -1;
    	}
    	else
    	{
    		m_ui_ctrl.setMute(is_mute);
    		i_err = 0;
    	}
    	
        return i_err;
    }
    
    public int open_audio_cap(boolean is_slience, int samplerate, int channes, int bitrate, int bitwidth, int id_extra, int extra)
    {
    	int i_ret;
    	if (m_ui_ctrl == null)
    	{
    		i_ret=-1;
    	}
    	else
    	{
    		// Registers m_cap_interf rather than the caller's listener, so the capture output
    		// reaches aud_effect_listen only through the forwarding methods below. It checks only
    		// that the control exists, not that begin has run.
    		i_ret=m_ui_ctrl.open_audio_cap(is_slience, m_cap_interf, samplerate, channes, bitrate, bitwidth, id_extra, extra);
    	}

    	return i_ret;
    }
    
    public int audCapSetTone(float tonefreq)
    {
    	int i_ret;
    	if (m_ui_ctrl == null)
    	{
    		i_ret=-1;
    	}
    	else
    	{
    		i_ret=m_ui_ctrl.audCapSetTone(tonefreq);
    	}
    	
    	return i_ret;
    }
    
    public int set_pcm_listen(pcm_cap_interf listen)
    {
    	int i_ret;
    	if (m_ui_ctrl == null)
    	{
    		i_ret=-1;
    	}
    	else
    	{
    		i_ret=m_ui_ctrl.set_pcm_listen(listen);
    	}
    	
    	return i_ret;
    }
    
    public void close_audio_cap()
    {
    	if (m_ui_ctrl != null)
    	{
    		m_ui_ctrl.close_audio_cap();
    	}
    }
    
    /**
     * Results from the caller's listener are dropped and 0 is always returned. With no listener,
     * captured data is simply discarded.
     */
    private audio_cap_interf m_cap_interf=new audio_cap_interf() {
		
		@Override
		public int onExtraReady(ByteBuffer data, int r_size) {
			if (m_listen != null)
			{
				m_listen.onExtraReady(data, r_size);
			}
			return 0;
		}
		
		@Override
		public int onCapAAC(ByteBuffer data, int r_size, long l_ms, int flag) {
			if (m_listen != null)
			{
				m_listen.onCapAAC(data, r_size, l_ms, flag);
			}
			return 0;
		}
		
		@Override
		public int onErr(int i32_err) {
            if (m_listen != null)
            {
                // The capture error brings a single code, so that code fills both arguments of the
                // two-code listener method.
                m_listen.onErr(i32_err, i32_err);
            }
			return 0;
		}
	};

    private ControlInterf m_Ctrlisten = new ControlInterf() {

        @Override
        public boolean onCtrlInfo(int what, int extra) {
            return true;
        }

        // Unlike capture errors, control errors are logged but never passed on to m_listen.
        @Override
        public boolean onCtrlError(int framework_err, int impl_err) {
            LogDebug.e(TAG, "onCtrlError");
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
        // The control is kept, unlike in release, so begin can run again without calling init
        // first.
        if (m_ui_ctrl != null) {
            m_ui_ctrl.reset();
        }

        return 0;
    }

    public int release()
    {

        // After this, every control-backed method returns -1, or does nothing, until init creates
        // a new control.
        if (m_ui_ctrl != null)
        {
            m_ui_ctrl.release();
            m_ui_ctrl = null;
        }

        m_Ctrlisten = null;
        return 0;
    }
    
}
