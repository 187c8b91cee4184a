/*
 * Feeds a fixed list of picture paths to the base picture decoder as a slideshow at a given size
 * and frame rate. init() copies the list, rejects null or empty input, then starts the base decode
 * thread. The base class pulls paths through getNextPictureUrl(), which cycles the list either a
 * set number of times or endlessly.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

import java.util.List;

/***********************************************************************************************************************
 ** WallpaperBaseSurface : 用于显示壁纸的，继承自PicturesBaseSurface
 **********************************************************************************************************************/
public class WallpaperBaseSurface extends PicturesBaseSurface {
    private static final String TAG = "BaseRender.WallpaperBaseSurface";

    private String[] mPicturesUrl;
    private int mRepeatTimes;
    /**
     * Counts how many paths have been returned; it indexes the list modulo its length.
     */
    private int mTimer;

    /**
     * Returns 0 on success, -1 for bad arguments, and -102 when the decode thread cannot start.
     */
    public int init(List<String> picturesUrl, int wallpaperWidth, int wallpaperHeight, int frameRate, int repeatTimes, PicturesBaseSurfaceListener listener) {
        if (picturesUrl == null || listener == null) {
            LogDebug.e(TAG, "init() error! picturesUrl = " + picturesUrl + ", listener = " + listener);
            return -1;
        }

        if (wallpaperWidth <= 0 || wallpaperHeight <= 0 || frameRate <= 0) {
            LogDebug.e(TAG, "init() error! wallpaperWidth = " + wallpaperWidth + ", wallpaperHeight = " + wallpaperHeight + ", frameRate = " + frameRate);
            return -1;
        }

        int ret = super.init(listener);
        if (ret < 0) {
            return ret;
        }

        final int picturesCount = picturesUrl.size();
        if (picturesCount <= 0) {
            ret = -1;
            release();
            return ret;
        }

        // A copy is taken, so later changes to the caller's list have no effect.
        mPicturesUrl = new String[picturesCount];
        picturesUrl.toArray(mPicturesUrl);

        ret = -1;
        for (String urlTemp : mPicturesUrl) {
            if (urlTemp == null) {
                release();
                return ret;
            }
        }

        // Zero or a negative value means repeat forever.
        mRepeatTimes = repeatTimes > 0 ? repeatTimes : 0;
        mTimer = 0;

        ret = startDecodeThread(wallpaperWidth, wallpaperHeight, frameRate);

        if (ret < 0) {
            release();
            return -102;
        }

        return 0;
    }

    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        super.release();

        if (mPicturesUrl != null) {
            for (int i = 0; i < mPicturesUrl.length; i++) {
                mPicturesUrl[i] = null;
            }
            mPicturesUrl = null;
        }
    }

    /**
     * Returns null to end the sequence. For example, 3 paths with 2 repeats return indexes 0, 1,
     * 2, 0, 1, 2 and then null on every call.
     */
    @Override
    protected String getNextPictureUrl() {
        String url = null;

        if (mPicturesUrl != null) {
            if (mRepeatTimes > 0) {
                if (mTimer >= mPicturesUrl.length * mRepeatTimes) {
                    return null;
                }
            } else if (mTimer >= mPicturesUrl.length) {
                mTimer = 0;
            }

            url = mPicturesUrl[mTimer % mPicturesUrl.length];
            mTimer++;
        }

        return url;
    }
}
