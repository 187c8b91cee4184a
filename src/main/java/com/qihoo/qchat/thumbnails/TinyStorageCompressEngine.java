/*
 * Re-encodes an image as WebP until it fits within MAX_SIZE, 2048 bytes. compress tries sample
 * sizes 1, 2, 4, 8 and 16, and each attempt lowers the WebP quality step by step. The first
 * attempt that fits writes the target file and is returned. A null result means no attempt fitted
 * or no attempt could decode the source.
 */
package com.qihoo.qchat.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.qchat.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩图片大小到 MAX_SIZE 以内
 */
public class TinyStorageCompressEngine {

    private final String TAG = "TinyStorageCompressEngine";
    private Bitmap tagBitmap;
    private final long MAX_SIZE = 1024 * 2;
    private final long DOUBLE_MAX_SIZE = MAX_SIZE * 2;
    private final long TRIPLE_MAX_SIZE = MAX_SIZE * 3;
    private File tagImg;
    private File srcImg;

    TinyStorageCompressEngine(File srcImg, File tagImg) throws IOException {
        this.tagImg = tagImg;
        this.srcImg = srcImg;
    }


    File compress() throws IOException, OutOfMemoryError {
        int inSampleSize=1;
        File result=null;
        // At most five attempts are made. Each one halves the decoded width and height again, so
        // the last decodes at 1/16 per side.
        while (result == null && inSampleSize <= 16) {
            result=doCompress(inSampleSize);
            inSampleSize *= 2;
        }
        return result;
    }

    private File doCompress(int inSampleSize) throws IOException, OutOfMemoryError {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        tagBitmap = BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        if (tagBitmap == null) {
            Logger.i(TAG, "ddyy compress tagBitmap is null");
            return null;
        }

        int rate = 90;
        File result = null;
        boolean canSave = false;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        tagBitmap.compress(Bitmap.CompressFormat.WEBP, rate, stream);

        // Quality starts at 90. It drops by 20 while the output is over 4096 bytes, and by 10
        // while it is between 2049 and 4096. The loop stops once the output fits or the quality is
        // 10 or less. For example, 5000 bytes at 90 moves to 70, then 3000 bytes at 70 moves to
        // 60. Since every step is a multiple of ten, the last encode can be at quality 0.
        while (rate > 10) {
            long streamSize = stream.size();
            if (streamSize <= MAX_SIZE) {
                break;
            } else if (streamSize > DOUBLE_MAX_SIZE) {
                rate -= 20;
            } else {
                rate -= 10;
            }
            stream.reset();
            tagBitmap.compress(Bitmap.CompressFormat.WEBP, rate, stream);
            Logger.i(TAG, "ddyy inSampleSize: "+inSampleSize+" , computeSize rate:" + rate + "stream size:" + stream.size());
        }
        tagBitmap.recycle();
        // The fit is checked again because the loop can end at the quality floor with the output
        // still too large. In that case nothing is written and the caller tries the next sample
        // size.
        canSave = stream.size() <= MAX_SIZE;
        if (canSave) {
            FileOutputStream fos = new FileOutputStream(tagImg);
            try {
                fos.write(stream.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        }
        stream.close();
        result = canSave ? tagImg : null;
        return result;
    }
}
