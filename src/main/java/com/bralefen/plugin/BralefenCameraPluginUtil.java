/*
 * Holds constants naming the camera plugin, two activity class names, and several intent extra
 * keys and values; the class has no methods.
 */
package com.bralefen.plugin;

public class BralefenCameraPluginUtil {
	
	/**相机插件名称*/
	public static final String PLUGIN_NAME = "bralefen_camera";
	
	/**
	 * Fully qualified class name held as a string, so the compiler does not catch a rename of that
	 * activity.
	 */
	public static final String MAIN_ACTIVITY = "com.bralefen.effvideo.MainActivity";
	
	/**本地视频预览页面*/
	public static final String LOCAL_VIDEO_PREVIEW_ACTIVITY = "com.bralefen.effvideo.LocalVideoPreviewActivity";
	
	/**播放列表的key*/
	public static final String KEY_PLAY_LIST = "key_play_list";
	
	/**
	 * 录制时间
	 */
	public static final String RECORD_TIME = "record_time"; 
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;

	/**
   	 * type_video 视频
   	 */
    public static final String TYPE_VIDEO = "type_video";
    
    public static final String KEY_TYPE="key_type";
    
    /**
     * Private constants, visible only inside this class.
     */
    private static final String STAT_KEY = "stat";
	
	private static final String SUCCESS_VALUE = "succ";
	
	private static final String NOT_INSTALLED = "not_installed";
	
	private static final String NOT_ENABLED = "not_enabled";
	
	private static final String LAUNCH_MODE_KEY = "launch_mode";
	
	private static final String MODE_KEY = "mode";
	private static final String COVER_PATH_KEY = "hj_intent_coverPath";

	

}
