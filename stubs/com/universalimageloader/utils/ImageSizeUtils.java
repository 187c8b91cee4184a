// Stand-in for the repackaged Universal Image Loader utils (not served by any registry here): image size helpers.
package com.universalimageloader.utils;

public class ImageSizeUtils {
    /**
     * The sample size (1, or how many source pixels make one decoded pixel across) that shrinks srcSize as far as it
     * can while the result, scaled to fit inside targetSize (FIT_INSIDE, the only scale type here), still fills it in
     * one dimension. With powerOf2Scale the sample size is a power of two, as BitmapFactory decodes best.
     */
    public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
        int srcWidth = srcSize.width;
        int srcHeight = srcSize.height;
        int targetWidth = Math.max(1, targetSize.width);
        int targetHeight = Math.max(1, targetSize.height);
        int scale = 1;
        if (powerOf2Scale) {
            while (srcWidth / 2 >= targetWidth || srcHeight / 2 >= targetHeight) {
                srcWidth /= 2;
                srcHeight /= 2;
                scale *= 2;
            }
        } else {
            scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
        }
        return Math.max(1, scale);
    }
}
