/*
 * Coordinates two UIControl media controllers, a play controller (media type 0) and an edit
 * controller, and decides which one owns the display surface. m_nCurStyle 0 makes the play
 * controller current and 1 makes the edit controller current. The calls run in this order: init
 * creates both controllers with MediaListen callbacks, prepare gives them sources and starts
 * asynchronous preparation, and the inner listener reports to the TransFormInterf once both are
 * prepared. When the play and edit codec values match, a switch pauses one controller and starts
 * the other on the stored holder directly. Otherwise it asks the UI listener for a surface through
 * onCtrlProcSurface and waits for setDisplay.
 */
package com.seldavel;

import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.MediaUIlisten;
import com.interf.TransFormInterf;
import com.nativecore.utils.LogDebug;

import java.lang.ref.WeakReference;

public class TransFormCtrl {
	private static final String TAG = "transformctrl";

	// play ctrl
	private UIControl m_play_ctrl = null;
	// edit ctrl
	private UIControl m_edit_ctrl = null;

	// record play ctrl listen
	private ControlInterf m_play_listen = null;
	// record edit ctrl listen
	private ControlInterf m_edit_listen = null;

	// sys holder
	private SurfaceHolder m_holder = null;
	// record listen
	private TransFormInterf m_ui_listen = null;
	// record edit seek time
	private int m_nEditSeekTime = 0;
	// record play start time
	private int m_nPlayStartTime = 0;
	// record play end time
	private int m_nPlayEndTime = 0;
	// record style
	private int m_nCurStyle = 0;
	// record width
	private int m_nWidth = 0;
	// record height
	private int m_nHeight = 0;
	// record thumb num
	private int m_nThumbNum = 0;
	// record prepare num
	private int m_nPrepareCnt = 0;
	// record play codec
	private int m_play_codec = 0;
	// record edit codec
	private int m_edit_codec = 0;
	// record state
	private int m_state = 0;

	public TransFormCtrl() {

	}

	private void set_play_start(int nPlayStartTime) {
		m_nPlayStartTime = nPlayStartTime;
	}

	private int get_play_start() {
		return m_nPlayStartTime;
	}

	private void set_play_end(int nPlayEndTime) {
		m_nPlayEndTime = nPlayEndTime;
	}

	private int get_play_end() {
		return m_nPlayEndTime;
	}

	private void set_edit_seek(int nEditSeekTime) {
		m_nEditSeekTime = nEditSeekTime;
	}

	private int get_edit_seek() {
		return m_nEditSeekTime;
	}

	/**
	 * Equal codecs let both controllers share one surface, so switches can swap them in place
	 * without asking the UI.
	 */
	private boolean is_codec_match() {
		return m_play_codec == m_edit_codec;
	}

	public int get_state() {
		return m_state;
	}

	private void set_state(int val) {
		m_state = val;
	}

	/**
	 * Clears the size, the prepare count and the state, but keeps the current style and the
	 * codecs.
	 */
	private void reset_val() {
		m_nWidth = 0;
		m_nHeight = 0;
		m_nPrepareCnt = 0;

		set_state(0);
	}

	private UIControl get_cur_ctrl() {
		return (get_cur_style() == 0 ? m_play_ctrl : m_edit_ctrl);
	}

	private void add_prepare_cnt() {
		m_nPrepareCnt++;
	}

	/**
	 * True only when the count is exactly 2, so the both-prepared callback fires on the second
	 * preparation and not on any later one.
	 */
	private boolean is_callback_prepare() {
		return (m_nPrepareCnt == 2);
	}

	private	 int get_cur_style() {
		return m_nCurStyle;
	}

	private void set_cur_style(int style) {
		m_nCurStyle = style;
	}

	/**
	 * Called with a media type: 0 gives the play codec, and any other value, such as edit types 1
	 * or 2, gives the edit codec.
	 */
	private int get_codec_style(int style) {
		return (style == 0 ? m_play_codec : m_edit_codec);
	}

	private UIControl match_get_atcive_ctrl() {
		UIControl ctrl = (get_cur_style() == 0 ? m_play_ctrl : m_edit_ctrl);
		
		if ( get_cur_style() == 0 ) {
			LogDebug.i( TAG , "20160519 math active ctrl is play");
		}else {
			LogDebug.i( TAG , "20160519 math active ctrl is edit");
		}
		return ctrl;
	}

	private UIControl match_get_passive_ctrl() {
		return (match_get_atcive_ctrl() == m_play_ctrl ? m_edit_ctrl : m_play_ctrl);
	}

