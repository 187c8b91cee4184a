/*
 * Activity that sets no content view. It reads a type extra from its launching intent and takes
 * one branch each for recorded video, photo, photo album and plugin video. It turns the remaining
 * extras into the data the next screen needs, launches that screen through JumpHelper, and then
 * finishes. Missing extras fall back to defaults, except a required empty path, which stops the
 * launch.
 */
package com.bralefen.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bralefen.effvideo.JumpHelper;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.screenrecorder.BundleData;
import com.bralefen.screenrecorder.VideoUploadData;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class PluginDispatchActivity extends Activity {

	private static final String LOG_TAG = "GNM673";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// With no type extra no branch applies, so the activity just finishes.
		if(intent == null || !intent.hasExtra("type")) {
			finish();
			return;
		}else {
			handleIntent(intent);
		}
		// Reached whenever handleIntent returns, including after its early returns and for
		// unmatched types, so the activity ends in onCreate either way.
		finish();
	}

	private void handleIntent(Intent intent) {
		// Only the exact strings video, photo, type_photo_album and plugin_video are handled; any
		// other value, or null, matches no branch.
		String type = intent.getStringExtra("type");
		if(TextUtils.equals(type, "video")) {
			String videoPath = intent.getStringExtra("videopath");
			String thumbPath = intent.getStringExtra("thumbpath");
			LivingLog.d(LOG_TAG, "handle video intent -- videopath="+videoPath
					+", thumbpath="+thumbPath);
			// The recorded-video branch requires both paths; if either is null or empty, nothing
			// is launched.
			if(TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(thumbPath)) {
				LivingLog.d(LOG_TAG, "handle video intent -- path is null");
				return;
			}
			int videoMode = 1;
			int videoWidth = LocalVideoManager.getVideoWidth();;
			int videoHeight = LocalVideoManager.getVideoHeight();
			String videoFrom = "";
			String videoLabel = "";
			long videoDuration = 0;
			long videoCaptimes[] = null;;
			// If a read throws, values read before it are kept and the rest stay at the defaults
			// above. Because getStringExtra returns null for an absent key, from and label can end
			// up null rather than the "" defaults.
			try{
				videoMode = intent.getIntExtra("mode", 1);
				LivingLog.d(LOG_TAG, "onVideoCreate intent videomode="+videoMode);
				videoWidth = intent.getIntExtra("videowidth", LocalVideoManager.getVideoWidth());
				LivingLog.d(LOG_TAG, "onVideoCreate intent videowidth="+videoWidth);
				videoHeight = intent.getIntExtra("videoheight", LocalVideoManager.getVideoHeight());
				LivingLog.d(LOG_TAG, "onVideoCreate intent videoheight="+videoHeight);
				
				videoFrom = intent.getStringExtra("from");
				LivingLog.d(LOG_TAG, "onVideoCreate from="+videoFrom);
				videoLabel = intent.getStringExtra("label");
				LivingLog.d(LOG_TAG, "onVideoCreate label="+videoLabel);
				videoDuration = intent.getLongExtra("duration", 0);
				LivingLog.d(LOG_TAG, "onVideoCreate duration="+videoDuration);
				videoCaptimes = intent.getLongArrayExtra("captimes");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Each capture time becomes one LocalVideoInfo with type 1, in array order, so three
			// times give three entries; a missing captimes array leaves the list empty.
			ArrayList<LocalVideoInfo> videos = new ArrayList<LocalVideoInfo>();
			long times[] = videoCaptimes;
			if(times != null)
				for(int i=0; i<times.length; i++) {
					LocalVideoInfo video = new LocalVideoInfo();
					video.time = times[i];
					video.type = 1;
					videos.add(video);
				}
			// Casts to int and then divides by 1000 with integer truncation, so 12345 becomes 12;
			// a value beyond int range is cut by the cast before the division.
			videoDuration = (int)videoDuration/1000;
			
			// Builds the upload bundle from the mode, paths, capture list, size values and
			// duration collected above, plus the current user's id and name from UserUtilsLite,
			// with fixed flag, rotation and orientation values.
			JumpHelper.launchVideoUploadBundle(this, BundleData
					.createWithMode(videoMode)
					.addFlags(1)
					.setRotation(2)
					.setLiveTitle(videoFrom)
					.setName(videoPath)
					.setContent(videoLabel)
					.setTag(thumbPath)
					.setVideos(videos)
					.setMuted(true)
					.setHeight(videoWidth)
					.setWidth((int)videoDuration)
					.setBitrate(videoHeight)
					.setPreviewPath(UserUtilsLite.getUserId())
					.setAudioPath(UserUtilsLite.getUserName())
					.setOrientation(2));
			
		}else if(TextUtils.equals(type, "photo")) {
			String photopath = intent.getStringExtra("photopath");
			LivingLog.d(LOG_TAG, "handle photo intent   photopath="+photopath);
			if(TextUtils.isEmpty(photopath)) {
				LivingLog.d(LOG_TAG, "handle photo intent -- path is null");
				return;
			}
			if(!TextUtils.isEmpty(photopath)) {
				ArrayList<String> photoList = new ArrayList<String>();
				String sysPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
				// Only the file name is taken from photopath: /a/b/img.jpg yields the DCIM
				// directory plus /Camera/img.jpg. A photopath without a slash makes lastIndexOf
				// return -1, and substring then throws.
				String newPath = sysPath+"/Camera"+photopath.substring(photopath.lastIndexOf('/'));
				// Asks the media scanner to index the file at the new path.
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Utils.getFileUri(this, new File(newPath)));
		        sendBroadcast(scanIntent);
		        photoList.add(newPath);
		        // Publishes a one-element photo list with a fixed source string.
		        JumpHelper.launchNinePhotosPublish(this, photoList, "from_hj_camera");
			}
		}else if(TextUtils.equals(type, "type_photo_album")){
			String showType=intent.getStringExtra("INTENT_TYPE_SHOW");
			// A missing or empty show type falls back to INTENT_SHOW_BOTH.
			if(TextUtils.isEmpty(showType)){
				showType="INTENT_SHOW_BOTH";
			}
			JumpHelper.launchPhotoPick(this,showType,true,true);
		}else if(TextUtils.equals(type, "plugin_video")){
			String thumbPath = intent.getStringExtra("thumbpath");
			if(TextUtils.isEmpty(thumbPath)) {
				LivingLog.d(LOG_TAG, "handle video intent -- path is null");
				return;
			}
			int videoMode = 1;
			int videoWidth = LocalVideoManager.getVideoWidth();;
			int videoHeight = LocalVideoManager.getVideoHeight();
			String videoFrom = "";
			String videoTitle = "";
			String videoSavePath = "";
			ArrayList<String> videoLabels = new ArrayList<String>();
			int videoShape = 0;
			boolean videoAutoSave = true;
			
			try{
				videoMode = intent.getIntExtra("mode", 1);
				LivingLog.d(LOG_TAG, "plugin onVideoCreate intent videomode="+videoMode);
				
				videoFrom = intent.getStringExtra("from");
				LivingLog.d(LOG_TAG, "plugin onVideoCreate from="+videoFrom);
				// getStringArrayListExtra returns null when labels is absent, so videoLabels may
				// be null instead of the empty list it starts as.
				videoLabels = intent.getStringArrayListExtra("labels");
				LivingLog.d(LOG_TAG, "plugin onVideoCreate label="+videoLabels);
				videoWidth = intent.getIntExtra("pic_width", LocalVideoManager.getVideoWidth());
				LivingLog.d(LOG_TAG, "onVideoCreate intent videowidth="+videoWidth);
				videoHeight = intent.getIntExtra("pic_height", LocalVideoManager.getVideoHeight());
				LivingLog.d(LOG_TAG, "onVideoCreate intent videoheight="+videoHeight);
				
				// auto_save defaults to true and video_shape to 0 when absent, while title and
				// save_path become null when absent.
				videoAutoSave = intent.getBooleanExtra("auto_save", true);
				videoTitle = intent.getStringExtra("title");
				videoSavePath = intent.getStringExtra("save_path");
				videoShape = intent.getIntExtra("video_shape", 0);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Packs the values into VideoUploadData, with setPlugin(1) and setFrom(2) fixed
			// whatever the intent holds.
			VideoUploadData data = VideoUploadData.create(videoMode)
					.setPlugin(1)
					.setFrom(2)
					.setSource(videoFrom)
					.setCover(thumbPath)
					.setTitle(videoTitle)
					.setLabels(videoLabels)
					.setWidth(videoWidth)
					.setHeight(videoHeight)
					.setAutoSave(videoAutoSave)
					.setSavePath(videoSavePath)
					.setVideoShape(videoShape);
			
			JumpHelper.launchVideoUpload(PluginDispatchActivity.this, data, true);
		}
	}


}
