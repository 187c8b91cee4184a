/*
 * Data holder for one media item: source url, optional cache url, preset duration, play range,
 * codec style, cache level, and reverse and frame-accurate flags. SGSinglePlayer.begin reads these
 * fields to fill the UrlAttr passed to the native player. Strings default to empty, numbers to 0
 * and flags to false.
 */
package com.aldania.player;

public class SGPlayerInfo {
	private static final String TAG = "SGPlayerInfo";
	
	private String m_url		   	  = "";
	private int m_nPresetDur	   = 0;
	/**
	 * The range takes effect only when end is greater than start; with both at 0, positions in
	 * SGSinglePlayer are left unmapped.
	 */
	private int m_nRangeStart	   = 0;
	private int m_nRangeEnd	       = 0;
	private int m_nCodecStyle	   = 0;
	private int m_nCacheLevel	   = 0;
	private boolean m_bReverse	   = false;
	private boolean m_bFrameAccurate = false;
	
	/**
	 * When MTUtils.isValidString accepts this url, SGSinglePlayer.begin asks the player to also
	 * save the media there.
	 */
	private String m_CachUrl     = "";
	
	public void setUrl(String url) { m_url = url; }
	public String getUrl() { return m_url; }
	public void setReverse(boolean reverse) {m_bReverse = reverse;}
	public boolean getReverse() {return m_bReverse;}
	public void setPresetDuration(int dur) { m_nPresetDur = dur; }
	public int getPresetDuration() {return m_nPresetDur;}
	public void setRangeStart(int start) {m_nRangeStart = start;}
	public void setRangeEnd(int end) {m_nRangeEnd = end;}
	public int getRangeStart() {return m_nRangeStart;}
	public int getRangeEnd() {return m_nRangeEnd;}
	public void setCacheLevel(int level) {m_nCacheLevel = level;}
	public int getCacheLevel() {return m_nCacheLevel;}
	public void setCodecStyle(int style) {m_nCodecStyle = style;}
	public int getCodecStyle() {return m_nCodecStyle;}
	public void setFrameAccurate(boolean bAccurate) {m_bFrameAccurate = bAccurate;}
	public boolean getFrameAccurate() {return m_bFrameAccurate;}
	
	public void setCacheUrl(String urlCach) {m_CachUrl = urlCach;}
	public String getCacheUrl() {return m_CachUrl;}
}