	/**
	 * The active controller is chosen by comparing style with the play codec. With a play codec of
	 * 1 and an edit codec of 2, style 2 makes the edit controller active.
	 */
	private UIControl unmatch_get_atcive_ctrl(int style) {
		 UIControl ctrl = (style == m_play_codec ? m_play_ctrl : m_edit_ctrl);
		 
		 if ( style == m_play_codec ) {
			 LogDebug.i( TAG , "20160519 unmath active ctrl is play");
		 }else {
			 LogDebug.i( TAG , "20160519 unmath active ctrl is edit");
		 }
		 
		 return ctrl;
	}

	private UIControl unmatch_get_passive_ctrl(int style) {
		return (unmatch_get_atcive_ctrl(style) == m_play_ctrl ? m_edit_ctrl: m_play_ctrl);		
	}

	/**
	 * A null holder only pauses and detaches the active controller. A real holder first pauses the
	 * passive controller and then starts the active one, so a single controller renders to it. The
	 * holder is stored first because start_proc reads m_holder.
	 */
	public void setDisplay(int style, SurfaceHolder holder,int nRotate,int viewpost_x, int viewpost_y) {
		m_holder = holder;
		if (is_codec_match() == true) {
			if (holder == null) {
				pause_proc(match_get_atcive_ctrl());
			} else {
				UIControl act_ctrl = match_get_atcive_ctrl();
				UIControl pas_ctrl = match_get_passive_ctrl();
				pause_proc(pas_ctrl);
				start_proc(act_ctrl);
			}
		} else {
			if (holder == null) {
				pause_proc(unmatch_get_atcive_ctrl(style));
			} else {
				UIControl act_ctrl = unmatch_get_atcive_ctrl(style);
				UIControl pas_ctrl = unmatch_get_passive_ctrl(style);

				pause_proc(pas_ctrl);
				start_proc(act_ctrl);
			}
		}
	}
	
	/**
	 * Returns 0 once the edit controller and its listener exist and are linked, otherwise -1.
	 */
	private int create_edit_media(int nMediaType)
	{
		int nRetVal = -1;
		
		m_edit_ctrl = new UIControl();
		if ( m_edit_ctrl != null ) {
			m_edit_listen = new MediaListen(this,m_edit_ctrl,nMediaType);
			if ( m_edit_listen != null ) {
				m_edit_ctrl.set_listen(m_edit_listen);
				nRetVal = 0;
			}
		}

		return nRetVal;	
	}

	private int create_play_media(int nMediaType) {
		int nRetVal = -1;
		
		m_play_ctrl = new UIControl();
		if ( m_play_ctrl != null ) {
			m_play_listen = new MediaListen( this, m_play_ctrl,nMediaType);
			if ( m_play_listen != null ) {
				m_play_ctrl.set_listen(m_play_listen);
				nRetVal = 0;
			}
		}

		return nRetVal;
	}

	/**
	 * Passed to create_ex for both controllers; every callback here is empty.
	 */
	MediaUIlisten m_MediaListener = new MediaUIlisten() {

		@Override
		public void MediaCreateEndProc(int nMediaType) {
		}

		@Override
		public void MediaDoneEndProc(int nMediaType) {
		}

		@Override
		public void MediaPauseBeginProc(int nMediaType) {
		}

		@Override
		public void MediaPauseEndProc(int nMediaType) {
		}

		@Override
		public void MediaProcBeginProc(int nMediaType) {
		}

		@Override
		public void MediaProcEndProc(int nMediaType) {
		}

	};

	/**
	 * For example, the URL a.mp4 with codec 1 becomes {"PLAYURL":"a.mp4"}.
	 */
	private String getUrl(int style, TransFormParam trsParam) {
		String strUrl = "";

		// codec 2 takes the raw url, others wrap it in json
		if (style == 2) {
			strUrl = trsParam.get_url();

		}else {
			strUrl = "{\"PLAYURL\":\"";
			strUrl += trsParam.get_url();
			strUrl += "\"}";
		}
		return strUrl;
	}

