package com.seldavel;

/**
 * What TransFormCtrl.prepare needs for a transform: the source to play, what to cut from it
 * (source, picture path, start and end, thumbnail gap, size), the codecs of the play and edit
 * players and which of them is preferred.
 */
public class TransFormParam {
	public String url = "";
	public String trs_url = "";
	public String picpath = "";
	public long start_time;
	public long end_time;
	public int thumb_gap;
	public int cache_level;
	public int trs_width;
	public int trs_height;
	public int prefer;
	public int play_codec;
	public int edit_codec;
	public int edit_mediatype;

	public String get_url() { return url; }
	public String get_trs_url() { return trs_url; }
	public String get_picpath() { return picpath; }
	public long get_start_time() { return start_time; }
	public long get_end_time() { return end_time; }
	public int get_thumb_gap() { return thumb_gap; }
	public int get_cache_level() { return cache_level; }
	public int get_trs_width() { return trs_width; }
	public int get_trs_height() { return trs_height; }
	public int get_prefer() { return prefer; }
	public int get_play_codec() { return play_codec; }
	public int get_edit_codec() { return edit_codec; }
	public int get_edit_mediatype() { return edit_mediatype; }
}
