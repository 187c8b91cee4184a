package com.qihoo.livecloud.hostin.hostinsdk;

/**
 * A co-host video profile: the profile code's tens digit picks the size (0 120p, 1 180p, 2 240p,
 * 3 360p, 4 480p, 5 720p and up), at 15 fps with the bitrate that goes with the size; swapped
 * gives the portrait size.
 */
public class GPVideoProfile {
    private static final int[][] SIZES = {{160, 120}, {320, 180}, {320, 240}, {640, 360}, {640, 480}, {1280, 720}};
    private static final int[] BITRATES_KBPS = {65, 140, 200, 400, 500, 1130};
    private static final int FPS = 15;

    private final int width;
    private final int height;
    private final int fps;
    private final int encoderBitrate;

    private GPVideoProfile(int width, int height, int fps, int encoderBitrate) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.encoderBitrate = encoderBitrate;
    }

    public static GPVideoProfile getVideoProfile(int profile, boolean swapWidthAndHeight) {
        int index = Math.max(0, Math.min(SIZES.length - 1, profile / 10));
        int w = SIZES[index][0];
        int h = SIZES[index][1];
        return swapWidthAndHeight ? new GPVideoProfile(h, w, FPS, BITRATES_KBPS[index])
                : new GPVideoProfile(w, h, FPS, BITRATES_KBPS[index]);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    /** Kbps. */
    public int getEncoderBitrate() {
        return encoderBitrate;
    }

    /** Milliseconds between frames. */
    public int getFrameDelay() {
        return 1000 / fps;
    }
}
