/*
 * Wraps an SGMulPlay. It forwards playback calls to it and adjusts what comes back. The player's
 * events go to the inner m_sg_listen, which passes them to the UI listener given to set_listen.
 * The one exception is total completion while looping: instead of notifying, it restarts from the
 * start time recorded by begin. Time callbacks from the player go through m_inner_synth_cb, which
 * adds m_time_offset before reporting render times and before looking up speed ratios in
 * m_speed_manager. The lookups share the m_speed_obj lock with set_speed.
 */
package com.aldania.player;

import android.view.Surface;

import com.aldania.synth.STTimeSyncCb;
import com.aldania.utils.SUSpeedInfo;
import com.aldania.utils.SUSpeedManager;
import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;

public class SGPlayManager {
	private static final String TAG = "SGPlayManager";
	public SGPlayManager() {
		m_player = new SGMulPlay();
		m_speed_manager = new SUSpeedManager();
	}
	
	private SGMulPlay m_player = null;
	private SGPlayerListen m_ui_listen = null;
	/**
	 * Only when this is true does VidRenderTime forward to m_time_cb; otherwise it reports 0.
	 */
	private boolean m_bMainRef = false;
	private boolean is_main_ref() { return m_bMainRef; }
	public void set_mainref(boolean bMainRef) { m_bMainRef = bMainRef; }
	private SGTimeCb m_time_cb = null;
	/**
	 * Lock shared by set_speed and the two speed lookups, so a lookup never runs while set_speed
	 * is in the middle of clearing and rebuilding the ranges.
	 */
	private Object m_speed_obj = new Object();
	/**
	 * Added to player-relative times: the current position, the rendered PTS, and the times used
	 * for speed lookups. For example, offset 5000 and player position 1200 give 6200.
	 */
	private long m_time_offset = 0;
	public void set_time_off(long time_off) { m_time_offset = time_off; }
	private SUSpeedManager m_speed_manager = null;
	/**
	 * The player receives the inner callback, not cb, so the offset and the main-reference check
	 * are applied before cb sees any time.
	 */
	public void set_time_ctrl_cb(SGTimeCb cb) {
		m_time_cb = cb;
		m_player.set_time_ctrl_cb(m_inner_synth_cb);
	}
	
	/**
	 * Always drops earlier ranges first. With bUse, exactly one range from lnBeginTime to
	 * lnEndTime with the given numerator and denominator is installed and built; without it, the
	 * manager is left empty.
	 */
	public void set_speed(boolean bUse, long lnBeginTime, long lnEndTime,
            int nNumerator, int nDenominator) {
		synchronized (m_speed_obj) {
			if (bUse) {
				m_speed_manager.clear();
				SUSpeedInfo info_item = new SUSpeedInfo(lnBeginTime, lnEndTime, nNumerator, nDenominator);
				m_speed_manager.addUiSpeedInfo(info_item);
				m_speed_manager.createSpeed();
			}
			else {
				m_speed_manager.clear();
			}
		}
	}
	
	public void setCacheVRendInfo(boolean isOpen, int Width, int Height, int Fps) {
		m_player.setCacheVRendInfo(isOpen, Width, Height, Fps);
	}
	
	 public int setAudScale(float scale) {
		return m_player.setAudScale(scale);
	 }
	
	/**
	 * Resetting first starts each begin from a fresh player. The recorded start time is what the
	 * looping restart in onSegTotalComplete reads back through getRecTime.
	 */
	public int begin(int startPlayTime) {	
		LogDebug.i(TAG, "1128 begin reset");
		m_player.reset();
		m_player.setRecTime(startPlayTime);
		LogDebug.i(TAG, "1128 begin startTime" + startPlayTime);
		return m_player.begin(startPlayTime);
	}
	
	public void setLooping(boolean loop) {
		m_player.setLooping(loop);
	}
	
	public void setSilence(boolean silence) {
		m_player.setSilence(silence);
	}
	
	public void setFlowPlay(boolean flowPlay) {
		m_player.setFlowPlay(flowPlay);
	}
	
	public void seekTo(int seekTime) {
		m_player.seekTo(seekTime);
	}
	
	public int pause() {
		return m_player.pause();
	}
	
	public int resume() {
		return m_player.resume();
	}
	
	/**
	 * The player gets the inner relay, not listen itself. Most relay methods call m_ui_listen
	 * without a null check, so a non-null listener must be set before events arrive.
	 */
	public void set_listen(SGPlayerListen listen) {
		m_player.set_listen(m_sg_listen);
		m_ui_listen = listen;
	}
	
	public void setSurface(Surface surface) {
		m_player.setSurface(surface);
	}
	
	/**
	 * Both fields become null. Afterwards only reset and release check for that; other calls
	 * dereference the null player.
	 */
	public void release() {
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
		if (m_speed_manager != null) {
			m_speed_manager.release();
			m_speed_manager = null;
		}
	}
	
	public void reset() {
		if (m_player != null) {
			m_player.reset();
		}
	}
	
