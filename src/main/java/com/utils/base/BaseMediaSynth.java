/*
 * Drives one media item through UIControl and passes its callbacks on to the caller's synth
 * listener, PCM listener and time-sync callback. begin creates the controller and opens the source
 * asynchronously. The prepared event records which streams exist and starts playback. Info 19
 * installs the time-sync bridge and enables SynthRunProc. Info 3 opens PCM capture and queues a
 * task on a worker thread that pushes cached video frames to the listener. reset and release undo
 * this, and release also drops the controller and the worker thread.
 */
package com.utils.base;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.pcm_cap_interf;
import com.welsatix.thread.MTThread;
import com.aldania.synth.STAbstractSynth;
import com.aldania.synth.STSingleListen;
import com.aldania.synth.STSynthInfo;
import com.aldania.synth.STTimeSyncCb;
import com.aldania.utils.SUSilencePCM;
import com.aldania.utils.SUSpeedCb;
import com.nativecore.utils.LogDebug;
import com.seldavel.UIControl;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BaseMediaSynth extends STAbstractSynth {
	private static final String TAG = "BaseMediaSynth";
	/**
	 * Created in the constructor and set to null only by release.
	 */
	private UIControl m_ui_ctrl = null;
	/**
	 * Set by begin and passed again by setSurface, so a surface set before begin uses 0.
	 */
	private int m_nCodecStyle = 0;	    // 媒体类型
	private Surface m_surface = null;
	private BaseGainPCM m_gain_pcm = null;
	private STTimeSyncCb m_timesync_cb = null;
	private pcm_cap_interf m_ui_pcm_listen = null;  // 外面传进来的pcm
	private STSingleListen m_ui_synth_listen = null;
	private SUSilencePCM m_silenc_pcm = null;
	private boolean m_bVidStream = true;			// 视频流存在
	private boolean m_bAudStream = true;			// 音频流存在
    private boolean m_bAudMix = false;	            //混声还是麦克风
	/**
	 * When true, IsRend lets every frame render without asking the caller's time-sync callback.
	 */
	private boolean m_bMainRef = false;
	/**
	 * Guards m_is_run_vaild, which becomes true on info 19 and false on reset or release, so
	 * SynthRunProc and the callback thread see a consistent flag.
	 */
	private Object m_sync = new Object();
	private boolean m_is_run_vaild = false;
	private MTThread m_GetRendDataThread;
	private RendDataTask m_RendDataTask;

	/**
	 * Allocated on the first info 3 while null and sized from the cache dimensions at that moment:
	 * 180x320 gives 180*320*3/2 = 86400 bytes. Later setCacheVRendInfo calls do not resize it.
	 */
	public ByteBuffer mRendBuffer = null;
	public boolean mIsCacheVRend = false;		//是否缓存要渲染数据
	public int mCacheVRendWidth = 180;
	public int mCacheVRendHeight = 320;
	public int mCacheVRendPixFmt = ImageFormat.NV21;

	public void set_audmix(boolean bMix){m_bAudMix = bMix;}

	public void set_mainref(boolean bMainRef) {m_bMainRef = bMainRef;}
	public boolean is_main_ref(){return m_bMainRef;}

	private boolean is_aud_mix(){return m_bAudMix;}
	public void set_synth_listen(STSingleListen listen) { this.m_ui_synth_listen = listen;}
	public void set_pcm_listen(pcm_cap_interf listen) {this.m_ui_pcm_listen = listen;}
	public void set_timesync_listen(STTimeSyncCb cb) { this.m_timesync_cb = cb; }
	public void SetRendSyncValid() {m_ui_ctrl.SetRendSyncValid(); }

	public void changeToMain() {
		m_ui_ctrl.changeToMain();
	}

	/**
	 * Stores the cache settings locally, where RendDataTask reads them for each frame, and
	 * forwards them to the controller, which fills the buffer.
	 */
	public void setCacheVRendInfo(boolean is_cache, int width, int height, int pix_fmt){
		mIsCacheVRend = is_cache;
		mCacheVRendWidth = width;
		mCacheVRendHeight = height;
		mCacheVRendPixFmt = pix_fmt;
		m_ui_ctrl.setCacheVRendInfo(is_cache, width, height, pix_fmt);
	}

	/**
	 * RendDataTask treats only a positive result as a filled frame; returns 0 once release has
	 * dropped the controller.
	 */
	public int getRendVData(ByteBuffer buffer){
		if (m_ui_ctrl != null){
			return m_ui_ctrl.getRendVData(buffer);
		}
		return 0;
	}

	/**
	 * Gives the silence generator only the speed part of the caller's time-sync callback;
	 * m_timesync_cb must be set, and begin checks that it is.
	 */
	private SUSpeedCb m_inner_speed_interf = new SUSpeedCb() {

		@Override
		public int GetSpeedTempo(long timeMS) {
			return m_timesync_cb.GetSpeedTempo(timeMS);
		}

		@Override
		public int GetSpeedTempoRatio(long refTimeMS) {
			return m_timesync_cb.GetSpeedTempoRatio(refTimeMS);
		}
	};

	/**
	 * Installed in the controller on info 19; it wraps the caller's callback so that render
	 * decisions for the main reference and for video can skip the caller.
	 */
	public STTimeSyncCb m_inner_synth_cb = new STTimeSyncCb() {

		@Override
		public int IsRend(long timeMS, int type) {
			// 这个地方跟环境与主从有关  !!!!
			if (is_main_ref()) {
				//如果是自己，那么直接渲染吧
				return 0;
			} else if (type == 1) { //视频
				// m_bVidStream is read from the controller in onCtrlPrepared; while a video stream
				// exists, video renders at once, and the caller is asked only when there is none.
				if (m_bVidStream) {
					return 0;
				} else {
					return m_timesync_cb.IsRend(timeMS, type);
				}
			} else {
				// For an instance that is not the main reference, audio and any other type are
				// always decided by the caller.
				return m_timesync_cb.IsRend(timeMS, type);
			}
		}

		@Override
		public int VidRenderTime(int type, long timeMS, long param) {
			long lcb = 0;
			// When a silence generator exists, it is polled with the same timestamp before the
			// caller receives the render time.
			if (m_silenc_pcm != null) {
				//先触发一次渲染
				m_silenc_pcm.queryPCM(timeMS);
			}
			lcb = m_timesync_cb.VidRenderTime(type, timeMS, param);
			// The long from the caller is cut down to int.
			return (int) lcb;
		}

		@Override
		public long GetReferenceTime(int reftype) {
			long lcb = 0;
			lcb = m_timesync_cb.GetReferenceTime(reftype);
			return lcb;
		}

		@Override
		public int GetSpeedTempo(long timeMS) {
			return m_timesync_cb.GetSpeedTempo(timeMS);
		}

		@Override
		public int GetSpeedTempoRatio(long refTimeMS) {
			return m_timesync_cb.GetSpeedTempoRatio(refTimeMS);
		}
	};

	/**
	 * Field initializers, including m_inner_ctrlisten declared further down, run before this body,
	 * so set_listen receives a non-null listener.
	 */
	public BaseMediaSynth(int type) {
		this.m_ui_ctrl = new UIControl();
		this.m_ui_ctrl.set_listen(m_inner_ctrlisten);
	}

	/**
	 * m_bRemoveOriSound comes from STSynthInfo in begin; pri_just_sound derives m_bDiscardOriSound
	 * from it, and open_pcm_query passes that to the capture wrapper.
	 */
	private boolean m_bDiscardOriSound = false;
	private boolean m_bRemoveOriSound = false;

	private ControlInterf m_inner_ctrlisten = new ControlInterf() {
		private void pri_err(int what, int extra) {
			if (m_ui_synth_listen != null) {
				m_ui_synth_listen.onErr(what, extra);
			}
		}

		// Until info 19 arrives, SynthRunProc returns 3 without calling the controller.
		private void pri_set_synth_cb(int what) {
			if (what == 19) {
				// 需要设置音视频的渲染码
				m_ui_ctrl.set_synth_ui_cb(m_inner_synth_cb);
				set_run_valid(true);
				LogDebug.i(TAG, "set synth cb");
			}
		}

		// PCM capture opens only when the item has an audio stream; a failure reaches the listener
		// as onErr(-1, -1).
		private void pri_open_query_pcm(int what) {
			if (what == 3) {
				if (m_bAudStream == true) {
					if (open_pcm_query() < 0) {
						pri_err(-1, -1);
						LogDebug.e(TAG, "open pcm query err");
					}
				}
			}
		}

		@Override
		public boolean onCtrlInfo(int what, int extra) {
			// The handlers for info 19 and 3 run only with a synth listener set; begin does not
			// start without one.
			if (m_ui_synth_listen != null) {
				if (m_ui_synth_listen != null) {
					LogDebug.i(TAG, "20170609 ctrInfo hash " + this.hashCode());
					m_ui_synth_listen.onInfo(what, extra);
				}

				pri_set_synth_cb(what);

				pri_open_query_pcm(what);
			}

			// Info 3 starts the render-data polling task at most once; m_RendDataTask stays
			// non-null until completion, reset, release or a new begin removes it. This runs even
			// when no synth listener is set.
			if (3 == what && m_RendDataTask == null){
				if (mRendBuffer == null){
					mRendBuffer = ByteBuffer.allocateDirect((mCacheVRendWidth*mCacheVRendHeight)*3/2);
					mRendBuffer.order(ByteOrder.nativeOrder());
					mRendBuffer.position(0);
				}
				m_RendDataTask = new RendDataTask(BaseMediaSynth.this);
				m_GetRendDataThread.addTask(m_RendDataTask);
				m_GetRendDataThread.setSleepTime(5);
			}

			return true;
		}

		@Override
		public void onCtrlVideoSizeChanged(int width, int height) {
			// A size of zero by zero is taken as a request for a surface, not as a real size.
			if (width == 0 && height == 0) {
				if (m_ui_synth_listen != null) {
					m_ui_synth_listen.onQuerySurface();
				}
			}
		}

		@Override
		public void onCtrlPrepared() {
			if (m_ui_synth_listen != null) {
				int videowidth = m_ui_ctrl.getVideoWidth();
				int videoheight = m_ui_ctrl.getVideoHeight();
				// Stream presence must be read before pri_just_sound, which uses m_bAudStream to
				// choose discarding and silence.
				m_bVidStream = m_ui_ctrl.JustStream(1);
				m_bAudStream = m_ui_ctrl.JustStream(2);
				pri_just_sound();
				m_ui_synth_listen.onPrepared(videowidth, videoheight);
				LogDebug.i(TAG, "20170609 prepared width " + videowidth + " height " + videoheight);
			}

			// Playback starts even without a listener; stream flags then keep their default true
			// and no silence generator is created.
			m_ui_ctrl.start();
		}

		@Override
		public boolean onCtrlError(int what, int extra) {
			pri_err(what, extra);
			return true;
		}

		@Override
		public boolean onCtrlIsCanStart() {
			return true;
		}

		@Override
		public void onCtrlCompletion() {
			// Clearing m_RendDataTask lets a later info 3 queue a new polling task.
			if (m_GetRendDataThread != null) {
				m_GetRendDataThread.removeTask(m_RendDataTask);
				m_RendDataTask = null;
			}

			if (m_ui_synth_listen != null) {
				LogDebug.i(TAG, "20170609 complete");
				m_ui_synth_listen.onComplete();
			}
		}

		@Override
		public void onCtrlSeekComplete() {

		}

		@Override
		public void onCtrlPlayerOpen(SurfaceHolder sfh) {

		}

		@Override
		public void onCtrlEditInfo(int info, int trackindex, long startTime, long endTime) {

		}

		@Override
		public void onCtrlSubtileInfo(int trackIndex,
									  int subTrackIndex,
									  int bInfo,
									  int bufLen) {

		}
		@Override
		public void onCtrlBufferingUpdate(int percent) {

		}
	};

	/**
	 * Filters PCM from capture or from the silence generator before it reaches the caller: format
	 * and data pass only when not discarding and in mix mode, otherwise 0 is returned. Errors
	 * always pass through.
	 */
	private class pcm_cap_interfim implements pcm_cap_interf {
		private boolean m_bDiscard = false;

		public pcm_cap_interfim(boolean bDiscard) {
			m_bDiscard = bDiscard;
		}

		@Override
		public int onPCMInfoReady(int channelCount, int sampleRate, int bits) {
			int i_ret = 0;
			if (m_bDiscard == false) {
				if (is_aud_mix()) {
                    i_ret = m_ui_pcm_listen.onPCMInfoReady(channelCount, sampleRate, bits);
                }
			}
			LogDebug.i(TAG, "pcm info channels " + channelCount + " samplert " + sampleRate + " bits " + bits + "");
			return i_ret;
		}

		@Override
		public int onCapPCM(ByteBuffer buf, int len, long timeNS, int extra) {
			int i_ret = 0;
			if (m_bDiscard == false) {
				if (is_aud_mix()) {
                    i_ret = m_ui_pcm_listen.onCapPCM(buf, len, timeNS, extra);
                }
			}
			return i_ret;
		}

		@Override
		public int onErr(int err) {
			return m_ui_pcm_listen.onErr(err);
		}
	}

	/**
	 * With audio and removal set, the original is discarded and silence is added. With audio kept,
	 * the original is forwarded and no silence is added. With no audio, nothing is discarded and
	 * silence is added.
	 */
	private int pri_just_sound() {
		boolean bSilence = false;
		do {
			if (m_bAudStream) {
				if (m_bRemoveOriSound) {
					m_bDiscardOriSound = true;
					bSilence = true;
					break;
				} else {
					m_bDiscardOriSound = false;
					bSilence = false;
					break;
				}
			} else {
				m_bDiscardOriSound = false;
				bSilence = true;
				break;
			}
		} while (false);
		LogDebug.i(TAG, "m_bAudStream " + m_bAudStream + " m_bRemoveOriSound " + m_bRemoveOriSound + " m_bDiscardOriSound " +
				m_bDiscardOriSound + " bSilence " + bSilence);
		// The silence wrapper never discards, so in mix mode its PCM reaches the caller in place
		// of the removed or absent original.
		if (bSilence) {
			m_silenc_pcm = new SUSilencePCM();
			m_silenc_pcm.setPcmListen(new pcm_cap_interfim(false));
			m_silenc_pcm.setSpeedListen(m_inner_speed_interf);
		}
		return 0;
	}

	/**
	 * Queued on MTThread with sleep time 5. Holds the synth only weakly, reads a frame into
	 * mRendBuffer, and passes that same buffer with the cached dimensions to the listener when the
	 * controller reports data.
	 */
	private class RendDataTask implements Runnable {
		private WeakReference<BaseMediaSynth> mBaseMediaSynth;

		public RendDataTask(BaseMediaSynth baseMediaSynth) {
			mBaseMediaSynth = new WeakReference<BaseMediaSynth>(baseMediaSynth);
		}

		@Override
		public void run() {
			BaseMediaSynth baseMediaSynth = mBaseMediaSynth.get();
			if (baseMediaSynth != null){
				if (baseMediaSynth.getRendVData(baseMediaSynth.mRendBuffer) > 0){
					if (m_ui_synth_listen!=null){
						m_ui_synth_listen.onRendVideoData(mRendBuffer, mCacheVRendWidth, mCacheVRendHeight, mCacheVRendPixFmt);
					}
				}
			}
		}
	}

	private void set_run_valid(boolean isvalid) {
		synchronized (m_sync) {
			m_is_run_vaild = isvalid;
		}
	}

	/**
	 * Because m_sync is held during the controller call, set_run_valid from reset or release waits
	 * for a running step to finish.
	 */
	public int SynthRunProc() {
		int i_ret = 0;
		synchronized (m_sync) {
			if (m_is_run_vaild == true) {
				i_ret = m_ui_ctrl.SynthRunProc();
			} else {
				i_ret = 3;
			}
		}
		return i_ret;
	}

	/**
	 * Opens capture for the controller's current item index; a negative result from begin is
	 * reported by pri_open_query_pcm as an error.
	 */
	private int open_pcm_query() {
		int i_ret = -1;
		int itemidx = m_ui_ctrl.get_item_idx();

		m_gain_pcm = new BaseGainPCM();
		if (m_gain_pcm != null) {
			i_ret = m_gain_pcm.begin(itemidx, new pcm_cap_interfim(m_bDiscardOriSound));
		}
		return i_ret;
	}

	private void close_pcm_query() {
		if (m_gain_pcm != null) {
			m_gain_pcm.release();
			m_gain_pcm = null;
		}
	}

	public void setSurface(Surface surface) {
		m_surface = surface;
		m_ui_ctrl.setSurface(m_nCodecStyle, surface, 0, 0, 0);
	}

	public void setSurfaceTexture(SurfaceTexture texsurf) {

	}

	public int getDuration() {
		return m_ui_ctrl.getDuration();
	}

	public int getCurrentPosition() {
		return m_ui_ctrl.getCurrentPosition();
	}

	/**
	 * Returns -1 and does nothing unless all three listeners are set. A previous worker thread is
	 * released and replaced, then create_ex, setDataSource and prepareAsync run in that order. A
	 * nonzero create_ex result stops the sequence and is returned, and the end of prepareAsync
	 * arrives as onCtrlPrepared.
	 */
	public int begin(int codectype, UrlAttr urlattr, STSynthInfo synthinfo) {
		int i_ret = -1;
		if (m_ui_synth_listen != null && m_ui_pcm_listen != null && m_timesync_cb != null) {
			m_bRemoveOriSound = synthinfo.IsRemoveOriSound();
			if (m_GetRendDataThread != null) {
				m_GetRendDataThread.release();
				m_RendDataTask = null;
			}
			m_GetRendDataThread = new MTThread();
			do{
				if (m_GetRendDataThread == null) {
					break;
				}
				m_GetRendDataThread.begin();
				m_nCodecStyle = codectype;
				i_ret = m_ui_ctrl.create_ex(null, 10, m_nCodecStyle);
				if (i_ret != 0) {
					LogDebug.e(TAG, "create i_err: " + i_ret);
					break;
				}

				m_ui_ctrl.setDataSource(urlattr.getUrl(), urlattr.getAttr(), urlattr.getStartTime());
				m_ui_ctrl.prepareAsync();
			} while (false);
		}
		return i_ret;
	}

	/**
	 * Only removes the polling task; the worker thread and buffer stay until release or the next
	 * begin.
	 */
	private void reset_info(){
		if (m_RendDataTask != null) {
			m_GetRendDataThread.removeTask(m_RendDataTask);
			m_RendDataTask = null;
		}
	}

	/**
	 * Stops frame polling and SynthRunProc before closing PCM capture and resetting the
	 * controller, which is kept for reuse.
	 */
	public int reset() {
		reset_info();
		set_run_valid(false);
		if (m_ui_ctrl != null) {
			close_pcm_query();
			m_ui_ctrl.reset();
		}
		return 0;
	}

	/**
	 * Does the same teardown as reset and also drops the buffer, the worker thread, the controller
	 * and the control listener. Calls that use m_ui_ctrl, begin among them, need a new instance
	 * afterwards.
	 */
	public int release() {
		reset_info();
		if (mRendBuffer != null){
			mRendBuffer = null;
		}
		if (m_GetRendDataThread != null) {
			m_GetRendDataThread.release();
			m_GetRendDataThread = null;
		}
		set_run_valid(false);
		if (m_ui_ctrl != null) {
			close_pcm_query();
			m_ui_ctrl.release();
			m_ui_ctrl = null;
		}

		m_inner_ctrlisten = null;
		return 0;
	}
}
