/*
 * Thin wrapper around one BasePlayer, created and initialised in the constructor, with each call
 * forwarded to it. After release the player is null. Only reset, begin, SetDelayRender and
 * setSurface check for that; the rest would throw.
 */
package com.aldania.player;

import android.view.Surface;

import com.aldania.synth.STTimeSyncCb;
import com.nativecore.utils.LogDebug;
import com.utils.base.BasePlayer;
import com.utils.base.UrlAttr;

public class SGPlayerObj {
	private static final String TAG = "SGPlayerObj";
	
	private BasePlayer m_player = null;
	
	public SGPlayerObj() {
		m_player = new BasePlayer();
		m_player.init();
	}
	
	/**
	 * Does nothing and returns 0; the real initialisation already happened in the constructor.
	 */
	public int init() {
		return 0;
	}
			
	public void setMediaListen(BasePlayer.player_listen __k_player) {
		m_player.set_listen (__k_player);
	}
		
	public void set_time_ctrl_cb(STTimeSyncCb __cb) {
		m_player.set_time_ctrl_cb(__cb);
	}
	
	public void setCacheVRendInfo(boolean isOpen, 
			int Width,
   		    int Height, 
   		    int Fps){
		m_player.setCacheVRendInfo(isOpen, Width, Height, Fps);
	}
	
	public int setAudScale(float __scale) {
		return m_player.setAudScale(__scale);
	}
	
	/**
	 * Forwards to BasePlayer.setSilence and returns its result.
	 */
	public int setSilencet(boolean __b) {
		return m_player.setSilence(__b);
	}
	
	public int seekTo(int __pos) {
		return m_player.seekTo(__pos);
	}
	
	public int getCurrentPosition() {
		return m_player.getCurrentPosition();
	}
	
	public int getDuration() {
		return m_player.getDuration();
	}
	
	public int pause() {
		return m_player.pause();
	}
	
	public int try_pause() {
		return m_player.try_pause();
	}
	
	public int resume() {
		return m_player.resume();
	}
		
	public void release() {
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
	}
	
	public void reset() {
		if (m_player != null) {
			m_player.reset();
		}
	}
			
	/**
	 * Passes null as the middle argument; SGSinglePlayer supplies the codec style as __desType.
	 * Returns 0 without doing anything once released, and logs a negative result.
	 */
	public int begin(int __desType, UrlAttr __attr) {
		int nRet = 0;
    	if (m_player != null) {
    	    nRet = m_player.begin(__desType, null, __attr); 
    		if (nRet < 0) {
    			LogDebug.e(TAG, "begin player err");
    		}
    	}
    	return nRet;
	}
			
	public int SetDelayRender(int __K_Player_conf) {
		// Returns 0 after release instead of calling the player.
		return m_player != null ? m_player.SetDelayRender(__K_Player_conf) : 0;
	}
			
	public void setSurface(Surface sf) {
		if (m_player != null) {
			m_player.setSurface(sf);
		}
	}
}
