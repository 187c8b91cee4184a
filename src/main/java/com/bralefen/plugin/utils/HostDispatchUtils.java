/*
 * Holds shared constants and no logic: integer mode codes 0 to 2, the class name of a dispatch
 * activity, string keys that name arguments such as media paths, sizes, duration, labels, title
 * and save path, and fixed string values. Senders and receivers match these by exact text, so
 * editing any literal changes what both sides must use.
 */
package com.bralefen.plugin.utils;

public class HostDispatchUtils {
	//type
	public static final int MODE_VIDEO = 0;
	/**
	 * The mode codes are plain ints with no enum checking, so each must stay distinct from the
	 * others.
	 */
	public static final int MODE_PHOTO = 1;
	public static final int MODE_PHOTO_ALBUM = 2;
	
	//activity
	public static final String DISPATCH_ACTIVITY = "com.bralefen.plugin.PluginDispatchActivity";
	
	/*
	 * args
	 */
	public static final String KEY_TYPE = "type";
	
	public static final String KEY_VIDEO_PATH = "videopath";
	
	public static final String KEY_PHOTO_PATH = "photopath";
	
	public static final String KEY_THUMB_PATH = "thumbpath";
	
	public static final String KEY_MODE = "mode";
	
	public static final String KEY_VIDEO_WIDTH = "videowidth";
	public static final String KEY_VIDEO_HEIGHT = "videoheight";
	
	public static final String KEY_FROM = "from";
	
	public static final String KEY_LABEL= "label";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_CAPTIMES = "captimes";
	/**
	 * 标题
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_AUTO_SAVE =  "auto_save";
	/**
	 * 标签数组
	 */
	public static final String KEY_LABELS = "labels";
	/**
	 * 拍照宽度
	 */
	public static final String KEY_PIC_WIDTH = "pic_width";
	/**
	 * 拍照高度
	 */
	public static final String KEY_PIC_HEIGHT = "pic_height";
	/**
	 * 保存路径
	 */
	public static final String KEY_SAVE_PATH= "save_path";
	
	public static final String KEY_VIDEO_SHAPE= "video_shape";
	
	public static final String VALUE_VIDEO = "video";
	public static final String VALUE_PHOTO = "photo";
	public static final String VALUE_TYPE_PHOTO_ALBUM = "type_photo_album";
	public static final String VALUE_PLUGIN_VIDEO = "plugin_video";
	
	public static final String INTENT_VIDEO_PATH = "intent_video_path";
	public static final String INTENT_VIDEO_DURATION = "intent_video_duraction";
	
	public static final String KEY_LAUNCH_MODE = "launch_mode";
}
