/*
 * Launches the short-video recording, camera and preview screens with their intent extras, caches
 * a per-device faceu state, and re-encodes a video with a generated watermark. Preview launch
 * first checks the file by generating a thumbnail beside it, then maps the open-type setting onto
 * an extra. The faceu state is worked out once from the SDK level and a comma-separated model list
 * read from preferences. transcodeWithWaterMark checks that state, then builds the watermark
 * bitmap with createWaterMarkBitmap, estimates a bitrate with getBitrate and hands both to a
 * shared LocalVideoWaterMarkAdd. Static fields carry the reference video size, the cached faceu
 * states and a flag that keeps transcodes from overlapping.
 */
package com.bralefen.effvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.dynamicloader.FilesWishList;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideo.edit.LocalVideoWaterMarkAdd;
import com.bralefen.localvideo.edit.callback.OnLocalVideoWaterMarkStateListener;
import com.bralefen.localvideosdk.R;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.picturecreate.PictureCreateManager;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.toffee.PublishDialog;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * All members are static, so every caller shares one video size, one pair of faceu caches and one
 * transcode flag for the whole process.
 */
public class LocalVideoManager {
	public static final int minSdkFaceu = 21;
	public static final int minSdkFaceuAlt = 21;

	public static final int openTypeAuto = -1;
	public static final int openTypeFirst = 1;
	public static final int openTypeSecond = 2;

	public static final String labelKey = "label";
	public static final String labelAppendKey = "label_append";
	public static final String sourceKey = "source";
	public static final String modeKey = "mode";
	public static final String personalSource = "personal";
	public static final String feedSource = "feed";
	public static final String prepareSource = "prepare";
	public static final String h5Source = "h5";
	public static final String videoTagSource = "video_tag";
	public static final String videoAlbumSource = "video_album";
	public static final String lowMode = "low";
	public static final String localSource = "local";
	public static final String pluginSource = "plugin";
	public static final String standaloneSource = "standalone";

	private static final String logTag = "LocalVideoManager";

	/**
	 * Reference size read only by transcodeWithWaterMark's definition 1 placement; with the
	 * defaults the smaller side is 504, so its ratio is 504 / 375 = 1.344.
	 */
	private static int videoWidth = 504;
	private static int videoHeight = 896;
	/**
	 * -1 means not yet computed, 1 means allowed and 2 means blocked; getFaceuState fills it once
	 * and then returns the cached value.
	 */
	private static int faceuState = -1;
	private static int faceuStateAlt = -1;
	/**
	 * Created lazily on the first transcode and reused by every later one.
	 */
	private static LocalVideoWaterMarkAdd waterMarkAdder;
	private static Object lock;
	private static final boolean alwaysEnabled = true;

	/**
	 * Set before a transcode starts and cleared only by the completion callbacks or the catch
	 * path, so it stays true while an encode is in flight.
	 */
	private static boolean transcoding;
	
	public static int getVideoWidth() {
		return videoWidth;
	}

	public static int getVideoHeight() {
		return videoHeight;
	}

	public static void setVideoWidth(int width) {
		LocalVideoManager.videoWidth = width;
	}

	public static void setVideoHeight(int height) {
		LocalVideoManager.videoHeight = height;
	}

	public static void onActivityStart(Activity activity) {

	}

	public static void onActivityAction(Activity activity, int key) {

	}

	public static void onActivityEvent(Activity activity, int key,
			String value, String id) {

	}

	/**
	 * In this file every outcome, the copy fallbacks included, reports through onFinished with the
	 * destination path; onProgress2 relays frame progress.
	 */
	public static interface AddWaterMarkListener{
		void onFinished(String path);
		void onFailed2(String path);
		void onProgress2(int frame, int count);
	}
	
	private static void resetState() {
	}
	
	/**
	 * True when the dynamic loader reports every name in FilesWishList.modelFileNames as
	 * downloaded.
	 */
	public static boolean areFilesLoaded() {
		List<String> fileNames = Arrays
				.asList(FilesWishList.modelFileNames);
		return DynamicLoaderMgr.getInstance().isFilesDownloadFinished(
				fileNames);
	}

	/**
	 * Blocked means the cached state is 2, which comes from a low SDK level or a model match in
	 * the preference list.
	 */
	public static boolean isFaceuBlocked() {
		int state = getFaceuState();
		return state == 2; 
	}

