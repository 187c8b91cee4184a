/*
 * Runs an audio analysis session on a UIControl and reports frequency impulses and errors back to
 * the caller. init stores the caller's listener and builds the control and the URL attributes.
 * beginSync then creates, prepares and starts the session. After that, the PCM methods open, feed
 * and close an analysis stream. Notifications from the control come back through m_Ctrlisten.
 * m_bIsValid is guarded by m_obj: it is set only after a successful start and is cleared by reset
 * and release, and while it is false the threshold and PCM calls do nothing and return 0.
 */
package com.utils.base;

import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.nativecore.utils.LogDebug;
import com.seldavel.UIControl;

import java.nio.ByteBuffer;

public class BaseAudAnalyse {
    private static final int S_IGNORE_FLAG = -1;
	private static final String TAG="BaseAudAnalyse";
	
	private UIControl m_ui_ctrl = null;
	private aud_analyse_listen m_listen = null;
	private Object m_obj=new Object();

	/**
	 * Every read and write happens inside synchronized (m_obj), so each PCM call sees one value
	 * for its whole run.
	 */
	private boolean m_bIsValid=false;
	
	public interface aud_analyse_listen
	{
		int onFqImpulse(int i32_vol);

		int onErr(int i32_err, int i32_param);
	}
	
	/**
	 * Returns -1 and creates no control when listen is null; otherwise returns 0. beginSync
	 * returns -1 until this has run.
	 */
	public int init(aud_analyse_listen listen)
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

		// m_Ctrlisten is already built by its field initializer when the object is constructed, so
		// a working listener is handed over here.
		m_ui_ctrl.set_listen(m_Ctrlisten);

        m_url_attr = new UrlAttr();
        if (m_url_attr == null)
        {
        	return -1;
        }
        
        return 0;
	}
	
	private void set_param(int media_style)
	{
		UrlAttr.Url_Attr_Info attr_info = m_url_attr.query_info();
		attr_info.m_nMediaStyle = media_style;
		attr_info.m_pUrl = "audioanalyse";
		m_url_attr.Invalid();
	}
    
    /**
     * Blocks in capture_sync_wait after prepareAsync. The result is the create_ex error, the wait
     * result, or -1 without init. A negative wait result skips start and leaves m_bIsValid false,
     * so the later PCM calls stay no-ops.
     */
    public int beginSync()
    {
    	int i_err;
        if (m_ui_ctrl == null)
        {
            return -1;
        }
        
        /*create thread*/
        i_err = m_ui_ctrl.create_ex(null, 9, 0);
        if (0 != i_err)
        {
            LogDebug.e(TAG, "captrans create i_err: " + i_err);
        }
        else
        {
            // Style 9 matches the type given to create_ex above. set_param must run before
            // setDataSource because the URL and attributes passed there are read from m_url_attr.
            set_param(9);
            m_ui_ctrl.setDataSource(m_url_attr.getUrl(), m_url_attr.getAttr(), m_url_attr.getStartTime());
            m_ui_ctrl.prepareAsync();
            i_err = m_ui_ctrl.capture_sync_wait();
            if (i_err >= 0)
            {
                m_ui_ctrl.start();
                synchronized (m_obj) 
                {
                	m_bIsValid=true;
				}
                
            }
        }
        
        return i_err;
    }
    
    /* sets the impulse detection threshold; ignored until beginSync succeeded */
    public int setFqThres(int Fq_alpha)
    {
    	int i_err=0;
    	synchronized (m_obj) 
    	{
        	if (!m_bIsValid)
        	{
        		return i_err;
        	}
        	i_err=m_ui_ctrl.setalpha(Fq_alpha);
		}
    	
    	return i_err;
    }
    
   
    public int openPcmAnalyse(int samplerate, int channes, int l_ms)
    {
    	int i_err=0;
    	synchronized (m_obj) 
    	{
        	if (!m_bIsValid)
        	{
        		return i_err;
        	}
        	i_err=m_ui_ctrl.beginThirdAud(-1, samplerate, channes, l_ms);
		}
    	
    	return i_err;
    }
    
    public int procPcmAnalyse(ByteBuffer data, int r_size, long l_pts, int flag)
    {
    	int i_err=0;
    	synchronized (m_obj) 
    	{
        	if (!m_bIsValid)
        	{
        		return i_err;
        	}
        	// The flag is checked and the frame is forwarded under one lock, so a reset on another
        	// thread cannot clear m_bIsValid between the check and the call.
        	i_err=m_ui_ctrl.setThirdPcm(data, r_size, l_pts, flag);
		}
    	
    	return i_err;
    }
    
    public int closePcmAnalyse()
    {
    	int i_err=0;
    	synchronized (m_obj) 
    	{
        	if (!m_bIsValid)
        	{
        		return i_err;
        	}
        	i_err=m_ui_ctrl.endThirdAud();
		}
    	
    	return i_err;
    }

    /*play control*/
    private UrlAttr m_url_attr= null;
    
    private ControlInterf m_Ctrlisten = new ControlInterf() {

        @Override
        public boolean onCtrlInfo(int what, int extra) {
        	/* 577: audio frequency impulse notification */
        	if (what == 577)
        	{
    			if (m_listen != null)
    			{
    				LogDebug.i(TAG, "NTFY_AUD_FQ_IMPULSE fqval: " + extra);
    				// The listener's return value is ignored, and true is returned for every code,
    				// including codes other than 577.
    				m_listen.onFqImpulse(extra);
    			}
        	}
        	
            return true;
        }

        @Override
        public boolean onCtrlError(int framework_err, int impl_err) {
            // Errors from the control are forwarded with both codes unchanged, whether or not a
            // session was started.
            if (m_listen != null) {
            	m_listen.onErr(framework_err, impl_err);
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
    private void pri_reset()
    {
    	synchronized (m_obj) 
    	{
    		m_bIsValid=false;
		}
    }
    	
    public int reset()
    {
    	// The flag is cleared before the control is reset, so PCM calls that take the lock
    	// afterwards return early instead of reaching a control that is being reset.
    	pri_reset();
        if (m_ui_ctrl != null) {
            m_ui_ctrl.reset();
        }

        return 0;
    }

    /**
     * m_ui_ctrl becomes null here, so beginSync returns -1 until init builds a new control.
     */
    public int release()
    {
        pri_reset();
        if (m_ui_ctrl != null)
        {
            m_ui_ctrl.release();
            m_ui_ctrl = null;
        }

        m_Ctrlisten = null;
        return 0;
    }
    
}
