/*
 * Plays an ordered list of media segments as one continuous timeline, with one SGSinglePlayer per
 * segment added through addMedia. A time controller maps a global position to a segment index and
 * an offset inside it, a segment index controller tracks which segment is playing, and a frame
 * controller keeps per-segment frame index offsets. Each player gets an SGMediaListen and an
 * STTimeSyncCbIm bound to its segment index; these translate per-segment events and timestamps
 * into global ones and start the next segment at demux end or completion. Surface, silence, audio
 * scale and render cache settings are stored here, pushed to the playing player, and reapplied to
 * later segments when they prepare or start rendering.
 */
package com.aldania.player;

import android.view.Surface;

import com.aldania.synth.STTimeSyncCb;
import com.aldania.utils.SUFrameIdxCtrl;
import com.aldania.utils.SUSegIdxCtrl;
import com.aldania.utils.SUTimeCtrl;
import com.nativecore.utils.LogDebug;
import com.utils.base.BasePlayer;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SGMulSegManager {
	
	private final static String TAG = "SGMulSegManager";
	/**
	 * Kept so that segments begun later through pri_begin, or prepared later, get the same mute
	 * state as the playing one.
	 */
	private boolean m_bSilence = false;
	
	/**
	 * Cleared only by a successful pause lookup; read when a segment prepares or starts rendering,
	 * so a segment reached while paused stays paused.
	 */
	private boolean m_bIsPlaying = true;
	private Surface m_surface = null;
	private float m_aud_scale = 1.0f;
	private SUSegIdxCtrl m_seg_ctrl = null;
    private SGPlayerListen m_ui_listen = null;
    private SUTimeCtrl m_time_ctrl = null;
    /**
     * A player's position in this list is its segment index, used by getSegFromIdx.
     */
    private ArrayList<SGSinglePlayer> m_mediacapList = null;
    private STTimeSyncCb m_ui_time_cb = null;
    /**
     * Last frame index reported through any segment's VidRenderTime; pri_update_time uses it to
     * size a segment's frame count.
     */
    private int m_nFrameIdx = 0;
	private SUFrameIdxCtrl m_frame_ctrl = null;
	
	public SGMulSegManager(){
		m_mediacapList = new ArrayList<SGSinglePlayer>();
		m_time_ctrl = new SUTimeCtrl();
		m_seg_ctrl = new SUSegIdxCtrl();
		m_frame_ctrl = new SUFrameIdxCtrl();
	}
	
    public void set_time_ctrl_cb(STTimeSyncCb ui_cb){
    	m_ui_time_cb = ui_cb;
    }
	
	/**
	 * Relays one segment's timing to m_ui_time_cb after shifting pts by the segment's start offset
	 * and the frame index by its frame offset; for example, with a start offset of 5000, a segment
	 * pts of 200 reaches the UI as 5200.
	 */
	public class STTimeSyncCbIm implements STTimeSyncCb{
		
		private int m_nIdx = 0;
		
		public STTimeSyncCbIm(int idx){
			m_nIdx = idx;
		}

		@Override
		public long GetReferenceTime(int frameIdx) {
			return 0;
		}

		@Override
		public int IsRend(long pts, int frameIdx) {
			return 0;
		}

		@Override
		public int VidRenderTime(int frameIdx, long pts, long realpts) {
			// With no UI callback this answers 0 and leaves m_nFrameIdx unchanged.
			if(m_ui_time_cb == null)
				return 0;
			
			m_nFrameIdx = frameIdx;
			long offset = m_time_ctrl.getSegStartOffset(m_nIdx);
			int offsetIdx = frameIdx + m_frame_ctrl.getFrameOffset(m_nIdx);
			return m_ui_time_cb.VidRenderTime(offsetIdx, pts + offset, realpts + offset);
		}

		@Override
		public int GetSpeedTempo(long pts) {
			// Falls back to 100 when no UI callback is set.
			if(m_ui_time_cb == null)
				return 100;
			
			long offset = m_time_ctrl.getSegStartOffset(m_nIdx);			
			return m_ui_time_cb.GetSpeedTempo(pts + offset);
		}
		
		@Override
		public int GetSpeedTempoRatio(long pts) {
			if(m_ui_time_cb == null)
				return 100;
			
			long offset = m_time_ctrl.getSegStartOffset(m_nIdx);			
			return m_ui_time_cb.GetSpeedTempoRatio(pts + offset);
		}
	}
	
	public void set_listen(SGPlayerListen listen){
		m_ui_listen = listen;
	}
	
	/**
	 * A missing player gives codec style 0, so it also counts as soft codec here.
	 */
	private boolean pri_is_softcodec(int idx){
		
		SGSinglePlayer player = getSegFromIdx(idx);
		int codec = player != null? player.getCodecStyle():0;
		if(codec == 0)
			return true;
		
		return false;
	}
	
	/**
	 * Passing true makes pri_seek_proc begin the target segment rather than seekTo inside it; a
	 * negative result is logged and returned.
	 */
	public int begin(int start_pos){
		
		int ret = pri_seek_proc(start_pos, true);	
		if(ret < 0){
			LogDebug.e(TAG, "seek proc error");
		}
		
		return ret;
	}
	
	/**
	 * Stored before applying so that segments started later inherit it.
	 */
	public void setSilence(boolean bIsSilence){
		m_bSilence = bIsSilence;
		SGSinglePlayer player = getSegFromIdx(m_seg_ctrl.getPlayingIdx());
		if(player != null)
			player.setSilence(bIsSilence);
	}

	/**
	 * Returns -1 and keeps m_bIsPlaying unchanged when no playing player is found.
	 */
	public int pause(){
		int ret = -1;
		SGSinglePlayer player = getSegFromIdx(m_seg_ctrl.getPlayingIdx());
		if(player != null){
			m_bIsPlaying = false;
			ret = player.pause();
		}
			
		return ret;
	}
	
	public int resume(){
		int ret = 0;
		SGSinglePlayer player = getSegFromIdx(m_seg_ctrl.getPlayingIdx());
		if(player != null){
			m_bIsPlaying = true;
			ret = player.resume();
		}
			
		return ret;
	}
	
	public int seekTo(int pos){
		LogDebug.i(TAG, "seekTo " + pos);
		return pri_seek_proc(pos, false);
	}
	
	private int pri_begin(SGSinglePlayer player, int pos){
		return player.begin(pos, m_bSilence);
	}
	
	public void reset(){
		pri_totoal_reset();
	}
	
	/**
	 * Clamps into the range 0 to total duration; with duration 10000, -5 becomes 0 and 12000
	 * becomes 10000.
	 */
	private int pri_correct_seek_pos(int pos){
		
		int nDuration = m_time_ctrl.getDuration();
		int nNewPos = pos;
		if(pos < 0){
			LogDebug.i(TAG, "begine start_pos not correct, set zero " + pos);
			nNewPos = 0;
		}
		if(nNewPos > nDuration){
			LogDebug.i(TAG, "begine start_pos " + nNewPos + " > dur set dur " + nDuration);
			nNewPos = nDuration;
		}
		
		return nNewPos;
	}
	
	/**
	 * Maps the clamped position to a segment and an in-segment offset; a target equal to the
	 * playing segment is begun or seeked in place, while any other target updates the playing
	 * index, resets every player, tells the UI and begins the target at that offset.
	 */
	private int pri_seek_proc(int pos, boolean bBeginPlay){
		
		int nCurrentSegPos = 0;
		int nSeekto_segIdx = 0;
		int nPlayingIdx = 0;
		int nRet = -1;
		
		pos = pri_correct_seek_pos(pos);		
		// A negative result is returned as is; in the same-segment path without begin, this value
		// is also what the method returns, as player.seekTo's result is not kept.
		nRet = nCurrentSegPos = m_time_ctrl.getSegFromTime(pos);
		if(nCurrentSegPos < 0){
			LogDebug.e(TAG, "seekto pos fail");
			return nRet;
		}
		
		nSeekto_segIdx = m_time_ctrl.getSegIdx();
		if(nSeekto_segIdx < 0)
			return nRet;
		
		nCurrentSegPos = m_time_ctrl.getSegPos();
		nPlayingIdx = m_seg_ctrl.getPlayingIdx();		
		if(IsSeekCurSeg(nPlayingIdx, nSeekto_segIdx)){
			
			SGSinglePlayer player = getSegFromIdx(nSeekto_segIdx);
			if(null != player){
				if(bBeginPlay){
					nRet = pri_begin(player, nCurrentSegPos);
					if(nRet < 0)
						return nRet;
					
				}else{
					// Resetting every segment after the target drops a next segment already begun
					// by flow play, so it starts again from 0 when reached.
					int nNextIdx = nSeekto_segIdx + 1;
					pri_total_reset_from_idx(nNextIdx);
					LogDebug.i(TAG, "pri_total_reset_from_idx next seg " + nNextIdx);
					player.seekTo(nCurrentSegPos);
				}
				
				LogDebug.i(TAG, "seek the current segment idx " + nSeekto_segIdx + " off " + nCurrentSegPos);
			}else{
				nRet = -1;
			}
			
		}else{
			UpdateIdx(nSeekto_segIdx);
			// Resets all players, including the one that was playing, before beginning the target.
			pri_totoal_reset();
			if(null != m_ui_listen)
				m_ui_listen.onSeekAnotherSeg(nSeekto_segIdx);
			SGSinglePlayer player = getSegFromIdx(nSeekto_segIdx);
			if(null != player){
				nRet = pri_begin(player, nCurrentSegPos);
				if(nRet < 0)
					return nRet;
				
				LogDebug.i(TAG, "seek the another segment idx " + nSeekto_segIdx + " current segment idx " + nPlayingIdx + " off " + nCurrentSegPos);
			}else
				nRet = -1;
		}
		
		return nRet;
	}
	
	public void setSurface(Surface surface){
		m_surface = surface;
		SGSinglePlayer player = getSegFromIdx(m_seg_ctrl.getPlayingIdx());
			
		if(player != null){
			player.setSurface(surface);			
		}
	}
	
	public int setAudScale(float fscale){
		m_aud_scale = fscale;
		SGSinglePlayer player = getSegFromIdx(m_seg_ctrl.getPlayingIdx());
		if(player != null){
			player.setAudScale(fscale);
		}
		
		return 0;
	}
	
	/**
	 * Render cache settings, pushed to each segment when it reports info 3 in onPlayerInfo.
	 */
	boolean m_IsCacheVRend = false;
	int  m_VRendWidth  = 180;
	int  m_VRendHeight = 320;
	int  m_VRendPixFmt = 17;
	public void setCacheVRendInfo(boolean _IsCacheVRend, int _VRendWidth, int _VRendHeight, int _VRendPixFmt){
		SGSinglePlayer player = getSegFromIdx(m_seg_ctrl.getPlayingIdx());
		if(player != null){
			player.setCacheVRendInfo(_IsCacheVRend, _VRendWidth, _VRendHeight, _VRendPixFmt);
		}
		
		m_IsCacheVRend = _IsCacheVRend;
		m_VRendWidth   = _VRendWidth;
		m_VRendHeight  = _VRendHeight;
		m_VRendPixFmt  = _VRendPixFmt;
	}
	
	/**
	 * Releases each non-null player, then sets the list and the time and frame controllers to
	 * null.
	 */
	public void release(){
		
		if(m_mediacapList != null){
			
			for(int i=0; i<m_mediacapList.size(); i++){
				SGSinglePlayer player = m_mediacapList.get(i);
				if(player == null){
					continue;
				}
				
				player.release();
			}	
			m_mediacapList.clear();
			m_mediacapList = null;
		}	
		
		if(m_time_ctrl != null){
			m_time_ctrl.release();
			m_time_ctrl = null;
		}
		
		if(m_frame_ctrl != null){
			m_frame_ctrl.release();
			m_frame_ctrl = null;
		}
	}
	
	/**
	 * Null info is ignored; both listeners are bound to m_seg_ctrl.getSegIdx() read before
	 * addSegIdx advances it, matching the index the new player gets in the list.
	 */
	public void addMedia(SGPlayerInfo info){
		
		if(info == null){
			return;
		}
		
		// The preset duration stands as the segment length until onPlayerPrepared or
		// pri_update_time replaces it.
		m_time_ctrl.addTimeObj(info.getPresetDuration());
		m_frame_ctrl.addFrameIdxObj();
		SGSinglePlayer player = new SGSinglePlayer();
		player.setPlayerInfo(info);
		player.setMediaListen(new SGMediaListen(m_seg_ctrl.getSegIdx()));
		player.set_time_ctrl_cb(new STTimeSyncCbIm(m_seg_ctrl.getSegIdx()));
		m_mediacapList.add(player);

		m_seg_ctrl.addSegIdx();
	}
	
	private void pri_totoal_reset() {
		for(int i=0; i<m_mediacapList.size(); i++){
			SGSinglePlayer player = getSegFromIdx(i);			
			player.reset();
		}
	}
	
	/**
	 * A start index at or past the segment count does nothing.
	 */
	private void pri_total_reset_from_idx(int i_nIdx) {
		
		int nSegCnt = m_mediacapList.size();
		if(i_nIdx >= nSegCnt)
			return;
		
		for(int i=i_nIdx; i<nSegCnt; i++){
			SGSinglePlayer player = getSegFromIdx(i);			
			player.reset();
			LogDebug.i(TAG, "20171019 pri_total_reset_from_idx i " + i);
		}
	}
	
	public int getDuration(){
		
		return m_time_ctrl.getDuration();
	}
	
	/**
	 * Adds the segment start offset to the playing player's position; a segment starting at 8000
	 * and at 1500 gives 9500, and a negative position or no player gives -1.
	 */
	public int getCurrentPosition() {
		
		int nRet = -1;
		int nIdx = m_seg_ctrl.getPlayingIdx();
		SGSinglePlayer player = getSegFromIdx(nIdx);
		if(null != player){
			nRet = player.getCurrentPosition();
			if(nRet >= 0){
				int nSegOffset = m_time_ctrl.getSegStartOffset(nIdx);
				nRet += nSegOffset;
			}else{
				nRet = -1;
			}
		}
		
		return nRet;
	}
	
	/**
	 * One instance per segment; m_nCurIdx is that segment's index, which may differ from the
	 * playing index when a segment is begun ahead under flow play.
	 */
	public class SGMediaListen implements BasePlayer.player_listen{
    	
    	private int m_nCurIdx = 0;
    	
    	public SGMediaListen(int idx){
    		m_nCurIdx = idx;
    	}
    	
       	private void pri_err(int ext, int info){    		
			if(null != m_ui_listen)
				m_ui_listen.onErr(m_nCurIdx, ext, info);			
		}
       	
       	private void pri_err(int idx, int ext, int info){
			if(null != m_ui_listen)
				m_ui_listen.onErr(idx, ext, info);			
		}
    	
    	private boolean IsPlayingSeg(){
    		return m_seg_ctrl.IsPlayingCurSeg(m_nCurIdx);
    	}

		@Override
		public void onPlayerPrepared(int width, int height) {
			if(null != m_ui_listen)
				m_ui_listen.onSegPrepared(m_nCurIdx, width, height);
			
			// Only the playing segment's duration is written, so a segment prepared ahead does not
			// change the timeline yet.
			if(IsPlayingSeg()){
				m_time_ctrl.updateTime(m_nCurIdx, getSegFromIdx(m_nCurIdx).getDuration());
			}
			
			SGSinglePlayer player = getSegFromIdx(m_nCurIdx);
			player.setAudScale(m_aud_scale);
			player.setSilence(m_bSilence);
			// A segment prepared while the manager is paused is paused too.
			if(m_bIsPlaying == false)
				player.try_pause();
			
			LogDebug.i(TAG, "20171031 idx " + m_nCurIdx + " width " + width + " height " + height);
		}
		
		/**
		 * When a segment played past its recorded duration, the duration becomes the actual end
		 * and its frame count becomes the last rendered frame index plus one; recorded 4000 and
		 * ended at 4100 gives 4100.
		 */
		private void pri_update_time(int idx, int true_pos){
			int duration = m_time_ctrl.getSegDuration(idx);
			if(true_pos > duration){
				LogDebug.i(TAG, "complete seg curPos " + true_pos + " > duration " + duration + " so update ");
				m_time_ctrl.updateTime(idx, true_pos);
				m_frame_ctrl.updateSegFrameSize(idx, m_nFrameIdx + 1);
			}
		}

		@Override
		public void onPlayerComplete() {
			SGSinglePlayer player = getSegFromIdx(m_nCurIdx);
			LogDebug.i(TAG, "20171031 onPlayerComplete m_nCurIdx " + m_nCurIdx + " reset player curPos " + player.getCurrentPosition());
			
			if(null != m_ui_listen)
				m_ui_listen.onSegComplete(m_nCurIdx);
				
			pri_update_time(m_nCurIdx, player.getCurrentPosition());
			
			// Completion from a segment that is not the playing one is reported to the UI as error
			// -1, -1.
			if(!IsPlayingSeg()){
				LogDebug.e(TAG, "onPlayerComplete playing error m_nCurIdx " + m_nCurIdx + " playingidx " + m_seg_ctrl.getPlayingIdx());
				pri_err(-1, -1);
				return;
			}
			int playingIdx = m_seg_ctrl.getPlayingIdx();
			LogDebug.i(TAG, "onPlayerComplete curIdx " + m_nCurIdx + " playingIdx " + playingIdx );
			// On the last segment only the total-complete callback runs; otherwise the finished
			// player is reset and the next one is either released for rendering or begun now.
			if(m_seg_ctrl.IsCompleteEofSeg())
			{
				pri_complete_proc();
			}
			else
			{
				player.reset();				
				
				//flow play render next
				if(IsFlowPlay()){
					pri_render_next();
				}
				else{
					int nRet = pri_begin_next_player();
					if(nRet < 0){
						LogDebug.i(TAG, "pri_begin_next_player begin next fail");
					}else{
						LogDebug.i(TAG, "flow play no, after pre complete, begin next");
					}
				}
				
				// Advanced only after pri_render_next, which finds the next segment from the
				// playing index, so moving this earlier would skip a segment.
				int nTempIdx = m_seg_ctrl.getPlayingIdx() + 1;
				UpdateIdx(nTempIdx);
			}
		}
		
		/**
		 * Returns 0 without doing anything when there is no valid next segment.
		 */
		private int pri_begin_next_player(){
			int nRet = 0;
			int nNextIdx = m_nCurIdx + 1;
			if(m_seg_ctrl.IsSegValid(nNextIdx)){
				
				LogDebug.i(TAG, "20171031 flow play yes, demux begin nextplayer " + nNextIdx);
				// Resets from the next segment onward so it begins fresh at position 0.
				pri_total_reset_from_idx(nNextIdx);
				nRet = pri_begin_next(nNextIdx);
			}
			
			return nRet;
		}

		@Override
		public void onPlayerBuffering(int percent) {
			if(null != m_ui_listen)
				m_ui_listen.onPlayerBuffering(percent);
		}

		@Override
		public void onPlayerInfo(int what, int extra) {
			if(null != m_ui_listen)
				m_ui_listen.onSegInfo(m_nCurIdx, what, extra);
			
			switch (what) {
			// demuxing of this segment ended, next player may begin
			case 2048:
				if(IsFlowPlay())
				{
					pri_begin_next_player();
				}else{
					
					LogDebug.i(TAG, "20171031 flow play no, demux not begin nextplayer, delay complete");
				}
				break;
			// rendering started
			case 3:
				// Rendering has started, so the cached render settings and the play or pause state
				// are applied to this segment.
				getSegFromIdx(m_nCurIdx).setCacheVRendInfo(m_IsCacheVRend, m_VRendWidth, m_VRendHeight, m_VRendPixFmt);
				if(m_bIsPlaying == false)
					getSegFromIdx(m_nCurIdx).pause();
				else
					getSegFromIdx(m_nCurIdx).resume();
				break;
			default:
				break;
			}
		}

		@Override
		public void onPlayerErr(int what, int extra) {
			pri_err(what, extra);
		}

		@Override
		public void onQuerySurface() {
			
			// The surface always goes to the playing player, which may not be this segment's.
			SGSinglePlayer player = getSegFromIdx(m_seg_ctrl.getPlayingIdx());

			// For soft codec the query must come from the playing segment, else it is reported as
			// error -1, -1; with no surface set, the UI is asked for one.
			if(pri_is_softcodec(m_nCurIdx)){
				
				if(!IsPlayingSeg()){
					LogDebug.e(TAG, "onQuerySurface error m_nCurIdx " + m_nCurIdx + " playingidx " + m_seg_ctrl.getPlayingIdx());
					pri_err(-1, -1);
					return;
				}
				
				player.setSurface(m_surface);
				if(m_surface == null && m_ui_listen != null)
					m_ui_listen.onQuerySurface(m_nCurIdx);
			}else{
				player.setSurface(m_surface);
			}
		}
		
		private void pri_complete_proc(){
			if(null != m_ui_listen)
				m_ui_listen.onSegTotalComplete();
			LogDebug.i(TAG, "eof ui callback");
		}
		
		/**
		 * Sets delay render 1 on the segment after the playing one; a hardware codec segment is
		 * also resumed and given the surface.
		 */
		private void pri_render_next(){	
			
			int nCurIdx = m_seg_ctrl.getPlayingIdx();
			int nNextIdx = nCurIdx + 1;
			LogDebug.i(TAG, "onPlayerComplete setDelayRender end set delayrender end idx " + nNextIdx);			
			SGSinglePlayer player = getSegFromIdx(nNextIdx);
			player.setDelayRender(1);
			
			if(!pri_is_softcodec(nNextIdx)){
				player.resume();
				player.setSurface(m_surface);
			}
		}

		@Override
		public void onRendVideoData(ByteBuffer data, int format, int width, int height) {
			if(null != m_ui_listen)
				m_ui_listen.onRendVideoData(m_nCurIdx, data, format, width, height);
		}
		
		/**
		 * Begins the segment at 0 and reports failure with that segment's index; under flow play
		 * it sets delay render 0, which pri_render_next later sets to 1 when the previous segment
		 * completes.
		 */
		private int pri_begin_next(int nNextIdx){
			SGSinglePlayer player = getSegFromIdx(nNextIdx);	
			int nRet = pri_begin(player, 0);
			if(nRet < 0){
				pri_err(nNextIdx, -1, -1);
				return -1;
			}
			
			LogDebug.i(TAG, "demuxend begin next seg setDelayRender start nNextIdx " + nNextIdx);
			if(IsFlowPlay())
				player.setDelayRender(0);

			return 0;
		}
    }
	
	
	/**
	 * Defaults to true, so segments are begun ahead at demux end unless the caller turns it off.
	 */
	private boolean m_bFlowPlay = true;
	public void setFlowPlay(boolean bIsStart){
		m_bFlowPlay = bIsStart;
	}
	
	private boolean IsFlowPlay(){
		return m_bFlowPlay;
	}	
	
	private void UpdateIdx(int nIdx){
		m_seg_ctrl.UpdatePlayingIdx(nIdx);
	}
	
	/**
	 * An index at or past the segment count is logged and gives null.
	 */
	private SGSinglePlayer getSegFromIdx(int i_nIdx){
				
		int nSegCnt = m_seg_ctrl.getSegCnt();
		if(i_nIdx >= nSegCnt){
			LogDebug.e(TAG, " getSegFromIdx i_nIdx " + i_nIdx + " > segcnt " + nSegCnt);
			return null;
		}
		
		return m_mediacapList.get(i_nIdx);
	}
	
	private boolean IsSeekCurSeg(int playinfIdx, int seekIdx){
		return playinfIdx == seekIdx;
	}
}