	public static boolean isFaceuBlockedAlt() {
		int state = getFaceuStateAlt();
		return state == 2; 
	}

	public static boolean isInBlackWhiteList() {
		return BlackWhiteList.getBlackListToffeePlugin();
	}

	/**
	 * Always requests type 1 with time 0, and the mode goes into the easter argument, which
	 * startLowActivity stores as the mode extra.
	 */
	public static void startLocalVideoPage(Activity activity, boolean front,
			String prepare, String label, int mode) {
		onActivityLaunchEvent(activity, front, prepare, label, null, null, mode, 0, 1);
	}

	public static void startLocalVideoPageWithType(Activity activity, boolean front,
			String prepare, String label, int mode, int type, int time) {
		onActivityLaunchEvent(activity, front, prepare, label, null, null, mode, time, type);
	}

	public static void showPublishDialog(Activity activity,
			String from) {
		PublishDialog dialog = new PublishDialog(activity, from);
		// A publish tap starts the page with the front camera, prepareSource as source, no label
		// and mode -1.
		dialog.setPublishListener(new PublishDialog.PublishOnClickListener() {
			
			@Override
			public void onPublish(Activity activity) {
				LocalVideoManager.startLocalVideoPage(activity, true, prepareSource, null, -1);
			}
		});
		dialog.show();
	}

	/**
	 * Aborts with a save-failure toast unless isValidVideoFile finds the file and manages to write
	 * its thumbnail.
	 */
	public static void startPreviewActivity(Context context, String dst_final_file, ArrayList<LocalVideoInfo> timeList, 
			boolean autoTimeScroll, String from, String pubTheme, boolean front,
			 String label, String labelAppend, int state, final String faceUPlayID, String forWishPicPath,
			 Handler handler, String source, int mode) {
		if (!isValidVideoFile(context, dst_final_file)) {
			ToastUtils.showToast(context, StringUtilsLite.getString(R.string.videocontrol_video_save_fail));
			return;
		}

		Intent intent = new Intent(context, LocalVideoPreviewActivity.class);
		intent.putExtra("path", dst_final_file);
		// 当前拍摄视频时间列表
		intent.putParcelableArrayListExtra("timelist", timeList);
		intent.putExtra("autotime", autoTimeScroll);
		// An empty from picks the local event name and sends no from extra; any other value picks
		// the live event name and is passed on.
		if(TextUtils.isEmpty(from)){
			EventAgentWrapper.onEvent(context,
					"local_record_video_success_preview");
		}else{
			EventAgentWrapper.onEvent(context,
					"live_record_video_success_preview");
			intent.putExtra("from", from);
		}
		intent.putExtra("isFrontCamera", front);

		intent.putExtra(labelKey, label);
		if (!TextUtils.isEmpty(labelAppend)) {
			intent.putExtra(labelAppendKey, labelAppend);
		}
		
		intent.putExtra(sourceKey, source);
		intent.putExtra(modeKey, mode);
		
		if (!TextUtils.isEmpty(pubTheme)) {
			intent.putExtra("festival_theme", pubTheme);
		}

		// 默认方式为自动时从配置中读取，读取不到则不传
		// 其他值用传入值
		if (state == openTypeAuto) {
			// Only in auto mode does the preference decide: "1" gives 1, "2" gives 2, any other
			// non-empty value gives 0, and an empty value leaves the extra out so the preview uses
			// its own default.
			String val = PreferenceManagerLite.getString("localvideo_defult_open_type");
			if (!TextUtils.isEmpty(val)) {
				if (val.equals("1")) {
					intent.putExtra("DEFULT_OPEN_TYPE", 1);
				} else if (val.equals("2")) {
					intent.putExtra("DEFULT_OPEN_TYPE", 2);
				} else {
					intent.putExtra("DEFULT_OPEN_TYPE", 0);
				}
			}
		} else {
			// Any explicit state, including values other than 1 and 2, is passed through
			// unchanged.
			intent.putExtra("DEFULT_OPEN_TYPE", state);
		}
		if(!TextUtils.isEmpty(faceUPlayID)) {
			intent.putExtra("faceUPlayID", faceUPlayID);
		}
		// Unlike faceUPlayID, an empty string here is still sent; only null is skipped.
		if(forWishPicPath != null) {
			intent.putExtra("effectGiftPath", forWishPicPath);
		}

		context.startActivity(intent);
	}

