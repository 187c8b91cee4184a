package com.qihoo.qchat.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.qchat.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the thumbnail that is sent: the source decoded at a power-of-two sample size that brings
 * its longer side near 1280 px, saved as JPEG at quality 60.
 */
public class LubanCompressEngine {

    private final String TAG = "LubanCompressEngine";

    private static final int TARGET_SIDE = 1280;
    private static final int QUALITY = 60;
    private final File srcImg;
    private final File tagImg;
    private final int srcWidth;
    private final int srcHeight;

    LubanCompressEngine(File srcImg, File tagImg) {
        this.srcImg = srcImg;
        this.tagImg = tagImg;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        srcWidth = options.outWidth;
        srcHeight = options.outHeight;
    }

    private int computeSize() {
        int longSide = Math.max(srcWidth, srcHeight);
        int sample = 1;
        while (longSide / (sample * 2) >= TARGET_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = computeSize();
        Bitmap bitmap = BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        if (bitmap == null) {
            Logger.i(TAG, "compress: can't decode " + srcImg);
            return null;
        }
        FileOutputStream fos = new FileOutputStream(tagImg);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            fos.flush();
        } finally {
            fos.close();
            bitmap.recycle();
        }
        return tagImg;
    }
}
