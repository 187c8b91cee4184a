/*
 * Wraps a PlayerControl in a small state machine and checks most forwarded calls against that
 * state and against the media and codec styles fixed at create_ex. The expected order is create or
 * create_ex, then setDataSource, then prepareAsync, then start once the controller's prepared
 * callback has set the state to 2. stop, reset and release return the state to idle. The inner
 * m_playCtrlisten is what PlayerCreate receives, so each controller event updates m_state before
 * it reaches the ControlInterf given to set_listen. Capture calls also record timestamps in a
 * CapSyncTime, and two helper objects are opened on demand against the controller's item index.
 */
package com.seldavel;

import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.norratro.norraTroCtrl;
import com.norratro.audioPlayerQuery;
import com.ixnovia.player.PlayerControl;
import com.interf.ControlInterf;
import com.interf.MediaUIlisten;
import com.interf.audio_cap_interf;
import com.interf.pcm_cap_interf;
import com.aldania.synth.STTimeSyncCb;
import com.nativecore.utils.ConstVal;
import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;

public class UIControl {
	
	private static final String TAG = "UIControl";
	
	/**
	 * Built by create_ex when null and nulled only by release, so stop and reset keep it for
	 * reuse; most public methods return an error instead of calling it while null.
	 */
	private PlayerControl m_contrl = null;
	/**
	 * UI listener from set_listen; each callback in m_playCtrlisten null-checks it on every event,
	 * and release clears it.
	 */
	private ControlInterf m_uictrlisten = null;
	// 0 idle, 1 data source set / preparing, 2 prepared, 3 started, 4 error
	private int           m_state = 0;
	/**
	 * Codec style given to create_ex; setDisplay and setSurface accept only a matching value, and
	 * 2 makes the prepared callback jump to state 3 and the first start seek.
	 */
	private int 		  m_nCodecStyle = 0;
	/**
	 * Saved by setDataSource and used once by FirstStartProc as the seek target for codec style 2,
	 * after which it is zeroed.
	 */
	private int			  m_nRecordTime = 0;
	/**
	 * Media style from create_ex (create passes 0); each feature group accepts only certain
	 * values, for example capture needs 5, audio effects 6, mixing 8 and the synth calls 10.
	 */
	private int           m_nMediaStyle = 0;
	/**
	 * Set back to true by every create_ex so FirstStartProc does its one-time work only on the
	 * first start after creation, never on resume.
	 */
	private boolean       m_bIsFirstStart = true;
	
	/**
	 * Holds the latest capture timestamps read by get_gift_sync_time; cleared by reset, released
	 * and nulled by release.
	 */
	private CapSyncTime    m_sync_time = null;
	/**
	 * Created by open_player_query, released and nulled by close_player_query.
	 */
	private audioPlayerQuery m_aud_query = null;
	/**
	 * Created by open_audio_cap, released and nulled by close_audio_cap; setMute, audSetEffect and
	 * audCapSetTone act on it.
	 */
	private norraTroCtrl     m_aud_cap   = null;

	/**
	 * m_sync_time exists from construction until release() and is recreated by create_ex, so the
	 * capture paths can write to it without a null check.
	 */
	public UIControl() {
		// Starting in idle lets create_ex, which accepts only state 0, be the first call.
		set_state(0);
		
		m_sync_time = new CapSyncTime();
	}
	
	/**
	 * Callbacks read this field at each event, so a listener set after create_ex still gets later
	 * events; until one is set, start refuses to run.
	 */
	public void set_listen(ControlInterf listen){
		m_uictrlisten = listen;
	}
	
	/**
	 * Returns the raw code from the state table on m_state, 0 to 4.
	 */
	public int get_ctrl_state()
	{
		return get_state();
	}
	
	private void set_state(int state){
		m_state = state;
	}
	
	private int get_state(){
		return m_state;
	}

	/**
	 * Shared guard for the capture and logo calls: state must be 2 or above (so error state 4 also
	 * passes) and media style must be 5; returns 0 or -1.
	 */
	private int pri_just_cap(){
		int state = get_state();
		if (state < 2) {
			LogDebug.e(TAG, "cap state is < prepared curState: " + state);
			return -1;
		}else if (m_nMediaStyle != 5) {
			LogDebug.e(TAG, "cap m_nMediaStyle: is not captrans " + m_nMediaStyle);
			return -1;
		}
		return 0;
	}
	
