/*
 * Wraps one player core obtained from PlayerFactory and forwards each public call to it, returning
 * a fixed default when no core is held. PlayerCreate must run first: it gets the core for the
 * given mode, stores both listeners and initialises the core with an internal ControlInterf relay.
 * Events from the core pass through that relay, which records preparation in m_bIsPrepared and
 * forwards each event to the ControlInterf given to PlayerCreate. stop, reset and release clear
 * the prepared flag. release also drops the core, so later calls fall back to their defaults until
 * PlayerCreate runs again.
 */
package com.ixnovia.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.MediaUIlisten;
import com.aldania.synth.STTimeSyncCb;
import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;

public class PlayerControl {
    private static final String TAG = "PlayerCtrl";
    /**
     * Null until PlayerCreate obtains a core, and null again after release or a failed
     * PlayerCreate; every delegating method tests it and otherwise returns its default.
     */
    private  AbstractPlayer m_player = null;
	/**
	 * UI listener notified around create, start and pause; when null, those notifications are
	 * skipped.
	 */
	private  MediaUIlisten    m_listener = null;
	/**
	 * Set true only by the relay's onCtrlPrepared and cleared by stop, reset and release; read
	 * through isPrepared.
	 */
	private boolean m_bIsPrepared = false;
	
	/**
	 * Downstream receiver of every relayed core event, set by a successful PlayerCreate.
	 */
	private  ControlInterf 	m_playlistener = null;
	
	public PlayerControl() {
		 m_bIsPrepared = false;
	}
	/**
	 * The core receives this relay in init rather than m_playlistener, so preparation is recorded
	 * here before the event is passed on, and events arriving while no downstream listener is set
	 * are absorbed.
	 */
	private  ControlInterf m_ctrlistener = new ControlInterf(){

		@Override
		public void onCtrlPrepared() {
			// Recorded before forwarding, so a downstream listener that calls isPrepared from
			// inside its callback already sees true.
			m_bIsPrepared = true;
			if (m_playlistener != null) {
				m_playlistener.onCtrlPrepared();
			}
		}

		@Override
		public void onCtrlCompletion() {
			if (m_playlistener != null) {
				m_playlistener.onCtrlCompletion();
			}
		}

		@Override
		public void onCtrlBufferingUpdate(int percent) {
			if (m_playlistener != null) {
				m_playlistener.onCtrlBufferingUpdate(percent);
			}
		}

		@Override
		public boolean onCtrlInfo(int what, int extra) {
			// With no downstream listener the info event is reported as handled by returning true.
			if (m_playlistener == null) {
				return true;
			}
			return m_playlistener.onCtrlInfo(what, extra);
			
		}

		@Override
		public boolean onCtrlError(int what, int extra) {
			// Errors are likewise answered true when nothing downstream can take them.
			if (m_playlistener == null) {
				return true;
			}
			return m_playlistener.onCtrlError(what, extra);
		}

		@Override
		public void onCtrlSeekComplete() {
			if (m_playlistener != null) {
				m_playlistener.onCtrlSeekComplete();
			}
		}

		@Override
		public void onCtrlVideoSizeChanged(int width, int height) {
			if (m_playlistener != null) {
				m_playlistener.onCtrlVideoSizeChanged(width, height);
			}
		}

		@Override
		public boolean onCtrlIsCanStart() {
			// Unlike info and error, the start query answers false without a listener, so the core
			// is not told it may start.
			if (m_playlistener == null) {
				return false;
			}
			return m_playlistener.onCtrlIsCanStart();
		}

		@Override
		public void onCtrlPlayerOpen(SurfaceHolder sh) {
			if (m_playlistener != null) {
				m_playlistener.onCtrlPlayerOpen(sh);
			}	
		}

		@Override
		public void onCtrlSubtileInfo(int str_len, int pts, int end_pts,
				int line) {
			if (m_playlistener != null) {
				m_playlistener.onCtrlSubtileInfo(str_len, pts, end_pts, line);
			}
			
		}

		@Override
		public void onCtrlEditInfo(int nSrc, int nTrim, long nCurPts,
				long nstamp) {
			if (m_playlistener != null) {
				m_playlistener.onCtrlEditInfo(nSrc, nTrim, nCurPts, nstamp);
			}
			
		}
	};
	