	/**
	 * Same mapping as the auto branch in startPreviewActivity, except that an empty preference
	 * yields 0 instead of no value.
	 */
	private static int getDefaultOpenType(int defaultType) {
		if (defaultType == openTypeAuto) {
			String val = PreferenceManagerLite.getString("localvideo_defult_open_type");
			if (!TextUtils.isEmpty(val)) {
				if (val.equals("1")) {
					return openTypeFirst;
				} else if (val.equals("2")) {
					return openTypeSecond;
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		} else {
			return defaultType;
		}
	}

	/**
	 * The prepare argument is stored under sourceKey; both analytics events fire before the
	 * activity starts, with the mode event fixed to "low".
	 */
	public static void startLowActivity(Activity activity, boolean front, String prepare, String label, int mode) {
		Intent intent = new Intent(activity, LocalVideoLowActivity.class);
		intent.putExtra("isFrontCamera", front);
		intent.putExtra(LocalVideoManager.sourceKey, prepare);
		intent.putExtra(LocalVideoManager.modeKey, mode);
		if (!TextUtils.isEmpty(label)) {
			intent.putExtra(LocalVideoManager.labelKey, label);
		}
		reportMainEntrance(activity, prepare);
		reportStartMode(activity, "low");
		activity.startActivity(intent);
	}

	/**
	 * Shows the save-failure toast itself for an empty path or a missing or non-regular file
	 * before returning false.
	 */
	private static boolean isValidVideoFile(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			ToastUtils.showToast(context, StringUtilsLite.getString(R.string.videocontrol_video_save_fail));
			resetState();
			return false;
		}

		File file = new File(path);
		if (!file.exists() || !file.isFile()) {
			ToastUtils.showToast(context, StringUtilsLite.getString(R.string.videocontrol_video_save_fail));
			resetState();
			return false;
		}

		// Every ".mp4" occurrence is replaced, so "/v/a.mp4" gives "/v/a.jpg"; a path without it,
		// such as "/v/a.mov", gets ".jpg" appended to give "/v/a.mov.jpg".
		String previewPath = path.replace(".mp4", ".jpg");
		if (previewPath.equals(path)) {
			previewPath = path + ".jpg";
		}

		// Removes any old thumbnail first so the result reflects this video.
		FileUtilsLite.deleteFile(previewPath);
		// The returned success flag of the thumbnail generation decides whether the video counts
		// as valid.
		return BralefenPlayView.generateThumbnailWithFlags(path, previewPath, 0,0,0);
	}

	private static void reportMainEntrance(Context context, String from) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("from", from);
		EventAgentWrapper.onEvent(context,
				"short_video_main_entrance_click", values);
	}

