/*
 * Plays a picture sequence described by a local configuration directory that a gift info manager
 * reads. The manager supplies the repeat count, the per-image duration, image size and placement
 * data, and the successive image paths. init returns -101 when the path is missing or the manager
 * reports -23, and -102 for other setup failures, after releasing what was built. For landscape
 * and portrait display modes, setViewportOnTarget replaces the caller's rectangle with one
 * computed from image 0's metadata, then draws in FULL mode.
 */
package com.bribenor;

import com.welsatix.image.MTGiftInfoManager;
import com.welsatix.utils.MTFileUtils;
import com.nativecore.utils.LogDebug;

public class PNGListBaseSurface extends PicturesBaseSurface {
    private static final String TAG = "BaseRender.PNGListBaseSurface";

    private MTGiftInfoManager mGiftInfoManager;

    public int init(String picturesUrl, int repeat, PicturesBaseSurfaceListener listener) {
        if (picturesUrl == null || listener == null) {
            LogDebug.e(TAG, "init() error! picturesUrl = " + picturesUrl + ", listener = " + listener);
            return -1;
        }

        if (!MTFileUtils.isPathExists(picturesUrl)) {
            LogDebug.e(TAG, "init() error! (!MTFileUtils.isPathExists())");
            return -101;
        }

        int ret = super.init(listener);
        if (ret < 0) {
            return ret;
        }

        mGiftInfoManager = new MTGiftInfoManager();
        ret = mGiftInfoManager.initWithLocalConfig(picturesUrl);
        if (ret != 0) {
            LogDebug.e(TAG, "init() error! mGiftInfoManager.initWithLocalConfig() = " + ret);

            release();

            if (ret == -23) {
                return -101;
            } else {
                return -102;
            }
        }

        mGiftInfoManager.setRepeatTimes(repeat);

        int duration = mGiftInfoManager.getImageDurationInMS();
        if (duration <= 0) {
            release();

            return -102;
        }

        // Frame rate in frames per second comes from the per-image duration in milliseconds, e.g.
        // 40 ms gives 1000 / 40 = 25; the size comes from image 0.
        ret = startDecodeThread(mGiftInfoManager.getGiftImageWidth(0), mGiftInfoManager.getGiftImageHeight(0), 1000 / duration);
        if (ret < 0) {
            release();

            return -102;
        }

        return 0;
    }

    @Override
    public void release() {
        // Must run on the work thread; called from another thread, nothing is released.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        super.release();

        if (mGiftInfoManager != null) {
            mGiftInfoManager.release();
            mGiftInfoManager = null;
        }
    }

    @Override
    public int setViewportOnTarget(BaseSurface targetBaseSurface, BaseRender.DisplayMode displayMode, int startX, int startY, int outputWidth, int outputHeight) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setViewportOnTarget() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        if (displayMode == BaseRender.DisplayMode.LANDSCAPE || displayMode == BaseRender.DisplayMode.PORTRAIT) {
            int giftWidth = mGiftInfoManager.getGiftImageWidth(0);
            int giftHeight = mGiftInfoManager.getGiftImageHeight(0);
            int giftType = mGiftInfoManager.getGiftImageType(0);

            int width;
            int height;

            double startYRatio;

            // Type 0 keeps the image's aspect ratio and fills the output height in landscape or
            // the output width in portrait; e.g. a 400x300 image on a 1280x720 landscape output
            // becomes 960x720.
            if (giftType == 0) {
                startYRatio = mGiftInfoManager.getGiftImageStartY(0);

                if (displayMode == BaseRender.DisplayMode.LANDSCAPE) {
                    width = (giftWidth * outputHeight) / giftHeight;
                    height = outputHeight;
                } else {
                    height = (giftHeight * outputWidth) / giftWidth;
                    width = outputWidth;
                }
            } else {
                if (displayMode == BaseRender.DisplayMode.LANDSCAPE) {
                    startYRatio = mGiftInfoManager.getGiftLandscapeStartY(0);
                } else {
                    startYRatio = mGiftInfoManager.getGiftPortraitStartY(0);
                }

                // Types 1 and 2 set the width to the shorter or the longer output side and derive
                // height from the aspect ratio; any other type makes the call fail with -1.
                switch (giftType) {
                    case 1: {
                        //短边对齐
                        width = Math.min(outputWidth, outputHeight);
                        break;
                    }
                    case 2: {
                        //长边对齐
                        width = Math.max(outputWidth, outputHeight);
                        break;
                    }

                    default:
                        return -1;
                }

                height = (giftHeight * width) / giftWidth;
            }

            // Centres horizontally; in the example above, (1280 - 960) / 2 = 160.
            startX = (outputWidth - width) / 2;

            // With inverse 0, startY is outputHeight * (1 - ratio) - height, e.g. 720 * 0.8 - 300
            // = 276 for ratio 0.2 and height 300; otherwise it is outputHeight * ratio, here 144.
            if (mGiftInfoManager.getGiftImageInverse(0) == 0) {
                startY = (int) ((outputHeight * (1.0 - startYRatio)) - height);
            } else {
                startY = (int) (outputHeight * startYRatio);
            }

            displayMode = BaseRender.DisplayMode.FULL;

            // Overwritten last because startX and startY above need the caller's original output
            // size.
            outputWidth = width;
            outputHeight = height;
        }

        // Other display modes reach the base class with the caller's values unchanged.
        return super.setViewportOnTarget(targetBaseSurface, displayMode, startX, startY, outputWidth, outputHeight);
    }

    @Override
    protected String getNextPictureUrl() {
        // Returns null once released.
        if (mGiftInfoManager != null) {
            return mGiftInfoManager.getNextImageUrl();
        } else {
            return null;
        }
    }
}
