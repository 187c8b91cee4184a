/*
 * Plays one SGPlayerInfo through an SGPlayerObj. begin turns the info into a UrlAttr, mapping the
 * requested start into the item's range. The inner listener passes events to the caller's listener
 * with two additions. Once info 3 and info 21 have both arrived, in either order, it also sends
 * info 2048. A seek that failed earlier is retried when the player reports it is prepared. begin,
 * reset and release clear both flags and any pending seek.
 */
package com.aldania.player;

import android.view.Surface;

import com.welsatix.utils.MTUtils;
import com.aldania.synth.STTimeSyncCb;
import com.nativecore.utils.LogDebug;
import com.utils.base.BasePlayer.player_listen;
import com.utils.base.UrlAttr;

import java.nio.ByteBuffer;

public class SGSinglePlayer {
	private static final String TAG = "SGSinglePlayer";
	
	public SGSinglePlayer() {
		m_media = new SGPlayerObj();
	}
	
	private SGPlayerObj m_media = null;
	private SGPlayerInfo m_info = null;
	/**
	 * -1 means no pending seek; otherwise it holds an already range-mapped position to seek to on
	 * prepare.
	 */
	private int m_seek_pos = -1;
	private boolean m_b_play_success = false;
	private boolean m_b_demux_end = false;
	private player_listen m_ui_listen = null;
	
	public void setPlayerInfo(SGPlayerInfo info) {
		m_info = info;
	}
	
	public int getCodecStyle(){
		return m_info.getCodecStyle();
	}
	
	/**
	 * Fires only when both flags are set; nInfo just chooses the log line. The flags stay set
	 * after firing, so a repeated 3 or 21 sends 2048 again.
	 */
	private void try_pre_open_next(int nInfo) {
		if (m_b_play_success && m_b_demux_end) {
			if (nInfo == 3) {
				LogDebug.i(TAG, "NTFY_PRE_OPEN_NEXT demuxe_end before play success");
			}
			else if (nInfo == 21) {
				LogDebug.i(TAG, "NTFY_PRE_OPEN_NEXT play success; then demux end");
			}
			m_ui_listen.onPlayerInfo(2048, 0);
		}
	}
	
	/**
	 * Must be called before begin, which returns -1 while no listener is set.
	 */
	public void setMediaListen(player_listen __k_player) {
		m_ui_listen = __k_player;
		m_media.setMediaListen(m_player_listen);
	}
	
	private player_listen m_player_listen = new player_listen() {
		public void onPlayerPrepared(int width, int height) {
			m_ui_listen.onPlayerPrepared(width, height);
			
			if (is_try_seek()) { // 表示视频(媒体)准备完成后，尝试seek到相应的位置
				m_media.seekTo(m_seek_pos);
				LogDebug.i(TAG, "play success try m_seek_pos " + m_seek_pos);
				clear_seek();
			}
		}
		
		public void onPlayerComplete() {
			m_ui_listen.onPlayerComplete();
		}
		
		public void onPlayerBuffering(int nPercent) {
			if (m_ui_listen != null) {
				m_ui_listen.onPlayerBuffering(nPercent);
			}
		}
		
		public void onPlayerInfo(int what, int extra) {
			// 3: playback started, 21: demuxer reached the end
			if (what == 3) {
				m_b_play_success = true;
				try_pre_open_next(what);
			}
			if (what == 21) {
				m_b_demux_end = true;
				try_pre_open_next(what);
			}
			
			// The original event is passed on after any 2048 notice, so the caller sees 2048
			// first.
			m_ui_listen.onPlayerInfo(what, extra);
		}
		
		public void onPlayerErr(int what, int extra) {
			m_ui_listen.onPlayerErr(what, extra);
		}
		
		public void onRendVideoData(ByteBuffer bytebuffer,
				int nSize, int nWidth, int nHeight) {
			m_ui_listen.onRendVideoData(bytebuffer, nSize, nWidth, nHeight);
		}
		
		public void onQuerySurface() {
			m_ui_listen.onQuerySurface();
		}
	};
	
	public void set_time_ctrl_cb(STTimeSyncCb __cb) {
		m_media.set_time_ctrl_cb(__cb);
	}
	
	public void setCacheVRendInfo(boolean isOpen, 
    		int Width,
    		int Height, 
    		int Fps) {
		m_media.setCacheVRendInfo(isOpen, Width, Height, Fps);
	}
	
	public int setAudScale(float __scale) {
		return m_media.setAudScale(__scale);
	}
	
	public void setSilence(boolean __b) {
		m_media.setSilencet(__b);
	}
	
	public void setSurface(Surface sf) {
		m_media.setSurface(sf);
	}
	
