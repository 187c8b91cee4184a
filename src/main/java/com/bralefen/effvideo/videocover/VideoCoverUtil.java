/*
 * Launches ChooseVideoCoverActivity for a result and names the extras both sides use: the first
 * two carry input, the last two the returned file paths.
 */
package com.bralefen.effvideo.videocover;

import android.app.Activity;
import android.content.Intent;

import com.bralefen.effvideo.LocalVideoInfo;

import java.util.ArrayList;

public class VideoCoverUtil {
	public static final String EXTRA_VIDEO_PATH = "video_path";// 视频地址
	public static final String EXTRA_VIDEO_INFOS = "video_infos";// 帧信息列表
	public static final String EXTRA_SELECTED_COVER_PATH = "selected_cover_filepath";// 选择的封面路径
	public static final String EXTRA_ORIGIN_COVER_PATH = "origin_cover_path";// 选择的封面原始缓存路径

	/**
	 * The result arrives in activity.onActivityResult under requestCode.
	 */
	public static void startChooseCover(Activity activity, int requestCode, String videoPath,
			ArrayList<LocalVideoInfo> videoInfos) {
		Intent intent = new Intent(activity, ChooseVideoCoverActivity.class);
		intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
		intent.putParcelableArrayListExtra(EXTRA_VIDEO_INFOS, videoInfos);
		activity.startActivityForResult(intent, requestCode);
	}
}