	/**
	 * Builds a JSON object whose values are all quoted strings, so media type 2 appears as
	 * "MEDIASTYLE":"2".
	 */
	private String getAttr(int nMediaType, TransFormParam trsParam) {
		String strAttr = "{\"MEDIASTYLE\":\"";
		strAttr += nMediaType;
		strAttr += "\",\"TRSSRCURL\":\"";
		strAttr += trsParam.get_trs_url();
		strAttr += "\",\"TRSPICPATH\":\"";
		strAttr += trsParam.get_picpath();
		strAttr += "\",\"STARTTIME\":\"";
		strAttr += trsParam.get_start_time();
		strAttr += "\",\"ENDTIME\":\"";
		strAttr += trsParam.get_end_time();
		strAttr += "\",\"IMGGAP\":\"";
		strAttr += trsParam.get_thumb_gap();
		strAttr += "\",\"CACHELEVEL\":\"";
		strAttr += trsParam.get_cache_level();
		strAttr += "\",\"TRSWIDTH\":\"";
		strAttr += trsParam.get_trs_width();
		strAttr += "\",\"TRSHEIGHT\":\"";
		strAttr += trsParam.get_trs_height();
		strAttr += "\"}";

		return strAttr;
	}

	/**
	 * The controller is created, then given its source, then asked to prepare, so preparation
	 * starts with the source already set. The method always returns 0.
	 */
	private int set_data_source(UIControl ctrl, int codec, TransFormParam param, int nMediaType) {
		int nRetVal = 0;

		ctrl.create_ex(m_MediaListener, nMediaType, codec);
		ctrl.setDataSource(getUrl(codec, param), getAttr(nMediaType, param), 0);
		ctrl.prepareAsync();

		return nRetVal;
	}

	/**
	 * Needs init first, because it uses both controllers as they are. The play controller is
	 * prepared as media type 0 and the edit controller with the parameter's edit media type; the
	 * state becomes 1.
	 */
	public int prepare(TransFormParam param) {
		m_nCurStyle = param.get_prefer();
		m_play_codec = param.get_play_codec();
		m_edit_codec = param.get_edit_codec();

		set_data_source(m_play_ctrl, m_play_codec, param, 0);
		set_data_source(m_edit_ctrl, m_edit_codec, param, param.get_edit_mediatype());
		set_state(1);

		return 0;
	}

	/**
	 * The edit controller is created first; if that fails, the play controller is not created and
	 * the failure code is returned.
	 */
	public int init(int nEditMediaType) {
		int nRetVal = -1;

		int nRet = create_edit_media(nEditMediaType);
		if(nRet >= 0){
			nRetVal = create_play_media(0);
		}else{
			nRetVal = nRet;
		}

		return nRetVal;
	}

	/**
	 * A null listener returns -1 and leaves any earlier listener in place.
	 */
	public int set_listen(TransFormInterf listen) {
		int nRetVal = -1;

		if (listen == null) {
			return nRetVal;
		}

		m_ui_listen = listen;
		return 0;
	}

	/**
	 * Starts whichever controller the current style selects. play and pause below only act while
	 * the style is 0, so in edit mode they do nothing.
	 */
	public int start() {
		UIControl ctrl = get_cur_ctrl();
		if (ctrl != null) {
			ctrl.start();
		}
		return 0;
	}

	public int play() {
		if (get_cur_style() == 0) {
			if (m_play_ctrl != null) {
				m_play_ctrl.start();
			}
		}

		return 0;
	}

	public int pause() {
		if (get_cur_style() == 0) {
			if (m_play_ctrl != null) {
				m_play_ctrl.pause();
			}
		}

		return 0;
	}

	/**
	 * Returns 0 when the current controller does not exist.
	 */
	public int getCurrentPosition() {
		int nRetVal = 0;
		UIControl ctrl = get_cur_ctrl();
		if (ctrl == null) {
			return nRetVal;
		}
		return ctrl.getCurrentPosition();
	}

	public int getDuration() {
		int nRetVal = 0;
		UIControl ctrl = get_cur_ctrl();
		if (ctrl == null) {
			return nRetVal;
		}
		return ctrl.getDuration();
	}

	/**
	 * Resets both controllers but keeps them, unlike release, which releases and nulls them
	 * without clearing the stored values.
	 */
	public int reset() {
		reset_val();
		if (m_play_ctrl != null) {
			m_play_ctrl.reset();
		}
		if (m_edit_ctrl != null) {
			m_edit_ctrl.reset();
		}
		return 0;
	}

	public int release() {
		if (m_play_ctrl != null) {
			m_play_ctrl.release();
			m_play_ctrl = null;
		}
		if (m_edit_ctrl != null) {
			m_edit_ctrl.release();
			m_edit_ctrl = null;
		}

		return 0;
	}

	private int get_codec_style(UIControl ctrl) {
		return (ctrl == m_play_ctrl ? m_play_codec : m_edit_codec);
	}