	private static void reportStartMode(Context context, String mode) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("mode", mode);
		EventAgentWrapper.onEvent(context,
				"short_video_start_mode", values);
	}

	/**
	 * Estimates bits per second as file size times 8000 divided by the duration in milliseconds,
	 * clamped to 2,000,000–6,000,000. An empty path, an unparsable duration or a missing file
	 * gives 2,000,000.
	 */
	private static long getBitrate(String path) {
		if (TextUtils.isEmpty(path)) {
			return 2000000;
		}
		// The retriever is released in finally even when setDataSource throws; that exception
		// still propagates to the caller.
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		String dur;
		try {
			mmr.setDataSource(path);
			dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} finally {
			try {
				mmr.release();
			} catch (Exception e) {
				Log.d(logTag, "release failed", e);
			}
		}
		// A null or non-numeric duration makes Long.valueOf throw, which maps to the 2,000,000
		// default.
		long duration;
		try {
			duration = Long.valueOf(dur);
		} catch (Exception e) {
			return 2000000;
		}
		File file = new File(path);
		if (file.exists()) {
			long fileSize = file.length();
			// Example: a 10,000,000-byte file lasting 20,000 ms gives 10,000,000 × 8 × 1000 /
			// 20,000 = 4,000,000, inside the range. A duration of 0 throws ArithmeticException
			// here, which transcodeWithWaterMark's catch turns into a plain copy.
			long bitrate = fileSize * 8 * 1000 / duration;
			Log.d(logTag, "getBitrate: " + bitrate);
			if (bitrate < 2000000) {
				return 2000000;
			} else if (bitrate > 6000000) {
				return 6000000;
			} else {
				return bitrate;
			}
		} else {
			return 2000000;
		}
	}


	/**
	 * Compares only the simple class name, so any class called ActivityH5Dispatch matches whatever
	 * its package.
	 */
	public static boolean isH5DispatchContext(Context context) {
		return context !=null && context.getClass().getSimpleName().equals("ActivityH5Dispatch");
	}


	public static void onActivityLaunchEvent(Activity activity, boolean front,
			String source, String label, String labelAppend, String festivalTheme, int easter, int defulttype, int forwishType) {
		// Type 8 is a photo for the caller's result, written to the Uri it passes as the label, as
		// PictureCreateManager.startCamera asks for one; the other types open the recorder.
		if (forwishType == 8) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(label));
			activity.startActivityForResult(intent, PictureCreateManager.REQUEST_CODE_CAMERA);
			return;
		}
		// Every type other than 8 opens the low recorder, with easter used as the mode.
		startLowActivity(activity, front, source, label, easter);
	}


	/**
	 * Device models never change while the process runs, so the first answer is cached in
	 * faceuState and later calls skip the preference lookup.
	 */
	public static int getFaceuState() {
		if(faceuState == -1) {
			// Below minSdkFaceu the state is 2 without reading the list.
			if(Build.VERSION.SDK_INT < LocalVideoManager.minSdkFaceu) {
				faceuState = 2;
				return faceuState;
			} else {
				String blacklist = PreferenceManagerLite.getString("video_faceu_black_list_config");
				// An empty list or an empty model name counts as allowed.
				if(TextUtils.isEmpty(blacklist) || TextUtils.isEmpty(android.os.Build.MODEL)) {
					faceuState = 1;
					return faceuState;
				} else{
					// Empty entries, as in "a,,b", are skipped.
					String[] blacks = blacklist.split(",");
					if(blacks != null) {
						for(int i = 0; i < blacks.length; i++) {
							if (TextUtils.isEmpty(blacks[i])) {
					    		continue;
					    	}
							// A star entry drops every "*" and prefix-matches the model
							// case-sensitively, so "SM-G9*" matches "SM-G950F". Other entries must
							// equal the model ignoring case.
							if(blacks[i].contains("*")){
					    		if(Build.MODEL.startsWith(blacks[i].replace("*", ""))) {
									faceuState = 2;
									return faceuState;
					    		}
					    	}else{
					    		if (Build.MODEL.toLowerCase().equals(blacks[i].toLowerCase())) {
									faceuState = 2;
									return faceuState;
								}
					    	}
						}
					}
					faceuState = 1;
				}
			}
		}
		return faceuState;
	}

	/**
	 * Same logic as getFaceuState but with minSdkFaceuAlt and its own cache, so the two results
	 * are computed and stored separately.
	 */
	public static int getFaceuStateAlt() {
		if(faceuStateAlt == -1) {
			if(Build.VERSION.SDK_INT < LocalVideoManager.minSdkFaceuAlt) {
				faceuStateAlt = 2;
				return faceuStateAlt;
			} else {
				String blacklist = PreferenceManagerLite.getString("video_faceu_black_list_config");
				if(TextUtils.isEmpty(blacklist) || TextUtils.isEmpty(android.os.Build.MODEL)) {
					faceuStateAlt = 1;
					return faceuStateAlt;
				} else{
					String[] blacks = blacklist.split(",");
					if(blacks != null) {
						for(int i = 0; i < blacks.length; i++) {
							if (TextUtils.isEmpty(blacks[i])) {
					    		continue;
					    	}
							if(blacks[i].contains("*")){
					    		if(Build.MODEL.startsWith(blacks[i].replace("*", ""))) {
									faceuStateAlt = 2;
									return faceuStateAlt;
					    		}
					    	}else{
					    		if (Build.MODEL.toLowerCase().equals(blacks[i].toLowerCase())) {
									faceuStateAlt = 2;
									return faceuStateAlt;
								}
					    	}
						}
					}
					faceuStateAlt = 1;
				}
			}
		}
		return faceuStateAlt;
	}

	/**
	 * synchronized makes checking and setting the transcoding flag atomic between callers; the
	 * flag is cleared later on the encoder's callback, outside this lock.
	 */
	public static synchronized void transcodeWithWaterMark(final String waterMark, final String src, final String dst, final int width, final int height, final int definition, final AddWaterMarkListener listener) {
		LogManagerLite.getInstance().e(logTag + ":快速转码模块启动：src = " + src + ",dst = " + dst + ",width = " + width + ",height = " + height + ",type = " + definition);
		// A blocked device, and below any call made while another transcode is running, skips
		// encoding: src is copied to dst and reported as finished.
		if (isFaceuBlockedAlt()) {
			FileUtilsLite.copyFile(src, dst);
			if (listener != null) {
				listener.onFinished(dst);
			}
			return;
		} else if (transcoding) {
			try {
				throw new Exception("同时进行了多个快速转码");
			} catch (Exception e) {
				LogManagerLite.getInstance().e(logTag + ":同时进行了多个快速转码:" + LogUtils.getStackTraceString(e));
				FileUtilsLite.copyFile(src, dst);
				if (listener != null) {
					listener.onFinished(dst);
				}
				return;
			}
		}
		// Set only after both early exits, so those paths never hold the flag.
		transcoding = true;
		try {
			// 获取插件水印
			Bitmap watermarkBitmap = createWaterMarkBitmap(AppEnvLite.getContext(), 
					waterMark == null?"":waterMark, definition, width, height);
			// A null nickname is drawn as an empty string.
			if (watermarkBitmap == null) {
				FileUtilsLite.copyFile(src, dst);
				LogManagerLite.getInstance().e(logTag + ":快速转码插件水印创建失败");
				if (listener != null) {
					listener.onFinished(dst);
				}
			}
	
			// Both success and failure clear the transcoding flag; failure first copies src to dst
			// so callers always receive a usable file at dst.
			OnLocalVideoWaterMarkStateListener wlistener = new OnLocalVideoWaterMarkStateListener() {
				@Override
				public void onSuccess() {
					LogManagerLite.getInstance().e(logTag + ":快速转码成功");
					if (listener != null) {
						listener.onFinished(dst);
					}
					transcoding = false;
				}
				@Override
				public void onProgress(int frame, int total) {
					if (listener != null) {
						listener.onProgress2(frame, total);
					}
				}
				@Override
				public void onFailed(int state, int errcode) {
					LogManagerLite.getInstance().e(logTag + ":快速转码失败，直接拷贝type = " + state + ",errorCode = " + errcode);
					FileUtilsLite.copyFile(src, dst);
					if (listener != null) {
						listener.onFinished(dst);
					}
					transcoding = false;
				}
			};
			// Uses the static reference size, not the width and height arguments, and divides the
			// smaller side by 375.
			float ratio =  videoWidth < videoHeight ? videoWidth * 1.0F / 375 : videoHeight * 1.0F / 375;

			// 50,50 is kept for any definition other than 0, 1 or 2.
			int x = 50;
			int y = 50;
			// Places the mark's right edge at 95% of the width and its top at 4% of the height: at
			// 720×1280 with a 150-pixel mark, x = 684 − 150 = 534 and y = 51.
			if (definition == 0 || definition == 2) {
				x = (int) (width * 0.95F) - watermarkBitmap.getWidth();
				y = (int) (height * 0.04);
			} else if (definition == 1) {
				// The top margin doubles as the right margin; with the default 504×896 size, y =
				// (int)(12 × 1.344) = 16 and x = width − 16 − mark width.
				y = (int) (12 * ratio);
				x = width - y - watermarkBitmap.getWidth();
			}
			int bitrate = (int) getBitrate(src);
			// Created only once and reused, so later transcodes share the same instance.
			if (waterMarkAdder == null) {
				waterMarkAdder = new LocalVideoWaterMarkAdd();
			}
			// Completion is reported asynchronously through wlistener; after this call returns,
			// the transcoding flag stays set until a callback clears it.
			waterMarkAdder.doAddLocalVideoWaterMark(src, dst, width, height, bitrate, watermarkBitmap, x, y, wlistener);
			LogManagerLite.getInstance().e(logTag + ":快速转码模块正常执行");
		} catch (Exception e) {
			// Any exception thrown above, from bitmap creation, bitrate estimation or the encoder
			// call, falls back to copying src and clears the flag.
			LogManagerLite.getInstance().e(logTag + ":快速转码崩溃,直接拷贝:" + LogUtils.getStackTraceString(e));
			e.printStackTrace();
			FileUtilsLite.copyFile(src, dst);
			if (listener != null) {
				listener.onFinished(dst);
			}
			transcoding = false;
		}
	}

    /**
     * Scales a drawable logo by the smaller side of width and height divided by 375, then centres
     * the nickname on a strip 32 pixels tall below it. Both canvas dimensions are rounded up to
     * even numbers.
     */
    public static Bitmap createWaterMarkBitmap(Context context, String nickName, int definition, int width, int height) {
		//画水印

		float ratio = width < height ? width * 1.0F / 375 : height * 1.0F / 375;
        // Example: 720×1280 gives ratio 720 / 375 = 1.92 and font size (int)23.04 = 23.
        int fontSize = (int) (12 * ratio);
        // 创建一个Bitmap对象
        Bitmap textBitmap;
        // 77 and 40 are the target logo sizes in reference units: the dark logo with a 10-unit
        // font for definition 1, the white logo with 77 for all other definitions.
        int reh = 77;
        if (definition == 0) {
            textBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_white);
        } else if (definition == 1) { //个人主页
			reh = 40;
            fontSize = (int) (10 * ratio);
            textBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_black);
        } else {
            textBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_white);
        }
        // At ratio 1.92, 77 becomes (int)147.84 = 147 pixels.
        int required_height = (int) (reh * ratio);
        int h = textBitmap.getHeight();
        int w = textBitmap.getWidth();
        // The scale divides by the logo's width, so after scaling the logo is about
        // required_height pixels wide and its height keeps the aspect ratio.
        float ratioW = (float) required_height / w;
        // 将原始图标按比例放大或缩小
        Matrix m = new Matrix();
        m.postScale(ratioW, ratioW);
        // The source is recycled only if createBitmap returned a new object, since Android may
        // return the same bitmap.
        Bitmap logoBitmap = Bitmap.createBitmap(textBitmap, 0, 0, w, h, m, false);
        if (textBitmap != null && textBitmap != logoBitmap) {
            textBitmap.recycle();
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(fontSize);
        // 设置画笔抗锯齿
        textPaint.setAntiAlias(true);
        // 设置渲染
        textPaint.setDither(true);
        // 设置过滤
        textPaint.setFilterBitmap(true);
        // getTextBounds does not depend on alignment; the CENTER alignment set before drawing is
        // the one that counts.
        textPaint.setTextAlign(Paint.Align.RIGHT);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        Rect bounds = new Rect();
        textPaint.getTextBounds(nickName, 0, nickName.length(), bounds);
        LivingLog.e(logTag, "getTextBounds " + bounds);
        int padding = 16;
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();

        // Wide enough for whichever is wider, the scaled logo or the measured text.
        int canvasWidth = Math.max(logoWidth, bounds.width());

		// Odd sizes are bumped by one, so 147 becomes 148.
		if (canvasWidth % 2 == 1) {
			canvasWidth = canvasWidth + 1;
		}

		// padding × 2 leaves 32 pixels below the logo for the text line.
		int canvasHeight = logoHeight + padding * 2;

		if (canvasHeight % 2 == 1) {
			canvasHeight = canvasHeight + 1;
		}

        Bitmap tempBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, logoWidth, logoHeight);
		// Centres the logo horizontally; with an odd leftover, the integer division widens dst by
		// one pixel, so the logo is drawn slightly stretched.
		int left = (canvasWidth - logoWidth) / 2;
        Rect dst = new Rect(left, 0, canvasWidth - left, logoHeight);
        LivingLog.e(logTag, "dst " + dst);
        canvas.drawBitmap(logoBitmap, src, dst, paint);

        // The standard watermark colour is used for every definition except 1, which uses the gray
        // personal text colour.
        int textColor = context.getResources().getColor(R.color.watermark_color);
        if (definition == 1) { //个人主页
            textColor = context.getResources().getColor(R.color.personal_text_color_gray);
        }
        textPaint.setColor(textColor);
        // The text band runs from the bottom of the logo to the bottom of the canvas.
        Rect textRect = new Rect(0, logoHeight,
                canvasWidth, canvasHeight);
        // Centres the text box vertically in the band. Example: top 147, bottom 180, font top −25
        // and bottom 6 give (180 + 147 − 6 + 25) / 2 = 173.
        int baseline = (textRect.bottom + textRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
		textPaint.setTextAlign(Paint.Align.CENTER);
		LivingLog.e(logTag, "baseline " + baseline);
		// The x value is the canvas centre because alignment is CENTER.
		canvas.drawText("" + nickName, canvasWidth / 2, baseline, textPaint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
		// The logo bitmap is not recycled here; only the composed bitmap is returned.
		return tempBitmap;
    }
}
