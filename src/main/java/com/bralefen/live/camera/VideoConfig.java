/*
 * Holds capture and encoding settings, defaulting to 1280x720 at 15 fps with a bitrate value of
 * 600*1024 and 640x360 as fallback. It also offers a helper that rounds a size to a multiple of
 * 32.
 */
package com.bralefen.live.camera;

public class VideoConfig {

	public static final int WIDTH_SMALL = 640;	
	public static final int WIDTH_LARGE = 1280;

	public static final int HEIGHT_SMALL = 360;
	public static final int HEIGHT_LARGE = 720;

	public int width = WIDTH_LARGE;
	public int height = HEIGHT_LARGE;
	public int fallbackHeight = 360;
	public int fallbackWidth = 640;
	public int frameRate = 15;
	public int bitrate = 600 * 1024;
	public int mode = 1;

	// rounds to the nearest multiple of 32, e.g. 1366 => 1376
	public static synchronized int alignToMultipleOf32(int width) {
		// A remainder of exactly 16 rounds down, e.g. 656 gives 640, while 660 gives 672.
		int i = width % 32;
		return i > 16 ? width + 32 - i : width - i;
	}

}
