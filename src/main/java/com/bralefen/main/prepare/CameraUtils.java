/*
 * Static helpers query a legacy android.hardware.Camera's Parameters for focus, JPEG and flash
 * support, and pick preview and picture sizes. Instance methods sort a size list by width and pick
 * the first entry that meets a minimum width and aspect ratio. getBestPictureSize takes the
 * preview's long-to-short edge ratio and hands ratio matching to findPictureSizeByRatio under
 * widening size caps. computeTextureViewSize turns a chosen size into on-screen view dimensions,
 * and getCameraDisplayOrientation gives the preview rotation for the current display rotation. The
 * comparator field is used only by the instance methods, which is why they need getInstance.
 */
package com.bralefen.main.prepare;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.bralefen.GlobalFunctions;
import com.bralefen.utils.LivingLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {

	private final static String TAG = "CameraUtils";
	/**
	 * Orders sizes by width only and is shared by findBestSize and findNearestSize; as an inner
	 * class it can only be created through an instance.
	 */
	private CameraSizeComparator sizeComparator = new CameraSizeComparator();
	private static CameraUtils instance;

	/**
	 * Lazily creates the single instance on the first call and returns that same object on every
	 * later call.
	 */
	public static CameraUtils getInstance() {
		if (instance == null) {
			instance = new CameraUtils();
			return instance;
		} else {
			return instance;
		}
	}

	private CameraUtils() {

	}

	/**
	 * 测试相机是否支持自动对焦
	 * 
	 * @param parameters
	 * @return
	 */
	public static boolean supportsAutoFocus(Camera.Parameters parameters) {
		// A null or empty list means no focus modes are reported, so the result is false; only
		// FOCUS_MODE_AUTO counts.
		List<String> supportedFocusModes = parameters.getSupportedFocusModes();
		if (supportedFocusModes != null && supportedFocusModes.size() != 0) {
			if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 测试摄像头是否支持 jpeg
	 * 
	 * @param parameters
	 * @return
	 */
	public static boolean supportsJpegFormat(Camera.Parameters parameters) {
		// Reads the supported picture formats (held under this variable name) and returns true
		// only if ImageFormat.JPEG is listed.
		List<Integer> supportedFocusModes = parameters.getSupportedPictureFormats();
		if (supportedFocusModes != null && supportedFocusModes.size() != 0) {
			if (supportedFocusModes.contains(ImageFormat.JPEG)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 测试相机是否支持flash
	 * 
	 * @param parameters
	 * @return
	 */
	public static boolean supportsFlashOn(Camera.Parameters parameters) {
		// True only when FLASH_MODE_ON itself is listed; a camera offering only other flash modes
		// returns false.
		List<String> flashesList = parameters.getSupportedFlashModes();
		if (flashesList != null && flashesList.size() != 0) {
			if (flashesList.contains(Camera.Parameters.FLASH_MODE_ON)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取 Camera Parameters 里最好的视频预览尺寸
	 * 
	 * @param parameters
	 * @return
	 */
	public static Camera.Size getBestPreviewSize(Camera.Parameters parameters) {
		// Stays null when the camera reports no preview sizes, so callers get null back.
		Camera.Size best = null;

		List<Camera.Size> previewSizesList = parameters.getSupportedPreviewSizes();
		if (null != previewSizesList && previewSizesList.size() != 0) {
			for (int i = 0; i < previewSizesList.size(); i++) {
				Camera.Size previewSize = previewSizesList.get(i);

			}

			// Only the two ends of the list are compared and the wider one wins, so a list sorted
			// either way yields its widest size; e.g. [176x144 … 1920x1080] returns the last
			// entry.
			best = previewSizesList.get(0);
			if (previewSizesList.size() > 1) {
				Camera.Size temp = previewSizesList.get(previewSizesList.size() - 1);
				if (temp.width > best.width) {
					best = temp;
				}
			}
		}

		return best;
	}

	/**
	 * 按预览尺寸的宽高比选取拍照尺寸
	 */
	public static Size getBestPictureSize(Camera.Parameters parameters, Camera.Size previewSize) {
		// Caps on the picture's short edge for the first two matching passes.
		final int PICTURE_SIZE_S = 720;
		final int PICTURE_SIZE_H = 1280;

		Camera.Size best = null;

		List<Camera.Size> pictureSizesList = parameters.getSupportedPictureSizes();
		if (null == pictureSizesList || pictureSizesList.size() == 0) {
			return null;
		}

		float previewRatio;
		int sw, sh;

		// Edges are normalised to short and long so the ratio is at least 1 whatever the
		// orientation; previewSize must be non-null.
		sw = Math.min(previewSize.width, previewSize.height);
		sh = Math.max(previewSize.width, previewSize.height);

		// E.g. a 1280x720 preview gives 1280/720 ≈ 1.778.
		previewRatio = sh / (float) sw;

		for (int i = 0; i < pictureSizesList.size(); i++) {
			Camera.Size pictureSize = pictureSizesList.get(i);

		}

		// Three passes with a widening cap. For a 1.778 preview, the first pass takes the first
		// listed size within 0.05 of that ratio whose short edge is at most 720 (such as
		// 1280x720). The second allows up to 1280 (1920x1080), and the third allows any size.
		best = findPictureSizeByRatio(previewRatio, PICTURE_SIZE_S, pictureSizesList);
		if (null != best) {
			return best;
		}

		best = findPictureSizeByRatio(previewRatio, PICTURE_SIZE_H, pictureSizesList);
		if (null != best) {
			return best;
		}

		best = findPictureSizeByRatio(previewRatio, Integer.MAX_VALUE, pictureSizesList);
		if (null != best) {
			return best;
		}

		// Reached only when no size matches the ratio, so best is null here; picks the size with
		// the longest long edge among those whose short edge is at most 720.
		for (int i = 0; i < pictureSizesList.size(); i++) {
			Camera.Size pictureSize = pictureSizesList.get(i);

			int pw, ph;
			pw = Math.max(pictureSize.width, pictureSize.height);
			ph = Math.min(pictureSize.width, pictureSize.height);

			if (ph > PICTURE_SIZE_S) {
				continue;
			}

			if (null == best || Math.max(best.width, best.height) < pw) {
				best = pictureSize;
			}
		}

		if (null != best) {
			return best;
		}

		// Every size has a short edge above 720 and none matches the ratio, so the first listed
		// size is returned.
		best = pictureSizesList.get(0);

		return best;
	}

	/**
	 * Returns the first matching size in list order, not the largest, so the result depends on the
	 * order the camera reports sizes; null when none fits.
	 */
	private static Camera.Size findPictureSizeByRatio(float previewRatio, int sizeH, List<Size> pictureSizesList) {
		final double RATIO_ERROR = 0.05;
		Camera.Size best = null;

		for (int i = 0; i < pictureSizesList.size(); i++) {
			Camera.Size pictureSize = pictureSizesList.get(i);

			float pictureRatio;
			int pw, ph;
			pw = Math.max(pictureSize.width, pictureSize.height);
			ph = Math.min(pictureSize.width, pictureSize.height);
			pictureRatio = pw / (float) ph;

			// Skips a size whose long/short ratio differs from the preview's by more than 0.05, or
			// whose short edge exceeds sizeH; e.g. 1600x1200 (1.333) is skipped for a 1.778
			// preview.
			if (Math.abs(previewRatio - pictureRatio) > RATIO_ERROR || ph > sizeH) {
				continue;
			}

			best = pictureSize;
			break;
		}

		return best;
	}

	public Size findBestSize(List<Size> supportedSizes, float widthScale, int minPreviewWidth) {

		// Sorts the caller's list in place by ascending width, so the first match is the narrowest
		// qualifying size.
		Collections.sort(supportedSizes, sizeComparator);

		int index = 0;
		for (Camera.Size size : supportedSizes) {
			// E.g. with minPreviewWidth 1000 and widthScale 1.778, the sorted list [640x480,
			// 1280x720, 1920x1080] stops at 1280x720.
			if (size.width >= minPreviewWidth && isRatioMatch(size, widthScale)) {
				break;
			}
			index++;
		}

		// If nothing qualifies, index equals the list size and the narrowest size is returned; an
		// empty list throws IndexOutOfBoundsException here.
		return supportedSizes.get(index == supportedSizes.size() ? 0 : index);
	}

	public Size findNearestSize(List<Size> supportedSizes, float widthScale, int minPreviewWidth) {

		// Same in-place sort and selection as findBestSize, including the fallback to the
		// narrowest size.
		Collections.sort(supportedSizes, sizeComparator);

		int index = 0;
		for (Camera.Size size : supportedSizes) {
			if (size.width >= minPreviewWidth && isRatioMatch(size, widthScale)) {
				break;
			}
			index++;
		}

		return supportedSizes.get(index == supportedSizes.size() ? 0 : index);
	}

	public static void logPreviewSizes(Parameters parameters) {
		List<Size> previewSizeList = parameters.getSupportedPreviewSizes();
		for (int i = 0; i < previewSizeList.size(); i++) {
			Size size = previewSizeList.get(i);

		}
	}

	public static void logPictureSizes(Parameters parameters) {
		List<Size> previewSizeList = parameters.getSupportedPictureSizes();
		for (int i = 0; i < previewSizeList.size(); i++) {
			Size size = previewSizeList.get(i);

		}
	}

	public static void logFocusModes(Parameters parameters) {
		List<String> focusModes = parameters.getSupportedFocusModes();
		for (String focusMode : focusModes) {

		}
	}

	public boolean isRatioMatch(Camera.Size size, float widthScale) {
		final double THRESHOLD = 0.03;

		// The ratio is raw width/height, not normalised by orientation, so widthScale must use the
		// same orientation: 1280x720 gives 1.778 but 720x1280 gives 0.5625.
		float ratio = size.width / (float)size.height;
		// This tolerance of 0.03 is tighter than the 0.05 used for picture sizes.
		return Math.abs(ratio - widthScale) <= THRESHOLD;
	}

	/**
	 * Plain holder for computed view dimensions in pixels.
	 */
	public static class TextureViewSize {
		public int width;
		public int height;
	}

	/**
	 * 获取预览视图的大小
	 * 
	 * @param size
	 * @param context
	 * @return
	 */
	public static TextureViewSize computeTextureViewSize(Size size, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		TextureViewSize results = new TextureViewSize();
		int minEdge = Math.min(size.width, size.height);
		int maxEdge = Math.max(size.width, size.height);

		// Fits the view to the full screen width, then scales the height by the size's long/short
		// ratio: a 1280x720 size on a 1080-wide screen gives 1080 × 1.778 = 1920.
		results.width = dm.widthPixels;
		results.height = (int) ((maxEdge / (float) minEdge) * results.width);

		// If that height is less than the screen height minus the status bar, height is raised to
		// fill it and width is recomputed. E.g. 2340 − 80 = 2260 gives width 720/1280 × 2260 ≈
		// 1271, wider than the 1080 screen.
		if (results.height < dm.heightPixels - GlobalFunctions.getStatusBarHeight(context)) {
			results.height = dm.heightPixels - GlobalFunctions.getStatusBarHeight(context);
			results.width = (int) (minEdge / (float) maxEdge * results.height);
		}

		return results;
	}
	
	public static TextureViewSize computeTextureViewSizeFromDims(int width, int height, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		TextureViewSize results = new TextureViewSize();
		int minEdge = Math.min(width, height);
		int maxEdge = Math.max(width, height);

		// Only the width-fit step of computeTextureViewSize, with no stretch to screen height, so
		// the view may be shorter than the screen.
		results.width = dm.widthPixels;
		results.height = (int) ((maxEdge / (float) minEdge) * results.width);

		return results;
	}

	/**
	 * 获取相机预览需要旋转的角度
	 * 
	 * @return
	 */
	public static int getCameraDisplayOrientation(int cameraId, Context context) {

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Surface rotation constant, mapped below to degrees; any other value leaves degrees at 0.
		int rotation = windowManager.getDefaultDisplay().getRotation();

		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		LivingLog.log(TAG, "orientation==" + degrees);
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// Adding 45 and truncating to a multiple of 90 rounds to the nearest quarter turn; the
		// four values above stay unchanged, e.g. 90 + 45 = 135 → 90.
		degrees += 45;

		degrees = (degrees / 90) * 90;

		int result;
		// Front and back sensors combine with the display rotation in opposite directions; e.g. a
		// back sensor at 90 with the display at 270 gives (90 − 270 + 360) % 360 = 180.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera adds the display rotation. The result is the picture's rotation, so
			// no mirroring is undone. For example, a sensor at 270 with a display at 90 gives
			// (270+90)%360=0.
			result = (info.orientation + degrees) % 360;
		} else { // back-facing
			// Adding 360 keeps the value non-negative before the modulo.
			result = (info.orientation - degrees + 360) % 360;
		}
		LivingLog.log(TAG, "rotation=" + result);
		return result;
	}

	/**
	 * Sizes of equal width but different height rank equal, so they keep their relative order
	 * under the stable Collections.sort.
	 */
	public class CameraSizeComparator implements Comparator<Camera.Size> {

		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {

			return compareSizes(lhs, rhs);
		}

		public int compareSizes(Camera.Size lhs, Camera.Size rhs) {
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width > rhs.width) {
				return 1;
			} else {
				return -1;
			}
		}
	}
}
