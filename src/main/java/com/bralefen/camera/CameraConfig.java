/*
 * Default capture settings for the video and the preview in both orientations, plus a helper that
 * rounds a size to a multiple of 32.
 */
package com.bralefen.camera;

public class CameraConfig {
	public int videoWidth = 1280;
	public int videoHeight = 720;
	// default portrait video size
	public int videoPortraitWidth = 360;
	public int videoPortraitHeight = 640;
	public int previewWidth = 1280;
	public int previewHeight = 720;
	// default portrait preview size
	public int previewPortraitWidth = 360;
	public int previewPortraitHeight = 640;
	public int frameRate = 15;
	public int bitRate = 600 * 1024;
	public int defaultCameraId = 1;

	/**
	 * Rounds to the nearest multiple of 32, with a remainder of exactly 16 rounding down. For
	 * example, 720 gives 704, 360 gives 352 and 1010 gives 1024.
	 */
	public static synchronized int alignToMultipleOf32(int originalSize) {
		int mode = originalSize % 32;
		int result;
		if (mode > 16) {
			result = originalSize + (32 - mode);
		} else {
			result = originalSize - mode;
		}
		return result;
	}
}