	/**
	 * The controller is started first, then gets io_proc(1), then gets the stored holder and size.
	 * Finally it seeks: the play controller to the stored start and end range, the edit controller
	 * to the stored seek time.
	 */
	private void start_proc(UIControl ctrl) {

		ctrl.start();
		ctrl.io_proc(1);

		ctrl.setDisplay(get_codec_style(ctrl), m_holder,
				0, get_width(),get_height());

		if (ctrl == m_play_ctrl) {
			ctrl.seekToEx(get_play_start(), get_play_end());
		} else {
			ctrl.seekTo(get_edit_seek());
		}

	}

	/**
	 * Mirrors start_proc: pause, io_proc(0), then detach with a null holder and zero size.
	 */
	private void pause_proc(UIControl ctrl) {
		ctrl.pause();
		ctrl.io_proc(0);
		ctrl.setDisplay(get_codec_style(ctrl), null,0, 0, 0);
	}

	/**
	 * The play range is stored before the switch so that start_proc, or a later setDisplay, seeks
	 * the play controller to it. With unequal codecs only the surface request is made here, and
	 * the style still becomes 0.
	 */
	private int trans_edit2play(int nStartTime, int nEndTime) {
		LogDebug.i(TAG, "20160519 trans edit--->play bengin");
		set_play_start(nStartTime);
		set_play_end(nEndTime);

		if (is_codec_match() == true) {
			pause_proc(m_edit_ctrl);
			start_proc(m_play_ctrl);
		} else {
			m_ui_listen.onCtrlProcSurface(m_play_codec);
		}

		set_cur_style(0);

		LogDebug.i(TAG, "20160519 trans edit--->play end");
		return 0;
	}

	/**
	 * The seek time is stored first for the same reason; the style becomes 1 whether or not the
	 * codecs match.
	 */
	private int trans_play2edit(int seekTime, int nEndTime) { 
		LogDebug.i(TAG, "20160519 trans play--->edit begin======");
		set_edit_seek(seekTime);

		if (is_codec_match() == true) {
			pause_proc(m_play_ctrl);
			start_proc(m_edit_ctrl);
		} else {
			m_ui_listen.onCtrlProcSurface(m_edit_codec);
		}

		set_cur_style(1);

		LogDebug.i(TAG, "20160519 trans play--->edit end==========");
		return 0;
	}

	/**
	 * Only acts in edit mode; in play mode it returns 0 with nothing changed.
	 */
	public int editor_play(int nStartTime, int nEndTime) {
		if (1 == get_cur_style()) {
			return trans_edit2play(nStartTime, nEndTime);
		}
		return 0;
	}

	/**
	 * In edit mode it seeks the edit controller directly without updating the stored seek time, so
	 * a later start_proc on the edit controller seeks to the time of the last switch. In play mode
	 * it switches to edit at seekTime.
	 */
	public int editor_seek(int seekTime, int nEndTime) {
		if (1 == get_cur_style()) {
			(m_edit_ctrl).seekTo(seekTime);
		}else {
			return trans_play2edit(seekTime, nEndTime);
		}
		return 0;
	}
	
	/**
	 * One listener per controller, holding weak references to the parent and its own controller
	 * and remembering that controller's media type. It reads the enclosing instance's UI listener
	 * directly.
	 */
	private class MediaListen implements ControlInterf {
	
		private int m_nMediaType = 0;
		WeakReference<TransFormCtrl> m_parent_ref = null;
		WeakReference<UIControl> m_child_ref = null;
		public MediaListen(TransFormCtrl parent,UIControl child,int nMediaType)
		{
			m_parent_ref = new WeakReference<>(parent);
			m_child_ref = new WeakReference<>(child);
			m_nMediaType = nMediaType;
		}
		
		@Override
		public void onCtrlPlayerOpen(SurfaceHolder holder) {
		}

