/*
 * Wraps a UIControl as a playback object. init creates the control, a UrlAttr and a worker thread.
 * A begin variant sets the data source and starts asynchronous preparation, and m_Ctrlisten starts
 * playback once the control reports it is prepared. Control events go to an optional
 * player_listen, and when none is set the wrapper resets the player itself on completion or error.
 * Info code 3 adds a polling task on the worker thread that copies rendered frames into
 * mRendBuffer for the listener, and code 5 or completion removes it. Time-sync queries from the
 * control pass through m_inner_synth_cb to the callback given to set_time_ctrl_cb.
 */
package com.utils.base;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.audio_cap_interf;
import com.interf.pcm_cap_interf;
import com.welsatix.thread.MTThread;
import com.aldania.synth.STTimeSyncCb;
import com.nativecore.utils.LogDebug;
import com.seldavel.UIControl;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BasePlayer {
	private static final String TAG = "BasePlayer";
	private UIControl m_ui_ctrl = null;
	private UrlAttr m_url_attr = null;
	private int  m_nCodecStyle = 0;
	private Surface m_surface = null;
	private STTimeSyncCb m_timesync_cb = null;
	private MTThread m_GetRendDataThread;
	private RendDataTask m_RendDataTask;
	/**
	 * Filled by getRendVData from the polling task. It is allocated on the first info code 3 at
	 * the current cache size, grown by setCacheVRendInfo only when it already exists, and dropped
	 * by release.
	 */
	public ByteBuffer mRendBuffer = null;
	public boolean    mIsCacheVRend = false; 
	/**
	 * With the defaults the allocation is 180*320*3/2 = 86400 bytes.
	 */
	public int        mCacheVRendWidth = 180;   
	public int        mCacheVRendHeight = 320;     
	public int        mCacheVRendPixFmt = 17;
	
	public interface player_listen{		
		void onRendVideoData(ByteBuffer srcBuffer,int w, int h, int pixFmt);		
		public void onPlayerErr(int what,int extra);
		public void onPlayerPrepared(int width, int height);
		public void onPlayerComplete();	
		public void onPlayerInfo(int i_type, int i_val);
		public void onPlayerBuffering(int percent);
		public void onQuerySurface();
	}
	/**
	 * When this is null, m_Ctrlisten resets the player on completion and error, and it reattaches
	 * the stored surface on info code 19 with extra 0.
	 */
	private player_listen m_listen = null;
	public void set_listen(player_listen listen){
		m_listen = listen;
	}
	
 	public int open_player_query(int record_auth, audio_cap_interf listen, pcm_cap_interf listen2){
 		if(m_ui_ctrl != null){
 			return m_ui_ctrl.open_player_query(record_auth, listen, listen2);
 		} else {
 			return -1;
 		}
 	}
 	
 	public void close_player_query(){
 		if(m_ui_ctrl != null){
 			m_ui_ctrl.close_player_query();
 		}
 	}
 	
 	public long QueryVidPts() {
		if(m_ui_ctrl != null){
			return m_ui_ctrl.QueryVidPts();
		} else {
			return -1;
		}
 	}
	
	public int setAudScale(float pitch){
		if(m_ui_ctrl != null){			
			return m_ui_ctrl.setAudScale(0, pitch);
		} else {
			return -1;
		}
	}
	
	public BasePlayer()
	{
	}
	/**
	 * The control's listener is set here so that every later control event reaches m_Ctrlisten.
	 * The worker thread started here is where RendDataTask runs. Returns 0 on success.
	 */
	public int init()
	{
		m_ui_ctrl = new UIControl();
		if(m_ui_ctrl != null){
			m_ui_ctrl.set_listen(m_Ctrlisten);
			m_url_attr = new UrlAttr();
			if(m_url_attr != null){
				m_GetRendDataThread = new MTThread();
				if(m_GetRendDataThread != null){
					m_GetRendDataThread.begin();
					return 0;
				}
			}
		}
		return -1;
	}
	
	public int setalpha(int alpha)
	{	
		if(m_ui_ctrl == null)
			return -1;
		
		return m_ui_ctrl.setalpha(alpha);
	}
	 
	public int SetDelayRender(int delay)
	{	
		if(m_ui_ctrl == null)
			return -1;
		
		return m_ui_ctrl.SetDelayRender(delay);
	}
	
	/**
	 * Writes the begin arguments into the record returned by query_info, clears UA and site, then
	 * calls Invalid before begin reads getUrl, getAttr and getStartTime. m_url_attr must already
	 * exist, so init has to run first.
	 */
	private void set_param(int mediaStyle, int codecStyle, String pUrl, int cacheLevel, int startSeekTime)
	{
		UrlAttr.Url_Attr_Info info = m_url_attr.query_info();
		
		info.m_nMediaStyle 	= mediaStyle;
		info.m_nCodecStyle 	= codecStyle;
		info.m_pUrl        	= pUrl;
		info.m_pUA         	= "";
		info.m_pSite       	= "";
		info.m_nStartSeekTime = startSeekTime;
		info.m_nCacheLevel = cacheLevel;
		m_url_attr.Invalid(); //invalidate
	}
	
	public int pause(){
		if(m_ui_ctrl != null){
			return m_ui_ctrl.pause();
		} else {
			return -1;
		}
	}
	
	public int try_pause() {
		if(m_ui_ctrl != null){
			return m_ui_ctrl.try_pause();
		} else {
			return -1;
		}
	}
	
	/**
	 * Unlike pause, this returns 0 even when there is no control.
	 */
	public int resume(){
		if(m_ui_ctrl != null){
			m_ui_ctrl.resume();
		} 
		return 0;
	}
	
	public int getDuration(){
		if(m_ui_ctrl == null) {
			return -1;
		} else {
			return m_ui_ctrl.getDuration();
		}
	}
	
	public int getCurrentPosition(){
		if(m_ui_ctrl == null){
		 return -1;
		} else {
			return m_ui_ctrl.getCurrentPosition();
		}
		
	}
	
	/**
	 * Returns 0 when there is no control, otherwise the control's own state value.
	 */
	public int get_state(){
		if(m_ui_ctrl == null){
			return 0; // uninitialized
		} else {
			return m_ui_ctrl.get_ctrl_state();
		}
	}

	/**
	 * Keeps the codec style and surface for setSurface, info code 19 and reset_player, which pass
	 * them to the control later. The surface is not passed to create_ex. Returns create_ex's
	 * result, or -1 when there is no control.
	 */
	private int pre_begin(int codecStyle, Surface surface){
		int i_err = -1;
		if(m_ui_ctrl == null)
			return -1;
		
		m_nCodecStyle = codecStyle;
		m_surface = surface; // store it
	
		i_err = m_ui_ctrl.create_ex(null, 0, codecStyle);
		if (i_err != 0) {
		    LogDebug.e(TAG, "baseplayer create i_err: " + i_err);
		    return i_err;
		}
		
		return i_err;
	}
	
	/**
	 * The source is set and prepareAsync started only on a non-negative result. Playback then
	 * starts in onCtrlPrepared, not here. Media style is always 0 on this path.
	 */
	public int begin(int codecStyle, String pUrl, Surface surface, int cacheLevel, int startSeekTime){
		int i_err = pre_begin(codecStyle, surface);
		if(i_err >= 0) {
			set_param(0, codecStyle, pUrl, cacheLevel, startSeekTime);
			m_ui_ctrl.setDataSource(m_url_attr.getUrl(), m_url_attr.getAttr(), m_url_attr.getStartTime());
			m_ui_ctrl.prepareAsync();
		}
		return i_err;
	}
	
	/**
	 * Takes the caller's UrlAttr as it stands, bypassing m_url_attr and set_param.
	 */
	public int begin(int codecStyle, Surface surface, UrlAttr urlAttr) {
		int i_err = pre_begin(codecStyle, surface);
		if(i_err >= 0) {
			m_ui_ctrl.setDataSource(urlAttr.getUrl(), urlAttr.getAttr(), urlAttr.getStartTime());
			m_ui_ctrl.prepareAsync();
		}
		return i_err;
	}
	
	/**
	 * Starts at seek time 0.
	 */
	public int begin(int codecStyle, String pUrl, Surface surface, int cacheLevel){
	 	
		return begin(codecStyle, pUrl, surface, cacheLevel, 0);
	}
	
	public int setSilence(boolean enable)	{
		if(m_ui_ctrl != null)	{
			return m_ui_ctrl.setSilence(enable);
		} else {
			return -1;
		}
	}
	
	public int seekTo(int sec){
		if(m_ui_ctrl != null){
			return m_ui_ctrl.seekTo(sec);
		} else {
			return -1;
		}
	}
	
	/**
	 * Removes the polling task so that no more frames are pulled. The thread and buffer are kept
	 * for the next playback.
	 */
	private void pri_reset_val(){
		if(m_RendDataTask != null){
			m_GetRendDataThread.removeTask(m_RendDataTask);
			m_RendDataTask = null;
		}
	}
	public int reset(){
		pri_reset_val();
		reset_player();
		return 0;
	}
	
	/**
	 * Polling is stopped and the worker thread released before the control is released and nulled.
	 * After this, most methods return -1.
	 */
	public int release(){
		pri_reset_val();
		
		if(mRendBuffer != null){
			mRendBuffer = null;
		}
		
		if(m_GetRendDataThread != null){
			m_GetRendDataThread.release();
			m_GetRendDataThread = null;
		}
		
		if(m_ui_ctrl != null){
			m_ui_ctrl.release();
			m_ui_ctrl = null;
		}
		m_Ctrlisten = null;
		return 0;
	}
	/**
	 * Has no effect before init or after release. Otherwise the surface is stored so that later
	 * reattachments use it.
	 */
	public void setSurface(Surface surface){
		if(m_ui_ctrl != null){
			m_surface = surface; // store it
			m_ui_ctrl.setSurface(m_nCodecStyle, m_surface, 0, 0, 0);
		}

	}
	
	private ControlInterf m_Ctrlisten = new ControlInterf() {		
		
		@Override
		public void onCtrlSubtileInfo(int nCmdType, int nNum, int nSubTimeLen,
				int nTrackStart) {
		}	
				
		@Override
		public void onCtrlCompletion()	{
			// Stops frame polling before reporting completion, so that no frame callbacks arrive
			// after onPlayerComplete.
			if(m_GetRendDataThread != null){
				m_GetRendDataThread.removeTask(m_RendDataTask);
				m_RendDataTask = null;
			}
			if(m_listen != null){
				m_listen.onPlayerComplete();
			} else {
				reset_player();
			}
		}
		
		@Override
		public void onCtrlBufferingUpdate(int percent) {
			if(m_listen != null){
				m_listen.onPlayerBuffering(percent);
			}
		}
		
		@Override
		public boolean onCtrlInfo(int what, int extra)	{
			if(m_listen != null){
				LogDebug.i(TAG, "20170609 ctrInfo hash " + this.hashCode());
				m_listen.onPlayerInfo(what, extra);
				// Polling starts only once. The buffer is allocated only if absent, a task is
				// added only if none is queued, and the worker sleep time is set to 5. With the
				// default size the buffer holds 86400 bytes.
				if(3 == what){
					// start polling rendered frames into mRendBuffer
					if(m_RendDataTask == null){
						if(mRendBuffer == null){
							mRendBuffer = ByteBuffer.allocateDirect(mCacheVRendWidth*mCacheVRendHeight*3/2);
							mRendBuffer.order(ByteOrder.nativeOrder());
							((Buffer) mRendBuffer).position(0);
						}
						m_RendDataTask = new RendDataTask(BasePlayer.this);
						m_GetRendDataThread.addTask(m_RendDataTask);
						m_GetRendDataThread.setSleepTime(5);
					}
				} else if(5 == what){
					if(m_GetRendDataThread != null){
						m_GetRendDataThread.removeTask(m_RendDataTask);
						m_RendDataTask = null;
					}
				}
			} else {
				// Without a listener, only code 19 with extra 0 does anything: it reapplies the
				// stored codec style and surface.
				if (what == 19) {
					LogDebug.i(TAG, "begin play============== " + extra);
					if(extra == 0) {
						m_ui_ctrl.setSurface(m_nCodecStyle, m_surface, 0, 0, 0);
					}
				}
			}
			return true;

		}
		
		@Override
		public void onCtrlPrepared() {			
			// The time-sync callback is registered and the listener is given the video size before
			// start is called.
			m_ui_ctrl.set_synth_ui_cb(m_inner_synth_cb);
			if(m_listen != null){
				LogDebug.i(TAG, "20170609 prepared hash " + this.hashCode());
				m_listen.onPlayerPrepared(m_ui_ctrl.getVideoWidth(), m_ui_ctrl.getVideoHeight());
			}
			
			m_ui_ctrl.start();
		}
		
		@Override
		public void onCtrlPlayerOpen(SurfaceHolder holder){
		}
		
		
		@Override
		public boolean onCtrlError(int what, int extra)	{
			if(m_listen != null){
				m_listen.onPlayerErr(what, extra);
			} else {
				reset_player();
			}
			return true;
		}
		
		@Override
		public void onCtrlSeekComplete() {
		}
		
		@Override
		public void onCtrlVideoSizeChanged(int w,int h){			
            // Only a 0x0 size triggers onQuerySurface; other sizes are ignored.
            if(w == 0 && h ==0 && m_listen != null)
            {
                m_listen.onQuerySurface(); 
            }
		}
		@Override
		public void onCtrlEditInfo(int type, int instance, long time, long time2) {
		}
		@Override
		public boolean onCtrlIsCanStart() {			
			return true;
		}
	};

	/**
	 * Runs on each worker cycle while queued. The weak reference means a queued task does not keep
	 * the player reachable. A frame is forwarded only when getRendVData returns a positive count,
	 * and it is reported with the current cache width, height and pixel format.
	 */
	private class RendDataTask implements Runnable   
	{
		private WeakReference<BasePlayer> mBasePlayer;
		public RendDataTask(BasePlayer player){
			mBasePlayer = new WeakReference<BasePlayer>(player);
		}

		public void run(){
			BasePlayer player = mBasePlayer.get();
			if(null!=player && 0 < player.getRendVData(player.mRendBuffer)){
	    		if(m_listen != null){
	    			m_listen.onRendVideoData(mRendBuffer, mCacheVRendWidth, mCacheVRendHeight, mCacheVRendPixFmt);
	    		}
    		}  
		}
	} 
	/**
	 * The surface is detached before the control is reset.
	 */
	private int reset_player() {
		m_ui_ctrl.setSurface(m_nCodecStyle, null, 0, 0, 0);
		m_ui_ctrl.reset();
		return 0;
	}
	
	/**
	 * Stores the settings and passes them to the control. The buffer grows only if it exists and
	 * is too small: for example, 360x640 needs 345600 bytes, which exceeds 86400, so a new buffer
	 * replaces it. A smaller size keeps the larger buffer. Without a control nothing is stored and
	 * 0 is returned.
	 */
	public int setCacheVRendInfo(boolean isCacheVRend, int cacheVRendWidth, int cacheVRendHeight, int cacheVRendPixFmt){
		if(m_ui_ctrl != null){
			if(mRendBuffer != null && mRendBuffer.capacity() < cacheVRendWidth*cacheVRendHeight*3/2){
				ByteBuffer newBuffer = ByteBuffer.allocateDirect(cacheVRendWidth*cacheVRendHeight*3/2);
				newBuffer.order(ByteOrder.nativeOrder());
				mRendBuffer = newBuffer;
			}
			mIsCacheVRend = isCacheVRend;   
			mCacheVRendWidth = cacheVRendWidth;   
			mCacheVRendHeight = cacheVRendHeight;     
			mCacheVRendPixFmt = cacheVRendPixFmt;
			return m_ui_ctrl.setCacheVRendInfo(isCacheVRend, cacheVRendWidth, cacheVRendHeight, cacheVRendPixFmt);
	    } else {
			return 0;
		}
	}
	
	/**
	 * Returns 0 when there is no control, which RendDataTask treats as "no frame".
	 */
	public int getRendVData(ByteBuffer srcBuffer){
		if(m_ui_ctrl != null){
			return m_ui_ctrl.getRendVData(srcBuffer);
		} else {
			return 0;
		}
	}
	
	public void set_time_ctrl_cb(STTimeSyncCb cb)	{
		m_timesync_cb = cb;
	}
	
	/**
	 * Forwards to m_timesync_cb when it is set. Without it, VidRenderTime returns 0 and both tempo
	 * queries return 100. GetReferenceTime and IsRend always return 0.
	 */
	public STTimeSyncCb m_inner_synth_cb = new STTimeSyncCb(){
		
		@Override
		public int VidRenderTime(int frameIdx, long pts, long extraTime) {
				int ret = 0;
				if(m_timesync_cb != null){
					ret =  m_timesync_cb.VidRenderTime(frameIdx, pts, extraTime);
				}
								
				LogDebug.i(TAG, "hashcode rendtime " + this.hashCode() + " renderTime " + pts);
				
				return ret;
		}
		@Override
		public long GetReferenceTime(int refHint) {return 0;}
		@Override
		public int GetSpeedTempo(long time) {
			if(m_timesync_cb != null){
				return m_timesync_cb.GetSpeedTempo(time);
			} else {
				return 100;
			}
		}
		@Override
		public int GetSpeedTempoRatio(long time) {
			if(m_timesync_cb != null){
				return m_timesync_cb.GetSpeedTempoRatio(time);
			} else {
				return 100;
			}
		}
		
		@Override
		public int IsRend(long pts, int type) {
			return 0;
		}
	};
}