	/**
	 * Maps a position relative to the range onto the media timeline, clamped into the range. With
	 * range 2000..8000: 500 becomes 2500, 7000 becomes 9000 and is clamped to 8000, and -3000
	 * becomes -1000 and is clamped to 2000. When end is not greater than start, the position is
	 * returned unchanged.
	 */
	private int pri_get_seek_pos(int nPos) {
		int nRealPos = 0;
		int nRangeStart = m_info.getRangeStart();
		int nRangeEnd   = m_info.getRangeEnd();
		if (nRangeEnd > nRangeStart) {
			nRealPos = nPos + nRangeStart;
			if (nRealPos < nRangeStart) {
				nRealPos = nRangeStart;
			}
			if (nRealPos > nRangeEnd) {
				nRealPos = nRangeEnd;
			}
			LogDebug.i(TAG, "input pos " + nPos + " range seek start " + nRangeStart + " range end " + nRangeEnd + " real pos " + nRealPos);
		}
		else {
			nRealPos = nPos;
		}
		return nRealPos;
	}
	
	public int begin(int offset, boolean bSilence) {
		if (m_ui_listen == null) {
			LogDebug.i(TAG, "begin ui listen null");
			return -1;
		}

    	// Clears flags and pending seek left from an earlier run, so a stale 3 or 21 cannot
    	// trigger 2048 early.
    	clear_val();
    	UrlAttr ins_url_attr = new UrlAttr();
    	UrlAttr.Url_Attr_Info info = ins_url_attr.query_info();
    	info.m_pUrl = m_info.getUrl();
    	info.m_nMediaStyle = 0;
    	info.m_nCacheLevel = m_info.getCacheLevel();
    	if (bSilence) {
    		info.m_bIsSilence = 1;
    	} else {
    		info.m_bIsSilence = 0;
    	}
    	info.m_nRangeStartTime = m_info.getRangeStart();
    	info.m_nRangeEndTime = m_info.getRangeEnd();
    	// The start offset goes through the same range mapping as seekTo.
    	info.m_nStartSeekTime = pri_get_seek_pos(offset);
    	LogDebug.i(TAG, "startpos " + offset + " rangeStartTime " + info.m_nRangeStartTime + " endTime " + info.m_nRangeEndTime);
    	if (m_info.getReverse())
    		info.m_bReverseMedia = 1;
    	else
    		info.m_bReverseMedia = 0;
    	if (m_info.getFrameAccurate())
    		info.m_bFrameAccurate = 1;
    	else
    		info.m_bFrameAccurate = 0;
    	String strCache = m_info.getCacheUrl();
    	if(MTUtils.isValidString(strCache))
    	{
    		 info.m_bIsCacheFile = 1;
    		 info.m_pTrsDstUrl = strCache;
             LogDebug.i(TAG, "20191111 save cache to url:" + strCache);
    	}
    	// The codec style is passed to SGPlayerObj.begin as its __desType argument.
    	int codec_style = m_info.getCodecStyle();
    	return m_media.begin(codec_style, ins_url_attr);
	}
	
	public void setDelayRender(int __delay_render_ms) {
		m_media.SetDelayRender(__delay_render_ms);
	}
	
	public int getCurrentPosition() {
    	return m_media.getCurrentPosition();
    }
    
    public int getDuration() {
    	return m_media.getDuration();
    }
    
    /**
     * On failure, the mapped position is stored for retry in onPlayerPrepared and 0 is returned,
     * so the caller sees success. The retry happens only if a prepare event still follows.
     */
    public int seekTo(int __pos) {
    	int realPos = pri_get_seek_pos(__pos);
		LogDebug.i(TAG, "seekTo pos " + __pos + " real pos " + realPos);
    	int n = 0;
    	n = m_media.seekTo(realPos);
    	if (n < 0) { // seekTo failed
    	   m_seek_pos = realPos;
    	   LogDebug.i(TAG, "seek fail after try m_seek_pos " + m_seek_pos);
    	   n = 0;
    	}
    	return n; 
    }
    
    public int pause() {
    	return m_media.pause();
    }
    
    public int try_pause() {
    	return m_media.try_pause();
    }
    
    public int resume() {
    	return m_media.resume();
    }
    
    private boolean is_try_seek() {
    	return m_seek_pos != -1;
    }
    
    private void clear_seek() {
    	m_seek_pos = -1;
    }
    
    private void clear_pre_next_open() {
    	m_b_play_success = false;
    	m_b_demux_end = false;
    }
    
    private void clear_val() {
    	clear_pre_next_open();
    	clear_seek();
    }
    
    /**
     * Pending seek and event flags are cleared before the media player itself is reset.
     */
    public void reset() {
    	clear_val();
    	if (m_media != null) {
    		m_media.reset();
    	}
    }
    
    /**
     * After this, m_media is null; reset still tolerates that, but most other methods would throw.
     */
    public void release() {
    	clear_val();
    	if (m_media != null) {
    		m_media.release();
    		m_media = null;
    	}
    }
}