		/**
		 * Style and video size are read before the UI listener check. With no UI listener the
		 * method returns before counting, so the both-prepared callback cannot fire.
		 */
		@Override
		public void onCtrlPrepared() {
			// flow: apk-->onPrepared
			TransFormCtrl parent = m_parent_ref.get();
			UIControl child = m_child_ref.get();
			
			int nCurStyle = parent.get_cur_style();
			int nPlayWidth = child.getVideoWidth();
			int nPlayHeight = child.getVideoHeight();
			
			if (m_ui_listen == null)
				return;
	
	
			if (m_nMediaType == 2) { 
				parent.set_thumb_num(child.ThumbNum());
			} 
	
			// tell screen view the width and height of one src
			if (parent.get_width() != nPlayWidth
					|| parent.get_height() != nPlayHeight) {
				parent.set_width(nPlayWidth);
				parent.set_height(nPlayHeight);
			}
			parent.add_prepare_cnt();
	
			// tell ui the controler once both ctrls are prepared
			if (parent.is_callback_prepare()) {
				set_state(2);
				m_ui_listen.onCtrlPrepared(parent.get_codec_style(m_nMediaType));
			}
	
			// hand the surface to the ctrl matching the current style
			int nCodecStyle = parent.get_codec_style(m_nMediaType);
			// With style 0 only the play controller (type 0) asks for a surface; with style 1 only
			// the edit controller (type 1 or 2) does, so each preparation triggers at most one
			// request.
			if (nCurStyle == 0 && m_nMediaType == 0) {
				m_ui_listen
						.onCtrlProcSurface(nCodecStyle);
			} else if (nCurStyle == 1
					&& (m_nMediaType == 2 || m_nMediaType == 1)) {
				m_ui_listen
						.onCtrlProcSurface(nCodecStyle);
			}
	
			LogDebug.i(TAG, "20160523 layout codecStyle " + nCodecStyle
					+ " width " + nPlayWidth + " height " + nPlayHeight);
	
			// Layout is reported on every preparation, even when no surface was requested.
			m_ui_listen.onCtrlLayOut(nCodecStyle, nPlayWidth,nPlayHeight);
		}
	
		/**
		 * Only the play controller loops: it seeks back to the stored range and starts again.
		 * Completion of the edit controller is ignored.
		 */
		@Override
		public void onCtrlCompletion() {
			
			TransFormCtrl parent = m_parent_ref.get();
			UIControl child = m_child_ref.get();
			
			if (m_nMediaType == 0) {
				child.seekToEx(parent.get_play_start(),parent.get_play_end());
				child.start();
	
				LogDebug.i(TAG, "20160330  onCtrlCompletion");
			}
		}
	
		@Override
		public boolean onCtrlInfo(int what, int extra) {
			return true;
		}
	
		/**
		 * Marks the state as 4 before forwarding the error, and always reports the error as
		 * handled.
		 */
		@Override
		public boolean onCtrlError(int framework_err, int impl_err) {
			set_state(4);
			if (m_ui_listen != null) {
				m_ui_listen.onCtrlError(framework_err, impl_err);
			}
			return true;
		}
	
		/**
		 * The size change is forwarded for any values, but layout is only reported when both
		 * dimensions are positive.
		 */
		@Override
		public void onCtrlVideoSizeChanged(int width, int height) {
	
			TransFormCtrl parent = m_parent_ref.get();
			
			int style = parent.get_codec_style(m_nMediaType);
			// tell width and height changed
			if (parent.get_width() != width
					|| parent.get_height() != height) {
				parent.set_width(width);
				parent.set_height(height);
			}
			if (m_ui_listen != null) {
				m_ui_listen.onCtrlVideoSizeChanged(style,width, height);
			}
			if (m_ui_listen != null && width > 0 && height > 0) {
				m_ui_listen.onCtrlLayOut(style, width, height);
			}
	
			LogDebug.i(TAG, "20160330 video size changed width " + width
					+ " height " + height);
		}
	
		@Override
		public void onCtrlSeekComplete() {
		}
	
		@Override
		public void onCtrlBufferingUpdate(int per) {
		}
	
		/**
		 * Passes the start decision to the UI listener, keyed by this controller's codec.
		 */
		@Override
		public boolean onCtrlIsCanStart() {
			
			TransFormCtrl parent = m_parent_ref.get();
			return m_ui_listen
					.onCtrlIsCanStart(parent.get_codec_style(m_nMediaType));
		}
	
		@Override
		public void onCtrlEditInfo(int style, int size, long left_pos,
				long right_pos) {
			if (m_ui_listen != null) {
				m_ui_listen.onCtrlEditInfo(style,size, left_pos, right_pos);
			}
		}
	
		@Override
		public void onCtrlSubtileInfo(int style, int size, int left_len,
				int right_len) {
		}
		
	}

	private void set_width(int width) {
		m_nWidth = width;
	}

	private void set_height(int height) {
		m_nHeight = height;
	}

	public int get_width() {
		return m_nWidth;
	}

	public int get_height() {
		return m_nHeight;
	}

	private void set_thumb_num(int thumb_num) {
		m_nThumbNum = thumb_num;
	}

	/**
	 * Set from the edit controller when it prepares with media type 2; 0 until then.
	 */
	public int ThumbNum() {
		return m_nThumbNum;
	}
}