	/**
	 * Returns -1 when l is null or the factory yields no core for mode; otherwise it returns the
	 * core's init result, and any non-zero result is logged.
	 */
	public int  PlayerCreate(MediaUIlisten listen, ControlInterf l , int flag, int mode) {
		// Cleared first so that a failed call leaves no core, and every later delegating call
		// takes its no-player default.
		m_player = null;
        int i_err = -1;
        if (null == l) {
        	LogDebug.e(TAG, "listen null");
        } else {
        	m_player = PlayerFactory.get_player_core(mode);
        	if (m_player == null) {
        		LogDebug.e(TAG, "get_player_core fail");
        	} else {
        		// Listeners are stored before init, so events the core raises during init already
        		// reach m_playlistener.
        		m_playlistener = l;
        		m_listener = listen;
        		i_err = m_player.init(m_ctrlistener, flag, mode);
        		if (null != m_listener) {
        			// The UI listener receives the init result whether init succeeded or not.
        			m_listener.MediaCreateEndProc(i_err);
        		}
        		if (0 != i_err) {
        			LogDebug.i(TAG, "init i_err "+i_err);
        		}
        	}
        } 
        return i_err;
	}
	/**
	 * Silently ignored without a core; no error is reported to the caller.
	 */
	public void setDataSource(String path, String profile, int nBlock) {
		if (m_player != null) {
			m_player.setDataSource(path, profile,nBlock);
		}
		 	
	}
	/**
	 * Returns 0 rather than -1 when no core is held; getters such as getDuration,
	 * getCurrentPosition and the video size do the same, while most other calls return -1.
	 */
	public int setalpha(int alpha){
		int ret = 0;
		if (m_player != null) {
			ret = m_player.setalpha(alpha);
		}
		return ret;
    }
	public int  mixEncInit(int channel, int rate, int bitrate) {
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.mixEncInit(channel, rate,bitrate);
		}	
		return i_err;
	}
	public int mixPreOpenChannel(int channel) {
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.mixPreOpenChannel(channel);
		}	
		return i_err;
	}
	public int mixOpenChannel(int channel, int frequency, int format, int pktlen,
			int buffnum){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.mixOpenChannel(channel, frequency, format, pktlen,
					 buffnum);
		}	
		return i_err;
	}
	
	public int SetDelayRender(int delay){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.SetDelayRender(delay);
		}	
		return i_err;
	}
	
	public int mixCloseChannel(int channel){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.mixCloseChannel(channel);
		}	
		return i_err;
	}
	
	public int mixSetData(int channel, ByteBuffer data,int len, long pts,int keyFlag){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.mixSetData(channel, data, len, pts, keyFlag);
		}	
		return i_err;
	}
	public void updateParam(String profile) {
		if (m_player != null) {
			m_player.updateParam(profile);
		}
		
	}
	
	public int cap_pcm(ByteBuffer data, int len,int chn,long pts,int keyFlag){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.cap_pcm(data, len, chn, pts, keyFlag);
		}
		return i_err;
	}
	public int cap_aac(ByteBuffer data,int len,int chn, long pts,int keyFlag){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.cap_aac(data, len, chn, pts, keyFlag);
		}
		return i_err;
	}
	
	public int cap_rgb(ByteBuffer data,int len,int chn, long pts,int keyFlag){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.cap_rgb(data, len, chn, pts, keyFlag);
		}
		return i_err;
	}

	public int cap_h264(ByteBuffer data,int len, long pts, long dts,int keyFlag){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.cap_h264(data, len, pts, dts, keyFlag);
		}
		return i_err;
	}
	
	public int set_logo(ByteBuffer data, int width, int height, int type, int posType){
		int i_err = -1;
		if (m_player != null) {
			LogDebug.i(TAG, "20161010 player set logo");
			i_err = m_player.set_logo(data, width, height, type, posType);
		}
		return i_err;
	}
	
	public int set_eof(){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.set_eof();
		}
		return i_err;
	}
	
	public int first_cap(int type, long pts){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.first_cap(type, pts);
		}
		return i_err;
	}
	
	public int cap_yuv(byte[] yuv, int width, int height, int format, long capval){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.cap_yuv(yuv, width, height,format,capval);
		}
		return i_err;
	}
	
	/**
	 * Screen Shot
	 */
	public int ScreenShot(String name) {
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.ScreenShot(name);
		}
		return i_err;
	}
	
	public int RecVideo(String path){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.RecVideo(path);
		}
		return i_err;
	}
	
	/**
	 * Without a core nothing is started, so onCtrlPrepared never fires and isPrepared stays false.
	 */
	public void prepareAsync() {
		if (m_player != null) {
			m_player.prepareAsync();
		}
			
	}
	
	public int capture_sync_wait(){
		int i_err = -1;
		if (m_player != null) {
			i_err = m_player.capture_sync_wait();
		}
		return i_err;
	}
	/**
	 * The log call runs whether or not a core is held, so a logged size does not show that the
	 * display reached a core.
	 */
	public void setDisplay(SurfaceHolder sh,int u, int v, int degree) {
		if (m_player != null) {
			m_player.setDisplay(sh, u, v, degree);
		}
		if (null == sh) {
			LogDebug.i(TAG, "ctrl setDisplay null");
		} else {
			LogDebug.i(TAG, "ctrl setDisplay width: "+u+" height: "+v);
		}
		
	}
	
	public void setSurface(Surface sur,int u, int v, int degree) {
		if (m_player != null) {
			m_player.setSurface(sur, u, v, degree);
		}
		if (null == sur) {
			LogDebug.i(TAG, "ctrl setDisplay null");
		} else {
			LogDebug.i(TAG, "ctrl setDisplay width: "+u+" height: "+v);
		}
	}
	
	
	/**
	 * Without a core nothing happens, not even the UI notifications. Otherwise the core's start is
	 * bracketed by MediaProcBeginProc(0) and MediaProcEndProc(0), and the end call is sent after
	 * start returns.
	 */
	public void start() {
		if (m_player != null) {
			if (null != m_listener) {
				m_listener.MediaProcBeginProc(0);
			}
			m_player.start();
			if (null != m_listener) {
				m_listener.MediaProcEndProc(0);
			}
		}
			
	}
	
	
	/**
	 * Same bracketing as start, with MediaPauseBeginProc and MediaPauseEndProc, for both values of
	 * pause.
	 */
	public void pause(boolean pause) {
		if (m_player != null) {
			if (null != m_listener) {
				m_listener.MediaPauseBeginProc(0);
			}
			m_player.pause(pause);
			if (null != m_listener) {
				m_listener.MediaPauseEndProc(0);
			}
		}
	}
	
	public void io_proc(int filter) {
		if (m_player != null) {
			m_player.io_proc(filter);
		}
			
	}
	
	public int getDuration() {
		int ret = 0;
		if (m_player != null) {
			ret = m_player.getDuration();
		}
		return ret;
	}
	
	public void SetRendSyncValid(){
		if (m_player != null) {
			 m_player.SetRendSyncValid();
		}
	}
	
	public void changeToMain(){
		if (m_player != null) {
			 m_player.changeToMain();
		}	
	}
	
	public int SynthRunProc(){
		int ret = 0;
		if (m_player != null) {
			ret = m_player.SynthRunProc();
		}
		return ret;
	}
	
	public void set_synth_ui_cb( STTimeSyncCb synth_ui_cb ){
		if (m_player != null) {
			m_player.set_synth_ui_cb(synth_ui_cb);
		}
	}
	
	/**
	 * Defaults to true without a core.
	 */
	public boolean JustStream(int flag){
		boolean ret = true;
		if (m_player != null) {
			ret = m_player.JustStream(flag);
		}
		return ret;
	}
	
	public int getSoundIdx(){
		int ret =  -1;
		if (m_player != null) {
			ret  = m_player.getSoundIdx();
		}
		return ret;
	}
	/**
	 * Returns null without a core, so callers must check before using the string.
	 */
	public String getMediaInfo(){
		if (m_player == null) {
			return null;
		}
		return m_player.getMediaInfo();
	}
	public int getCurrentPosition() {
		int ret = 0;
		if (m_player != null) {
			ret = m_player.getCurrentPosition();
		}
		return ret;
	}
	
	public int ThumbNum(){
		int ret = 0;
		if (m_player != null) {
			ret = m_player.ThumbNum();
		}
		return ret;
	}
	
	public  void seekTo(int msec) {
		if (m_player != null) {
			m_player.seekTo(msec);
		}
	}
	
	public void seekToEx(int msec, int flag){
		if (m_player != null) {
			m_player.seekToEx(msec, flag);
		}
	}
	public void setSilence(boolean flag){
		if (m_player != null) {
			m_player.setSilence(flag);
		}
	}
	
	public int getVideoWidth() {
		 int ret = 0;
		if (m_player != null) {
			ret = m_player.getVideoWidth();
		}
		return ret;
	}
	public int getVideoHeight() {
		int ret = 0;
		if (m_player != null) {
			ret = m_player.getVideoHeight();
		}
		return ret;
	}
	/**
	 * The prepared flag is cleared even when no core is held; a new prepared event is needed
	 * before isPrepared reports true again.
	 */
	public void stop() {
		m_bIsPrepared = false;
		if (m_player != null) {
			m_player.stop();
		}	
	}
	public void reset() {
		m_bIsPrepared = false;
		if (m_player != null) {
			m_player.reset();
		}
	}
	
	/**
	 * Afterwards m_player is null while both listeners stay stored; PlayerCreate must run again
	 * before any delegating call has effect.
	 */
	public void release() {
		m_bIsPrepared = false;
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
	}
	
	public  int get_item_idx(){
		int ret = -1;
		if (m_player != null) {
			ret = m_player.get_item_idx();
		}
		return ret;
	}

	public  int  setThirdPcm(ByteBuffer data, int len, long pts, int flag) {
		int ret = -1;
		if (m_player != null) {
			ret = m_player.setThirdPcm(data, len, pts, flag);
		}
		return ret;
	}
	public int beginThirdAud(int channel, int sampleRate, int bufflen, int format){
		int ret = -1;
		if(m_player != null){
			ret = m_player.beginThirdAud( channel,  sampleRate,  bufflen,  format);
		}
		return ret;
	}
	
	public int endThirdAud(){
		int ret = -1;
		if(m_player != null){
			ret = m_player.endThirdAud();
		}
		return ret;
	}
	
	public int beginKTV(String path, int volume, long flag)
	{
		int ret = -1;
		if(m_player != null){
			ret = m_player.beginKTV(path, volume, flag);
		}
		return ret;
	}
	
	public int endKTV()
	{
		int ret = -1;
		if(m_player != null){
			ret = m_player.endKTV();
		}
		return ret;
	}
	
	public int audSetFlag(int flag)
	{
		int ret = -1;
		if(m_player != null){
			ret = m_player.audSetFlag(flag);
		}
		return ret;
	}
	
	public long audGetCurrent()
	{
		long ret = 0;
		if(m_player != null){
			ret = m_player.audGetCurrent();
		}
		return ret;
	}
	
	public long audGetDur()
	{
		long ret = 0;
		if(m_player != null){
			ret = m_player.audGetDur();
		}
		return ret;
	}
	
	public int audSetTone(float tone)
	{
		int ret = 0;
		if(m_player != null){
			ret = m_player.audSetTone(tone);
		}
		return ret;		
	}
	
	public int audSetScale(float scale1, float scale2)
	{
		int ret = 0;
		if(m_player != null){
			ret = m_player.audSetScale(scale1, scale2);
		}
		return ret;		
	}
	
	public int setAudScale(int volume, float scale)
	{
		int ret = 0;
		if (m_player != null) {
			ret = m_player.setAudScale(volume,scale);
		}
		return ret;
	}
	
	/**
	 * -1 is the no-core default here, unlike audGetCurrent and audGetDur, which return 0.
	 */
	public long QueryVidPts()
	{
		long ret = -1;
		if (m_player != null) {
			ret = m_player.QueryVidPts();
		}
		return ret;
	}
	public int setCacheVRendInfo(boolean enable, int ai_w, int ai_h, int pix_fmt){
		if (m_player != null) {
			return m_player.setCacheVRendInfo(enable,ai_w,ai_h,pix_fmt);
		}
		return 0;
	}
	
	public int getRendVData(ByteBuffer data){
		if (m_player != null) {
			return m_player.getRendVData(data);
		}
		return 0;
	}
	
	/**
	 * Reflects only the relay's last prepared event since creation or the last stop, reset or
	 * release; the core is not asked.
	 */
	public boolean isPrepared() {
		return m_bIsPrepared;
	}
}
