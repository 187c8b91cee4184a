package com.utils.base;

import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.nativecore.utils.LogDebug;
import com.seldavel.UIControl;

/**
 * Thumbnail extraction: begin prepares the source, onCtrlPrepared starts it, and each image is
 * reported with its time since the first.
 */
public class BaseEditThumb {
	private static final String TAG = "BaseEditThumb";
	
	private UIControl m_ui_ctrl = null;
	private edit_thumb_cb m_listen = null;
	private long m_first_pts = -1;
	private long m_cur_pos = 0;
	
	public interface edit_thumb_cb {
		/**Callback interface which is used in notify error reason occurs*/
		void onErr(int i32_err, int i32_param);
		/**Callback interface which is used in notify frame extract is complete*/
		void onComplete();
		/**Callback interface which is used in notify the video 
		 * information is ready when thumbnail is ready to play*/
		void onPrepared(int width, int height);
		/**Callback interface which is used in notify image ready. i32_useconds is the position relative to the first frame*/
		void onImageReady(int i32_id, long i32_useconds);
	}

	/**
	 * The controller is built here, so begin needs only set_listen beforehand.
	 */
	public BaseEditThumb() {
		m_ui_ctrl = new UIControl();
		m_ui_ctrl.set_listen(m_inner_ctrlisten);
	}
	
	/**
	 * set listen for base edit
	 * @param listen user define listen mode.
	 */
	public void set_listen(edit_thumb_cb listen) {
		m_listen = listen;
	}
	
    /**
     * begin to play the mediaurl thumbnail number
     * @param number thumbnail number.
     * @param url video url attributes.
     * @return 0 if sucssful, otherwise error.
     */
	public int begin(int number, UrlAttr url) {
		int i32_err;
		// The listener is required because the callbacks call it without checking for null.
		if (null == m_listen) {
			i32_err = -1;
			LogDebug.e(TAG, "listen null");
		} else {
			/*create thread*/
	        i32_err = m_ui_ctrl.create_ex(null, 4, number);
	        if (0 != i32_err) {
	            LogDebug.e(TAG, "create i_err: " + i32_err);
	        } else {
	        	m_ui_ctrl.setDataSource(url.getUrl(), url.getAttr(), url.getStartTime());
	        	// Playback starts in onCtrlPrepared, so begin returns before any image arrives.
	        	m_ui_ctrl.prepareAsync();
			}
		}

		return i32_err;
	}
	
	/**
	 * Position in the edit-info pts units, cast to int; 0 before the first image.
	 */
	public int getCurrentPosition() {
		return (int)m_cur_pos;
	}
	
	public int getDuration() {
		return m_ui_ctrl.getDuration();
	}
	
	public int reset() {
        if (m_ui_ctrl != null) {
            m_ui_ctrl.reset();
        }
        m_first_pts = -1;

        return 0;
    }

    public int release() {

        if (m_ui_ctrl != null) {
            m_ui_ctrl.release();
            m_ui_ctrl = null;
        }
        m_inner_ctrlisten = null;
        
        return 0;
    }
    
    private ControlInterf m_inner_ctrlisten = new ControlInterf() {

        @Override
        public boolean onCtrlInfo(int what, int extra) {
            return true;
        }

        @Override
        public boolean onCtrlError(int framework_err, int impl_err) {
        	m_listen.onErr(framework_err, impl_err);
            return true;
        }

        @Override
        public void onCtrlEditInfo(int what, int t_id, long pts, long time_ms) {
        	// The first pts is the zero point, e.g. pts 5000 then 5400 report 0 and 400. Reset
        	// clears it.
        	if (m_first_pts == -1) {
        		m_first_pts = pts;
        	}
        	
        	m_cur_pos = pts - m_first_pts;
        	m_listen.onImageReady(t_id, m_cur_pos);
        }

        @Override
        public void onCtrlBufferingUpdate(int percent) {
        }

        @Override
        public void onCtrlCompletion() {
            if (m_listen != null) {
                LogDebug.i(TAG, "20170609 complete");
                m_listen.onComplete();
            }
        }

        @Override
        public void onCtrlVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onCtrlPrepared() {
        	// The prepared event carries no size, so it is read from the controller.
        	int w = m_ui_ctrl.getVideoWidth();
        	int h = m_ui_ctrl.getVideoHeight();
        	
        	m_listen.onPrepared(w, h);
        	LogDebug.i(TAG, "20170609 prepared width " + w + " height " + h);
        	
        	// Started only after the listener has seen the size.
        	m_ui_ctrl.start();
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
}