	public void addMedia(SGPlayerInfo info) {
		m_player.addMedia(info);
	}
	
	public int getDuration() {
		return m_player.getDuration();
	}
	
	/**
	 * Negative positions pass through unchanged; zero or more are shifted onto the offset
	 * timeline.
	 */
	public int getCurrentPosition() {
		int nPos = m_player.getCurrentPosition();
		if (nPos >= 0) {
			nPos += (int) m_time_offset;
		}
		return nPos;
	}
	
	/**
	 * IsRend and GetReferenceTime always answer 0; only render time and speed queries carry data.
	 */
	public STTimeSyncCb m_inner_synth_cb = new STTimeSyncCb() {
		@Override
		public int VidRenderTime(int bRend, long llRendPTS,
				long llTimeReferenceScale) {
			// A hash code is logged to tell managers apart when several share the log.
			LogDebug.i(TAG, "this " + this.hashCode() + " timeoff " + m_time_offset + " rendtime " + llRendPTS);
			return is_main_ref() ? (m_time_cb != null ? 
					m_time_cb.VidRenderTime(llRendPTS + m_time_offset) : 0) : 0;
		}
			
		@Override
		public int IsRend(long llPTS, int bRend) {
			return 0;
		}
			
		@Override
		public long GetReferenceTime(int bRend) {
			return 0;
		}
			
		// Converts the player time to the offset timeline and returns the numerator of the speed
		// range covering it; for example, time 300 with offset 1000 queries 1300.
		@Override
		public int GetSpeedTempo(long time) {
			long end_time = m_time_offset + time;
			int ntemp = 0;
			synchronized (m_speed_obj) {
				ntemp = m_speed_manager.getNumerator(end_time);
			}
			LogDebug.i(TAG, " hashcode " + this.hashCode() + " timeoffset " + m_time_offset + " ntime " + time + " endtime " + end_time + " ntemp " + ntemp);
			return ntemp;
		}
		
		@Override
		public int GetSpeedTempoRatio(long time) {
			long end_time = m_time_offset + time;
			// The initial 1 is always overwritten by the manager's answer for end_time.
			int ntempratio = 1;
			synchronized (m_speed_obj) {
				ntempratio = m_speed_manager.getDenominator(end_time);
			}
			LogDebug.i(TAG, " hashcode " + this.hashCode() + " timeoffset " + m_time_offset + " ntime " + time + " endtime " + end_time + " ntempratioo " + ntempratio);
			return ntempratio;
		}
	};
	
	private SGPlayerListen m_sg_listen = new SGPlayerListen() {
		@Override
		public void onSegPrepared(int nIdx, int nWidth, int nHeight) {
			m_ui_listen.onSegPrepared(nIdx, nWidth, nHeight);
			LogDebug.i(TAG, "onSegPrepared idx " + nIdx + " width " + nWidth + " height " + nHeight);
		}

		@Override
		public void onSeekAnotherSeg(int nturnToIdx) {
			m_ui_listen.onSeekAnotherSeg(nturnToIdx);
		}
		
		@Override
		public void onQuerySurface(int nIdx) {
			m_ui_listen.onQuerySurface(nIdx);
		}
		
		@Override
		public void onSegComplete(int nIdx) {
			m_ui_listen.onSegComplete(nIdx);
			LogDebug.i(TAG, "onSegComplete idx " + nIdx);
		}
		
		// When looping, restarts at the time recorded by begin, so the UI sees no total
		// completion.
		@Override
		public void onSegTotalComplete() {
			if (m_player.isLooping()) {	
				LogDebug.i(TAG, "onSegTotalComplete============but looping not notify");
				m_player.reset();
				int nRet = m_player.begin(m_player.getRecTime());
				if (nRet < 0) {
					m_ui_listen.onErr(0, -1, -1); // 打开失败
				}
			}
			else {
				LogDebug.i(TAG, "onSegTotalComplete============");	
				m_ui_listen.onSegTotalComplete();
			}
		}
		
		@Override
		public void onSegInfo(int nIdx, int what, int extra) {
			m_ui_listen.onSegInfo(nIdx, what, extra);
		}
		
		@Override
		public void onPlayerBuffering(int nBuffering) {
			// Unlike the other relays, buffering events are dropped while no UI listener is set.
			if (m_ui_listen != null) {
				m_ui_listen.onPlayerBuffering(nBuffering);
			}
		}
		
		@Override
		public void onErr(int i_nIdx, int what, int extra) {
			LogDebug.e(TAG, "onErr i_nIdx " + i_nIdx + " what " + what + " extar " + extra);
			m_ui_listen.onErr(i_nIdx, what, extra);
		}

		@Override
		public void onRendVideoData(int nIdx, ByteBuffer bytebuffer, int nSize, int nWidth,
				int nHeight) {
			m_ui_listen.onRendVideoData(nIdx, bytebuffer, nSize, nWidth, nHeight);
		}
		
	};
}