	/**
	 * YUV frames do not touch m_sync_time, so get_gift_sync_time never reflects them.
	 */
	public int cap_yuv(byte[] data, int length, int width, int height, long pts){
		int i_err = pri_just_cap();
		if (i_err < 0) {
			return i_err;
		}
		i_err = m_contrl.cap_yuv(data, length, width, height, pts);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl cap_yuv fail");
		}
		return i_err;
	}
	
	/**
	 * Reads m_sync_time without a state check, so this must not be called after release(), which
	 * nulls it, until create_ex makes a new one.
	 */
	public long get_gift_sync_time()
	{
		return m_sync_time.get_cap_time();
	}
	
	/**
	 * The second argument to set_cap_time is 1 on the PCM and AAC paths and 0 on the H.264 path.
	 */
	public int cap_pcm(ByteBuffer exdata, int err_code, int length, long pts, int encoded){
		int i_err = pri_just_cap();
		if (i_err < 0) {
			return i_err;
		}
		// The timestamp is stored before the controller call, so it is kept even if forwarding
		// fails.
		m_sync_time.set_cap_time(pts, 1, encoded);
		i_err = m_contrl.cap_pcm(exdata, err_code, length, pts, encoded);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl cap_aac fail");
		}
		return i_err;
	}
	
	public int cap_aac(ByteBuffer exdata, int err_code, int length, long pts, int encoded){
		int i_err = pri_just_cap();
		if (i_err < 0) {
			return i_err;
		}
		m_sync_time.set_cap_time(pts, 1, encoded);
		i_err = m_contrl.cap_aac(exdata, err_code, length, pts, encoded);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl cap_aac fail");
		}
		return i_err;
	}
	
	/**
	 * Like cap_yuv, RGB frames leave m_sync_time unchanged.
	 */
	public int cap_rgb(ByteBuffer exdata, int err_code, int length, long pts, int encoded){
		int i_err = pri_just_cap();
		if (i_err < 0) {
			return i_err;
		}
		i_err = m_contrl.cap_rgb(exdata, err_code, length, pts, encoded);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl cap_rgb fail");
		}
		return i_err;
	}
	
	/**
	 * Both pts and dts are forwarded, but only pts is recorded in m_sync_time.
	 */
	public int cap_h264(ByteBuffer exdata, int err_code, long pts, long dts, int encoded){
		int i_err = pri_just_cap();
		if (i_err < 0) {
			return i_err;
		}
		m_sync_time.set_cap_time(pts, 0, encoded);
		i_err = m_contrl.cap_h264(exdata, err_code, pts, dts, encoded);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl cap_h264 fail");
		}
		return i_err;
	}

	/**
	 * Uses the capture guard, so a logo can only be set on a prepared session of media style 5.
	 */
	public int set_logo(ByteBuffer data, int length, int width, int height, int right){
		int i_err = pri_just_cap();
		if (i_err < 0) {
			return i_err;
		}
		LogDebug.i(TAG, "20161010 ctrl set logo");
		i_err = m_contrl.set_logo(data, length, width, height, right);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl cap_h264 fail");
		}
		return i_err;
	}

	/**
	 * Needs only state 2 or above with no media style check, so it applies to every style; cap_eof
	 * is a plain alias.
	 */
	public int set_eof(){
		int state = get_state();
		if (state < 2) {
			LogDebug.e(TAG, "state is < prepared curState: " + state);
			return -1;
		}
		
		int i_err = m_contrl.set_eof();
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl cap_eof fail");
		}
		return i_err;
	}
	
	public int cap_eof(){
		return set_eof();
	}
	
	/**
	 * Guard for plain-player features: state 2 or above and media style 0, the value create()
	 * passes.
	 */
	private int pri_just_player(){
		int state = get_state();
		if (state < 2) {
			LogDebug.e(TAG, "player state is < prepared curState: " + state);
			return -1;
		}else if (m_nMediaStyle != 0) {
			LogDebug.e(TAG, "audeffect m_nMediaStyle: is not captrans " + m_nMediaStyle);
			return -1;
		}
		return 0;
	}
	
	/**
	 * Returns -1 when the guard fails, which callers must tell apart from a real timestamp.
	 */
	public long QueryVidPts() {
		if (pri_just_player() < 0) {
			return -1;
		}
		
		return m_contrl.QueryVidPts();
	}
	
	/**
	 * Builds a new audioPlayerQuery, attaches both listeners, then opens it against the
	 * controller's item index at the given sample rate and returns the open result.
	 */
	private int pri_aud_query_create(int Samp4SongRate, audio_cap_interf pcm_deal_listen, pcm_cap_interf pcm_listen){
		m_aud_query = new audioPlayerQuery();
		if (m_aud_query == null) {
			return -1;
		}
		m_aud_query.set_ui_listen(pcm_deal_listen);
		m_aud_query.set_pcm_listen(pcm_listen);
		
		return m_aud_query.open(m_contrl.get_item_idx(), Samp4SongRate);
	}
	
	/**
	 * Needs a prepared player session of media style 0 before the query object is built.
	 */
	public int open_player_query(int Samp4SongRate, audio_cap_interf pcm_deal_listen, pcm_cap_interf pcm_listen) {
		int i_err = pri_just_player();
		if (i_err<0) {
			return i_err;
		}

		return pri_aud_query_create(Samp4SongRate, pcm_deal_listen, pcm_listen);
	}
	
	/**
	 * When nothing is open the field is null and the call does nothing, so repeated calls have no
	 * effect.
	 */
	public void close_player_query(){
		if (m_aud_query != null) {
			m_aud_query.release();
			m_aud_query = null;
		}
	}
	
	/**
	 * Guard for the audio-effect and KTV calls: state 2 or above and media style 6.
	 */
	private int pri_just_aud_effect(){
		int state = get_state();
		if (state < 2) {
			LogDebug.e(TAG, "audeffect state is < prepared curState: " + state);
			return -1;
		}else if (m_nMediaStyle != 6) {
			LogDebug.e(TAG, "audeffect m_nMediaStyle: is not captrans " + m_nMediaStyle);
			return -1;
		}
		return 0;
	}
	
	/**
	 * Init runs before open, and the UI listener is attached only after init returns a
	 * non-negative code. If init fails, the new object still sits in m_aud_cap unopened, so
	 * close_audio_cap is still what releases it.
	 */
	public int open_audio_cap(boolean bNeedOscar, audio_cap_interf ui_listen, int delay, int audio, int Samp4SongRate, int speed, int Mutemode, int NoiseSupMode){
		int i_err = pri_just_aud_effect();
		if (i_err < 0) {
			return i_err;
		}

		m_aud_cap = new norraTroCtrl();
		if (m_aud_cap == null) {
			return -1;
		}
		i_err = m_aud_cap.init(m_contrl.get_item_idx(), bNeedOscar, delay, audio, Samp4SongRate, speed, Mutemode, NoiseSupMode);
		if (i_err < 0) {
			return i_err;
		}
		m_aud_cap.set_ui_listen(ui_listen);
		
		return m_aud_cap.open();
	}
	
	/**
	 * open_audio_cap must have run first, because m_aud_cap is called here without a null check.
	 */
	public int set_pcm_listen(pcm_cap_interf ui_listen){
		int i_err = pri_just_aud_effect();
		if (i_err < 0) {
			return i_err;
		}
		
		return m_aud_cap.set_pcm_listen(ui_listen);
	}
	
	/**
	 * Mute is applied to the object built by open_audio_cap, not to the controller, and returns -1
	 * if that object does not exist.
	 */
	public int setMute(boolean bMute){
		int i_err = pri_just_aud_effect();
		if (i_err < 0) {
			return i_err;
		}
		
		if (m_aud_cap == null) {
			return -1;
		}
		return m_aud_cap.setMute(bMute);
	}
	
	/**
	 * Once released the field is null, so a second call does nothing.
	 */
	public void close_audio_cap(){
		if (m_aud_cap != null) {
			m_aud_cap.release();
			m_aud_cap = null;
		}
	}
	
	/**
	 * Either branch returns the controller's index; a negative value is only logged. m_contrl must
	 * already exist.
	 */
	public int get_item_idx(){
		int item_idx = m_contrl.get_item_idx();
		if (item_idx < 0) {
			LogDebug.i(TAG, "ctrl get_item_idx fail");
		}else {
			return item_idx;
		}
		return item_idx;
	}
	
	/**
	 * Wider guard for the third-audio calls: state 2 or above and media style 6 or 9.
	 */
	private int pri_just_aud_pcm(){
		int state = get_state();
		if (state < 2) {
			LogDebug.e(TAG, "audeffect state is < prepared curState: " + state);
			return -1;
		}else if (m_nMediaStyle != 6 &&
				m_nMediaStyle != 9) {
			LogDebug.e(TAG, "m_nMediaStyle: is not valid " + m_nMediaStyle);
			return -1;
		}
		return 0;
	}
	
	/**
	 * Forwards a PCM block with its offset and flags and returns the controller's code.
	 */
	public int setThirdPcm(ByteBuffer exdata, int length, long offset, int flags){
		int i_err = pri_just_aud_pcm();
		if (i_err < 0) {
			return i_err;
		}

		i_err = m_contrl.setThirdPcm(exdata, length, offset, flags);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl beginKTV fail");
		}
		
		return i_err;
	}
	
	/**
	 * Shares the 6-or-9 guard with setThirdPcm and endThirdAud, so all three work on the same
	 * sessions.
	 */
	public int beginThirdAud(int nMode, int dur, int nLoop, int nSampleRate){
		int i_err = pri_just_aud_pcm();
		if (i_err < 0) {
			return i_err;
		}

		i_err = m_contrl.beginThirdAud(nMode, dur, nLoop, nSampleRate);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl beginKTV fail");
		}
		
		return i_err;
	}
	
	public int endThirdAud(){
		int i_err = pri_just_aud_pcm();
		if (i_err < 0) {
			return i_err;
		}

		i_err = m_contrl.endThirdAud();
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl beginKTV fail");
		}
		
		return i_err;
	}
	
	/**
	 * Accepts media style 6 only, unlike the third-audio calls which also take 9.
	 */
	public int beginKTV(String file, int dur, long sta_time){
		int i_err = pri_just_aud_effect();
		if (i_err < 0) {
			return i_err;
		}

		i_err = m_contrl.beginKTV(file, dur, sta_time);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl beginKTV fail");
		}
		
		return i_err;
	}
	
	public int endKTV(){
		int i_err = pri_just_aud_effect();
		if (i_err < 0) {
			return i_err;
		}

		i_err = m_contrl.endKTV();
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl endKTV fail");
		}
		
		return i_err;
	}
	
	/**
	 * Forwards the flag to the controller on an audio-effect session and returns its code.
	 */
	public int audSetFlag(int flag){
		int i_err = pri_just_aud_effect();
		if (i_err < 0) {
			return i_err;
		}

		i_err = m_contrl.audSetFlag(flag);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl audSetFlag fail");
		}
		
		return i_err;
	}
	
	/**
	 * On a failed guard this returns 0 rather than -1, so 0 can mean either failure or a real
	 * position of 0.
	 */
	public long audGetCurrent(){
		long cur_time = 0;
		int i_err = pri_just_aud_effect();
		if (i_err < 0) {
			return cur_time;
		}

		cur_time = m_contrl.audGetCurrent();
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl audGetCurrent fail");
		}
		
		return cur_time;
	}
	
	/**
	 * Same convention as audGetCurrent: 0 when the guard fails.
	 */
	public long audGetDur(){
		long tot_dur = 0;
		int i_err = pri_just_aud_effect();
		if (i_err < 0) {
			return tot_dur;
		}

		tot_dur = m_contrl.audGetDur();
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl audGetDur fail");
		}
		
		return tot_dur;
	}
	
	/**
	 * Sets tone on the controller, while audCapSetTone sets it on the object from open_audio_cap.
	 */
	public int audSetTone(float Tone){
		int i_err = pri_just_aud_effect();
		if (i_err < 0) {
			return i_err;
		}

		i_err = m_contrl.audSetTone(Tone);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl audSetTone fail");
		}
		
		return i_err;
	}
	
	/**
	 * The result of the object's audSetEffect is ignored; success returns the guard's 0.
	 */
	public int audSetEffect(int iTrackIdx, float Tone){
		int i_err = pri_just_aud_effect();
		if (i_err < 0) {
			return i_err;
		}
		if (m_aud_cap == null) {
			return -1;
		}

		m_aud_cap.audSetEffect(iTrackIdx, Tone);
		
		return i_err;
	}
	
	/**
	 * Like audSetEffect, returns the guard's 0 whatever the object reports.
	 */
	public int audCapSetTone(float Tone){
		int i_err = pri_just_aud_effect();
		if (i_err < 0) {
			return i_err;
		}
		if (m_aud_cap == null) {
			return -1;
		}

		m_aud_cap.audCapSetTone(Tone);
		
		return i_err;
	}
	
	/**
	 * Forwards both scale factors to the controller on a media style 6 session.
	 */
	public int audSetScale(float fScaleByte, float fScaleTime){
		int i_err = pri_just_aud_effect();
		if (i_err < 0) {
			return i_err;
		}

		i_err = m_contrl.audSetScale(fScaleByte, fScaleTime);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl audSetScale fail");
		}
		
		return i_err;
	}
	
	/**
	 * Has its own guard that accepts media style 8 or 0, so it serves mixer and plain-player
	 * sessions, unlike audSetScale which needs 6.
	 */
	public int setAudScale(int idx, float fScale){
		int state = get_state();
		if (state < 2) {
			LogDebug.e(TAG, "state is < prepared curState: " + state);
			return -1;
		}else if (m_nMediaStyle != 8 &&
				m_nMediaStyle != 0) {
			LogDebug.e(TAG, "m_nMediaStyle: is not captrans " + m_nMediaStyle);
			return -1;
		}
		
		int i_err = m_contrl.setAudScale(idx, fScale);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl audSetScale fail");
		}
		
		return i_err;
	}
	
	/**
	 * Accepted only from idle. It reuses the PlayerControl kept across stop and reset, or builds
	 * one after release. The styles and the first-start flag are stored before PlayerCreate, so
	 * later callbacks read the new values. The state stays 0 here and moves to 1 only in
	 * setDataSource.
	 */
	public int create_ex(MediaUIlisten StatusCall, int nMediaStyle, int nCodeStyle) {
		LogDebug.i(TAG, "PlayerCreate");
		
		int state = get_state();
		if (state != 0) {
			LogDebug.e(TAG, "PlayerCreate state is no idle! curState: " + state);
			LogDebug.i(TAG, "PlayerCreate end");
			return -1;
		}
		
		int i_err = -1;
		
		if (m_contrl == null){
			m_contrl = new PlayerControl();
			LogDebug.i(TAG, "player control create!");
			if (m_contrl == null) {
				LogDebug.i(TAG, "PlayerCreate end");
				return -1;
			}
		}
		
		m_nMediaStyle = nMediaStyle;
		m_nCodecStyle = nCodeStyle;
		m_bIsFirstStart = true;
		// Recreates the tracker that release dropped, so the capture paths can keep writing
		// without null checks.
		if (m_sync_time == null) {
			m_sync_time = new CapSyncTime();
		}
		// Passes m_playCtrlisten rather than the UI listener, so every controller event updates
		// the state before reaching the UI.
		i_err = m_contrl.PlayerCreate(StatusCall, m_playCtrlisten, nMediaStyle, nCodeStyle);
		if (i_err < 0) {
			LogDebug.i(TAG, "ctrl create fail");
		}
		LogDebug.i(TAG, "PlayerCreate end");
		
		return i_err;
	}
	
	/**
	 * Shorthand for the plain player, media style 0.
	 */
	public int create(MediaUIlisten StatusCall, int nCodeStyle) {
		return create_ex(StatusCall, 0, nCodeStyle);
	}
	
	/**
	 * Ignored without a controller or before the session is prepared.
	 */
	public void updateParam(String AddParam) {
		LogDebug.i(TAG, "setDataSource");
		if (m_contrl == null){
			LogDebug.e(TAG, "setdatasource contrl null");
			return;
		}
		if (get_state() < 2) {
			LogDebug.e(TAG, "upParam state is < prepared " + m_state);
			return ;
		}
		
		m_contrl.updateParam(AddParam);
		LogDebug.i(TAG, "setDataSource end");
		return ;
	}

	/**
	 * Accepted only from idle; it stores nRecordTime for FirstStartProc and moves to state 1, so a
	 * second call before stop, reset or release is rejected.
	 */
	public void setDataSource(String ffversion, String strMediaPath, int nRecordTime) {
		LogDebug.i(TAG, "setDataSource");
		if (m_contrl == null){
			LogDebug.e(TAG, "setdatasource contrl null");
			return;
		}
		
		if (get_state() != 0) {
			LogDebug.e(TAG, "setDataSource state is no idle");
			return;
		}
		m_nRecordTime = nRecordTime;
		
		m_contrl.setDataSource(ffversion, strMediaPath, nRecordTime);
		set_state(1);
		LogDebug.i(TAG, "setDataSource end");
		return ;
	}
	
	/**
	 * Requires media style 0 or 9, codec style 0 and state 2 or above, checked in that order, each
	 * with its own log.
	 */
	public int setalpha(int alpha) {
		if (m_contrl == null) {
			LogDebug.e(TAG, "set_alpha contrl null");
			return -1;
		}

		if (m_nMediaStyle != 0 && 
				m_nMediaStyle != 9) {
			LogDebug.i(TAG, "m_nMediaStyle is not valid " + m_nMediaStyle);
			return -1;
		}
		
		if (m_nCodecStyle != 0) {
			LogDebug.i(TAG, "set_alpha err m_nCodecStyle " + m_nCodecStyle);
			return -1;
		}

		int state = get_state();		
		if (state < 2 ) {
			LogDebug.e(TAG, "setDisplay state return " +  m_state);
			return -1;
		}

		m_contrl.setalpha(alpha);
		
		return 0;
	}
	
	/**
	 * Guard for the mixer calls: a controller, media style 8, codec style 0 and state 2 or above.
	 */
	private int just_mixer(){
		if (m_contrl == null) {
			LogDebug.e(TAG, "set_alpha contrl null");
			return -1;
		}
		
		if (m_nMediaStyle != 8) {
			LogDebug.i(TAG, "m_nMediaStyle is not mixer" + m_nMediaStyle);
			return -1;
		}
		
		if (m_nCodecStyle != 0) {
			LogDebug.i(TAG, "set_alpha err m_nCodecStyle " + m_nCodecStyle);
			return -1;
		}

		int state = get_state();		
		if (state < 2 ) {
			LogDebug.e(TAG, "setDisplay state return " +  m_state);
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Returns the guard's 0 and ignores the controller result, as mixOpenChannel does;
	 * mixPreOpenChannel, mixCloseChannel and mixSetData return the controller's code instead.
	 */
	public int mixEncInit(int nBitRate, int nFrameRate, int nIFrate){
		int i_err = just_mixer();
		if (i_err < 0) {
			return i_err;
		}
		
		m_contrl.mixEncInit(nBitRate, nFrameRate, nIFrate);
		return i_err;
	}
	
	public int mixPreOpenChannel(int index){
		int i_err = just_mixer();
		if (i_err < 0) {
			return i_err;
		}
		
		return m_contrl.mixPreOpenChannel(index);
	}
	
	public int mixOpenChannel(int index, int xpos, int ypos, int width, int height) {
		int i_err = just_mixer();
		if (i_err < 0) {
			return i_err;
		}
		m_contrl.mixOpenChannel(index, xpos, ypos, width, height);
		return i_err;
	}
	
	public int mixCloseChannel(int index) {
		int i_err = just_mixer();
		if (i_err < 0) {
			return i_err;
		}
		return m_contrl.mixCloseChannel(index);
	}
	
	public int mixSetData(int index, ByteBuffer pData, int nSize, long pts, int flags) {
		int i_err = just_mixer();
		if (i_err < 0) {
			return i_err;
		}
		return m_contrl.mixSetData(index, pData, nSize, pts, flags);
	}
	
	/**
	 * Checks media style 0 but not the state, so it can be called before preparation.
	 */
	public int SetDelayRender(int DelayTime)
	{
		if (m_contrl == null) {
			LogDebug.e(TAG, "SetDelayRender contrl null");
			return -1;
		}
		
		if (m_nMediaStyle != 0) {
			LogDebug.i(TAG, "m_nMediaStyle is not player " + m_nMediaStyle);
			return -1;
		}

		m_contrl.SetDelayRender(DelayTime);
		
		return 0;
	}
	
	/**
	 * No style or state check; the controller only has to exist.
	 */
	public int setCacheVRendInfo(boolean bHard, int nActWidth, int nActHeight, int codec_id)
	{
		if (m_contrl == null) {
			LogDebug.e(TAG, "SetDelayRender contrl null");
			return -1;
		}
		return m_contrl.setCacheVRendInfo(bHard, nActWidth, nActHeight, codec_id);
	}
	
	public int getRendVData(ByteBuffer buffer)
	{
		if (m_contrl == null) {
			LogDebug.e(TAG, "SetDelayRender contrl null");
			return -1;
		}
		return m_contrl.getRendVData(buffer);
	}
	
	/**
	 * Rejected from idle, so setDataSource must come first; the state stays 1 here and becomes 2
	 * only in onCtrlPrepared.
	 */
	public void prepareAsync() {
		LogDebug.i(TAG, "prepareAsync");
		if (m_contrl == null){
			LogDebug.e(TAG, "prepareAsync contrl null");
			return;
		}
		
		if (get_state() == 0) {
			LogDebug.e(TAG,  "prepareAsync state is idle err");
			return ;
		}
		m_contrl.prepareAsync();
		set_state(1);
		LogDebug.i(TAG, "prepareAsync end");
		return;
	}
	
	/**
	 * Needs any non-idle state and a media style that ConstVal.IsSyncWaitReay accepts, then
	 * returns the controller's code.
	 */
	public int capture_sync_wait()
	{
		LogDebug.i(TAG, "capture_sync_wait");
		if (m_contrl == null){
			LogDebug.e(TAG, "prepareAsync contrl null");
			return -1;
		}
		
		if (get_state() == 0) {
			LogDebug.e(TAG,  "prepareAsync state is idle err");
			return -1;
		}
		
		if (!ConstVal.IsSyncWaitReay(m_nMediaStyle)) {
			LogDebug.e(TAG, "capture_sync_wait fail m_nMediaStyle " + m_nMediaStyle);
			return -1;
		}
		
		int i_err = m_contrl.capture_sync_wait();
		LogDebug.i(TAG, "capture_sync_wait end i_err " + i_err);
		
		return i_err;		
	}
	
	/**
	 * The caller passes the codec style it expects, and the call is dropped unless that matches
	 * create_ex, the media style supports surfaces and the state is 2 or above. The holder's
	 * hashCode is logged only to tell holders apart.
	 */
	public void setDisplay(int nCodecStyle, SurfaceHolder sh, int width, int height, int rotate) {
		String strlog = "setDisplay i_nCodecStyle " + nCodecStyle + " holder ";
		if (sh != null) {
			strlog += sh.hashCode();
		}else {
			strlog += "null ";
		}
		LogDebug.i(TAG, strlog);
		if (m_contrl == null) {
			LogDebug.e(TAG, "setDisplay contrl null");
			return;
		}

		if (!ConstVal.IsSetSurface(m_nMediaStyle)) {
			LogDebug.i(TAG, "m_nMediaStyle is not support setSurface " + m_nMediaStyle);
			return ;
		}
		
		if (m_nCodecStyle != nCodecStyle) {
			LogDebug.i(TAG, "20150616 setDisplay m_nCodecStyle " + m_nCodecStyle + " != i_nCodecStyle " + nCodecStyle);
			return;
		}

		int state = get_state();		
		if (state < 2 ) {
			LogDebug.e(TAG, "setDisplay state return " +  m_state);
			return;
		}

		m_contrl.setDisplay(sh, width, height, rotate);
		LogDebug.i(TAG, "setDisplay end");
		return;
	}
	
	/**
	 * Same checks as setDisplay, for a bare Surface instead of a SurfaceHolder.
	 */
	public void setSurface(int nCodecStyle, Surface sh, int width, int height, int rotate) {
		String strlog = "setDisplay i_nCodecStyle " + nCodecStyle + " surface ";
		if (sh != null) {
			strlog += sh.hashCode();
		}else {
			strlog += "null ";
		}
		LogDebug.i(TAG, strlog);
		if (m_contrl == null) {
			LogDebug.e(TAG, "setDisplay contrl null");
			return;
		}

		if (!ConstVal.IsSetSurface(m_nMediaStyle)) {
			LogDebug.i(TAG, "m_nMediaStyle is not support setSurface " + m_nMediaStyle);
			return ;
		}
		
		if (m_nCodecStyle != nCodecStyle) {
			LogDebug.i(TAG, "20150616 setDisplay m_nCodecStyle " + m_nCodecStyle + " != i_nCodecStyle " + nCodecStyle);
			return;
		}
		
		int state = get_state();		
		if (state < 2 ) {
			LogDebug.e(TAG, "setDisplay state return " +  m_state);
			return;
		}

		m_contrl.setSurface(sh, width, height, rotate);
		LogDebug.i(TAG, "setDisplay end");
		return;
	}
	
	/**
	 * Returns -1 without a controller or before preparation.
	 */
	public int getSoundIdx(){
		if (m_contrl == null) {
			LogDebug.e(TAG, "getSoundIdx contrl null");
			return -1;
		}
		if (get_state() >= 2) {
			return m_contrl.getSoundIdx();
		}
		
		LogDebug.e(TAG, "getSoundIdx state err " + m_state);		
		return -1;		
	}
	
	/**
	 * Returns null without a controller or before preparation.
	 */
	public String getMediaInfo(){
		if (m_contrl == null) {
			LogDebug.e(TAG, "getSoundIdx contrl null");
			return null;
		}
		if (get_state() >= 2) {
			return m_contrl.getMediaInfo();
		}
		
		LogDebug.e(TAG, "getSoundIdx state err " + m_state);		
		return null;	
	}
	
	/**
	 * Needs state 3 or above (started or error) and reports failure as 0, not -1.
	 */
	public int ScreenShot(String strPath){
		if (m_contrl == null) {
			LogDebug.e(TAG, "ScreenShot contrl null");
			return 0;
		}
		if (get_state() >= 3) {
			return m_contrl.ScreenShot(strPath);
		}
		
		LogDebug.e(TAG, "ScreenShot state err " + m_state);
		return 0;
	}
	
	/**
	 * Same rule as ScreenShot: state 3 or above, failure reported as 0.
	 */
	public int RecVideo(String strPath){
		if (m_contrl == null) {
			LogDebug.e(TAG, "RecVideo contrl null");
			return 0;
		}
		if (get_state() >= 3) {
			return m_contrl.RecVideo(strPath);
		}
		
		LogDebug.e(TAG, "RecVideo state err " + m_state);
		return 0;
	}
	
	/**
	 * Needs state 2 or above and the UI listener's consent. The controller is started before
	 * FirstStartProc, so the one-time seek follows the start. start itself never sets state 3;
	 * that comes from onCtrlInfo or, for codec style 2, from onCtrlPrepared.
	 */
	public void start() {
		LogDebug.i(TAG, "start");
		if (m_contrl == null){
			LogDebug.e(TAG, "start contrl null");
			return;
		}
		if (get_state() < 2) {
			LogDebug.e(TAG, "start state err " + m_state);
			return ;
		}

		// The internal listener answers false when no UI listener has been set through
		// set_listen.
		if (!m_playCtrlisten.onCtrlIsCanStart()) {
			LogDebug.e(TAG, "onCtrlIsCanStart false no start!");
			return;
		}else {
			m_contrl.start();
			FirstStartProc();
			LogDebug.i(TAG, "start end");
		}
		return;
	}
	
	/**
	 * Runs once per create_ex. For codec style 2 it seeks to the time stored by setDataSource and
	 * clears it, and for every style it clears the flag. For example, nRecordTime 5000 with codec
	 * style 2 gives seekTo(5000) on the first start only.
	 */
	private void FirstStartProc(){
		if (m_bIsFirstStart) {
			if (m_nCodecStyle == 2) {
				m_contrl.seekTo(m_nRecordTime);
				m_nRecordTime = 0;
			}
			m_bIsFirstStart = false;
		}
	}
	
	/**
	 * Both pause variants call the controller's pause, with true here and false in pause(), and
	 * neither changes m_state.
	 */
	public int try_pause() {
		LogDebug.i(TAG, "try_pause");
		int i_err = -1;
		
		if (m_contrl == null){
			LogDebug.e(TAG, "try_pause contrl null");
			return i_err;
		}
		if (get_state() < 2) {
			LogDebug.e(TAG, "try_pause state err " + m_state);
			return i_err;
		}

		i_err = 0;
		m_contrl.pause(true);
		LogDebug.i(TAG, "try_pause end");
		
		return i_err;
	}

	public int pause() {
		LogDebug.i(TAG, "pause");
		int i_err = -1;
		
		if (m_contrl == null){
			LogDebug.e(TAG, "pause contrl null");
			return i_err;
		}
		if (get_state() < 2) {
			LogDebug.e(TAG, "pause state err " + m_state);
			return i_err;
		}

		i_err = 0;
		m_contrl.pause(false);
		LogDebug.i(TAG, "pause end");
		
		return i_err;
	}
	
	/**
	 * Calls the controller's start directly, skipping the onCtrlIsCanStart check and
	 * FirstStartProc.
	 */
	public int resume() {
		LogDebug.i(TAG, "resume");
		int i_err = -1;
		
		if (m_contrl == null){
			LogDebug.e(TAG, "resume contrl null");
			return i_err;
		}
		if (get_state() < 2) {
			LogDebug.e(TAG, "resume state err " + m_state);
			return i_err;
		}

		i_err = 0;
		m_contrl.start();
		LogDebug.i(TAG, "pause end");
		
		return i_err;
	}
	
	/**
	 * Passes the result code to the controller once the session is prepared.
	 */
	public void io_proc(int suc){
		LogDebug.i(TAG, "io proc");
		
		if (m_contrl == null){
			LogDebug.e(TAG, "io proc contrl null");
			return;
		}
		if (get_state() < 2) {
			LogDebug.e(TAG, "io proc state err " + m_state);
			return;
		}

		m_contrl.io_proc(suc);
		LogDebug.i(TAG, "io proc end");
		
		return;
	}
	
	/**
	 * Media style 10 only, and only from state 3 or above.
	 */
	public void SetRendSyncValid(){
		if (m_contrl == null) {
			return;
		}
		
		if (get_state() < 3) {
			return;
		}
		
		if (m_nMediaStyle != 10) {
			LogDebug.e(TAG, "m_nMediaStyle is not valid" + m_nMediaStyle);
			return ;
		}
		
		m_contrl.SetRendSyncValid();
	}
	
	/**
	 * Also media style 10, but allowed from state 2.
	 */
	public void changeToMain(){
		if (m_contrl == null) {
			return;
		}
		
		if (get_state() < 2) {
			return;
		}
		
		if (m_nMediaStyle != 10) {
			LogDebug.e(TAG, "m_nMediaStyle is not valid" + m_nMediaStyle);
			return ;
		}
		
		m_contrl.changeToMain();
	}
	/**
	 * No media style check; the callback goes to the controller once the state is 2 or above.
	 */
	public void set_synth_ui_cb(STTimeSyncCb listener){
		if (m_contrl == null) {
			return;
		}
		
		if (get_state() < 2) {
			return;
		}
		
		m_contrl.set_synth_ui_cb(listener);
	}
	
	/**
	 * Returns false both when the controller says so and when the session is not prepared.
	 */
	public boolean JustStream(int nTime) {
		if (m_contrl == null) {
			return false;
		}
		
		if (get_state() < 2) {
			return false;
		}
		
		return m_contrl.JustStream(nTime);
	}

	/**
	 * Without a controller or below state 3 this returns 3, not an error, while a wrong media
	 * style returns -1; callers must tell these apart from the controller's own codes.
	 */
	public int SynthRunProc(){
		int i_err = 3;
		if (m_contrl == null) {
			return i_err;
		}
		
		if (get_state() < 3) {
			return i_err;
		}
		
		if (m_nMediaStyle != 10) {
			LogDebug.e(TAG, "m_nMediaStyle is not valid" + m_nMediaStyle);
			return -1;
		}
		
		i_err = m_contrl.SynthRunProc();
		return i_err;
	}
	
	/**
	 * Available from state 2, while getCurrentPosition needs state 3.
	 */
	public int getDuration() {
		if (m_contrl == null) {
			return -1;
		}
		
		if (get_state() < 2) {
			return -1;
		}
		
		return m_contrl.getDuration();
	}
	
	public int getCurrentPosition() {
		if (m_contrl == null) {
			return -1;
		}
		
		if (get_state() < 3) {
			return -1;
		}
		
		return m_contrl.getCurrentPosition();
	}
	
	public int ThumbNum(){
		if (m_contrl == null) {
			return 0;
		}
		
		if (get_state() < 2) {
			return 0;
		}
		
		return m_contrl.ThumbNum();
	}
	
	/**
	 * Returns 0 once the call is forwarded, without reading a result from the controller.
	 */
	public int seekTo(int msec) {
		LogDebug.i(TAG, "seekTo");
		int i_err = -1;
		if (m_contrl == null){
			LogDebug.e(TAG, "seekTo contrl null");
			return i_err;
		}
		
		if (get_state() < 2) {
			LogDebug.e(TAG, "seekTo state err " + m_state);
			return i_err;
		}
		i_err =0;
		m_contrl.seekTo(msec);
		LogDebug.i(TAG, "seekTo end");
		return i_err;
	}
	
	/**
	 * Forwards the flag from state 2 upward and returns 0.
	 */
	public int setSilence(boolean isSil) {
		int i_err = -1;
		if (m_contrl == null){
			LogDebug.e(TAG, "setSilence contrl null");
			return i_err;
		}
		
		if (get_state() < 2) {
			LogDebug.e(TAG, "setSilence state err " + m_state);
			return i_err;
		}
		i_err =0;
		m_contrl.setSilence(isSil);
		LogDebug.i(TAG, "seekToEx end");
		return i_err;
	}
	
	public int seekToEx(int endTime, int curTime) {
		LogDebug.e(TAG, "not support seekToEx");
		m_contrl.seekToEx(endTime, curTime);
		
		return -1;
	}
	
	/**
	 * Returns 0 when there is no controller or the state is below 2; getVideoHeight follows the
	 * same rule.
	 */
	public int getVideoWidth() {
		LogDebug.i(TAG, "getVideoWidth");
		if (m_contrl == null) {
			LogDebug.e(TAG, "seekTo contrl null");
			return 0;
		}
		if (get_state() >= 2) {
			return m_contrl.getVideoWidth();
		}
		LogDebug.e(TAG, "seekTo state err " + m_state);
		return 0;
	}
	public int getVideoHeight() {
		LogDebug.i(TAG, "getVideoHeight");
		if (m_contrl == null) {
			LogDebug.e(TAG, "seekTo contrl null");
			return 0;
		}
		if (get_state() >= 2) {
			return m_contrl.getVideoHeight();
		}
		LogDebug.e(TAG, "seekTo state err " + m_state);
		return 0;
	}
	
	/**
	 * Returns to idle but keeps the controller, the UI listener and m_sync_time, so create_ex can
	 * reuse the PlayerControl.
	 */
	public void stop() {
		LogDebug.i(TAG, "stop");

		if (m_contrl != null) {
			m_contrl.stop();
			set_state(0);
		}
		LogDebug.i(TAG, "stop end");
	}

	/**
	 * Like stop, but also clears the recorded capture times in m_sync_time.
	 */
	public void reset() {
		LogDebug.i(TAG, "reset");

		if (m_contrl != null) {
			m_contrl.reset();
			LogDebug.i(TAG, "reset enter! set idle state");
			set_state(0);
		}
		if (m_sync_time != null) {
			m_sync_time.reset();
		}
		LogDebug.i(TAG, "reset end");
	}
	
	/**
	 * Drops the controller and the UI listener. After this, create_ex builds a new PlayerControl
	 * and a new m_sync_time.
	 */
	public void release() {
		LogDebug.i(TAG, "release");

		if (m_contrl != null) {
			m_contrl.release();
			set_state(0);
			m_uictrlisten = null;
			m_contrl = null;
		}
		if (m_sync_time != null) {
			m_sync_time.release();
			m_sync_time = null;
		}
		LogDebug.i(TAG, "release end");
	}

	/**
	 * Internal listener given to PlayerControl. It is the only code that sets states 2, 3 and 4,
	 * and it forwards each event to m_uictrlisten when one is set.
	 */
	private ControlInterf m_playCtrlisten = new ControlInterf() {

		@Override
		public void onCtrlPrepared() {
			LogDebug.i(TAG, "20161010 set state prepared!");
			// The state changes before the UI is told, so calls the UI makes from its
			// onCtrlPrepared pass the prepared checks.
			set_state(2);
			if (m_uictrlisten != null) {
				m_uictrlisten.onCtrlPrepared();
			}
			// Only codec styles 1 and 2 go on to get a 0x0 size-changed event; others stop here.
			if (m_nCodecStyle != 1 && m_nCodecStyle != 2) {
				return;
			}
			
			if (m_uictrlisten != null) {
				m_uictrlisten.onCtrlVideoSizeChanged(0, 0);
			}
			
			if (m_nCodecStyle != 2) {
				return;
			}
			
			// Codec style 2 counts as started right at prepare, so ScreenShot, RecVideo and
			// getCurrentPosition work without a rendering event.
			set_state(3);
			// On API levels below JELLY_BEAN_MR1 the UI also gets info code 3 directly; it
			// bypasses onCtrlInfo below, so it does not set the state again.
			if (m_uictrlisten != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				m_uictrlisten.onCtrlInfo(3, 0);
			}
			return;
		}

		@Override
		public void onCtrlCompletion() {
			if (m_uictrlisten != null) {
				m_uictrlisten.onCtrlCompletion();
			}
		}

		@Override
		public void onCtrlBufferingUpdate(int percent) {
			if (m_uictrlisten != null) {
				m_uictrlisten.onCtrlBufferingUpdate(percent);
			}
		}

		@Override
		public boolean onCtrlInfo(int what, int extra) {	
			// Without a UI listener the event is answered with true before the check below, so
			// code 3 then leaves the state unchanged.
			if (m_uictrlisten == null) {
				return true;
			}

			// video rendering started
			if (what == 3) {
				set_state(3);
			}
			
			return m_uictrlisten.onCtrlInfo(what, extra);
		}
		
		@Override
		public boolean onCtrlError(int what, int extra){
			// Without a UI listener the state is not set to 4.
			if (m_uictrlisten == null) {
				return true;
			}

			// State 4 is still at least 2 and 3, so the prepared and started checks elsewhere keep
			// passing; only stop, reset or release return to idle.
			set_state(4);

			return m_uictrlisten.onCtrlError(what, extra);
		}

		@Override
		public void onCtrlSeekComplete() {
			if (m_uictrlisten != null) {
				m_uictrlisten.onCtrlSeekComplete();
			}
		}

		@Override
		public void onCtrlVideoSizeChanged(int width, int height){
			if (m_uictrlisten != null) {
				m_uictrlisten.onCtrlVideoSizeChanged(width, height);
			}
		}
		
		@Override
		public boolean onCtrlIsCanStart(){
			if (m_uictrlisten == null) {
				return false;
			}
			return m_uictrlisten.onCtrlIsCanStart();
		}
		
		@Override
		public void onCtrlPlayerOpen(SurfaceHolder sh){
			if (m_uictrlisten != null) {
				m_uictrlisten.onCtrlPlayerOpen(sh);
			}
		}
		
		@Override
		public void onCtrlSubtileInfo(int nSubLine, int nSubIdx, int nSubFont, int nSubColor){
			if (m_uictrlisten != null) {
				m_uictrlisten.onCtrlSubtileInfo(nSubLine, nSubIdx, nSubFont, nSubColor);
			}
		}
		
		@Override
		public void onCtrlEditInfo(int nEditIdx, int nEditType, long EditTime, long Duration){
			if (m_uictrlisten != null) {
				m_uictrlisten.onCtrlEditInfo(nEditIdx, nEditType, EditTime, Duration);
			}
		}
	};

	/**
	 * Forwards the holder to the UI listener only while idle; nCodecStyle is not used.
	 */
	public void surfaceCreated(int nCodecStyle, SurfaceHolder holder){
		if (get_state() == 0 &&
				m_uictrlisten != null) {
			m_uictrlisten.onCtrlPlayerOpen(holder);
		}
	}

}
