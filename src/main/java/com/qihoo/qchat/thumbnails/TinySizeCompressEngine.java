/*
 * Shrinks an image to a small WebP preview of roughly 150 pixels on its longer side. The
 * constructor reads only the source size, then crops any image longer than 21:9 in either
 * direction to a centred 21:9 region. compress then derives a sample size from the cropped or full
 * size, decodes, and writes the result to the target file at quality 100. The constructor must run
 * first, because compress relies on srcWidth, srcHeight and the cropped bitmap it leaves in
 * tagBitmap.
 */
package com.qihoo.qchat.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TinySizeCompressEngine {

    private final String TAG="TinySizeCompressEngine";

    private final int MAX_WIDTH =150;
    private final int  MAX_HEIGHT =150;
    private File tagImg;
    private File srcImg;
    private int srcWidth;
    private int srcHeight;
    private Bitmap tagBitmap;

    TinySizeCompressEngine(File srcImg, File tagImg) throws IOException {
        this.tagImg = tagImg;
        this.srcImg = srcImg;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;

        //decode bounds only to get the source size
        BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        srcWidth=options.outWidth;
        srcHeight=options.outHeight;
        tagBitmap=preCompress();
        Logger.i(TAG,"ddyy decodeRegion tagBitmap:"+tagBitmap);
    }
    
    //crop images with aspect ratio beyond 21:9 to a centered 21:9 region
    private Bitmap preCompress() {
        int cutWidth;
        int cutHeight;
        int offsetX;
        int offsetY;
        Bitmap cutBitmap = null;
        // Compares the ratios by cross-multiplying, with no floating point. For 3000 by 900,
        // 27,000 exceeds 18,900, so cutWidth is 900 * 21 / 9 = 2100 and offsetX is 450. That gives
        // the region from 450 to 2550 across the full height.
        if (srcWidth * 9 > srcHeight * 21) {
            cutHeight = srcHeight;
            cutWidth = srcHeight * 21 / 9;
            offsetX = (srcWidth - cutWidth) / 2;
            offsetY = 0;
            cutBitmap=decodeRegion(offsetX, offsetY, offsetX + cutWidth, cutHeight);
            return cutBitmap;
        } else if (srcHeight * 9 > srcWidth * 21) {
            // Tall images get the same rule on the other axis: 900 by 3000 gives cutHeight 2100
            // and offsetY 450.
            cutWidth = srcWidth;
            cutHeight = srcWidth * 21 / 9;
            offsetX = 0;
            offsetY = (srcHeight - cutHeight) / 2;
            cutBitmap=decodeRegion(offsetX, offsetY, cutWidth, offsetY + cutHeight);
            return cutBitmap;
        }
        // Images within 21:9 either way return null here, which makes compress decode the full
        // file instead.
        return cutBitmap;
    }
    
    /**
     * Takes absolute right and bottom edges, not a width and height. Any decode failure is logged
     * and returns null, so compress falls back to the full image. The decoder is recycled in every
     * case.
     */
    private Bitmap decodeRegion(int left,int top,int right,int bottom){
        Logger.i(TAG,"ddyy decodeRegion :"+left+","+top+", "+right+","+bottom);
        Bitmap tempBitmap=null;
        BitmapRegionDecoder decoder=null;
        try {
            Rect rect=new Rect(left,top,right,bottom);
            decoder=BitmapRegionDecoder.newInstance(srcImg.getAbsolutePath(),false);
            tempBitmap=decoder.decodeRegion(rect,new BitmapFactory.Options());
        }catch (Throwable e){
            Logger.i(TAG,"ddyy decodeRegion Throwable:"+e.getMessage());
        }finally {
            if (decoder!=null){
                decoder.recycle();
            }
        }
        return tempBitmap;
    }

    private int computeSize(int srcWidth, int srcHeight) {
        // The division is integer division before 0.5 is added, and the cast then truncates. So
        // 400 wide gives 2, and 299 wide gives 1. Below 150 the result is 0, which BitmapFactory
        // treats as 1.
        int result=(int)((srcWidth > srcHeight ? (double)(srcWidth / MAX_WIDTH) : srcHeight / MAX_HEIGHT)+0.5);
        Logger.i(TAG,"ddyy computeSize width:"+srcWidth+", height:"+srcHeight+", scale:"+result);
        return result;
    }

    File compress() throws IOException, OutOfMemoryError {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (tagBitmap==null){
            options.inSampleSize = computeSize(srcWidth, srcHeight);
            tagBitmap = BitmapFactory.decodeFile(srcImg.getAbsolutePath(), options);
        }else {
            options.inSampleSize = computeSize(tagBitmap.getWidth(), tagBitmap.getHeight());
            // A cropped bitmap is already in memory, and inSampleSize only applies while decoding.
            // So the bitmap is encoded to bytes and decoded again with the options.
            byte[] bytes=CommonUtils.bitmap2Bytes(tagBitmap);
            tagBitmap=BitmapFactory.decodeByteArray(bytes,0,bytes.length,options);
        }

        if (tagBitmap == null) {
            Logger.i(TAG,"ddyy compress tagBitmap is null");
            return null;
        }

        //0 <= quality <= 100
        int rate=100;
        File result=null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        tagBitmap.compress(Bitmap.CompressFormat.WEBP, rate, stream);
        // The bitmap is recycled once encoded, so tagBitmap must not be used after compress.
        tagBitmap.recycle();

        // The target file is overwritten. A write failure throws IOException to the caller.
        FileOutputStream fos = new FileOutputStream(tagImg);
        try {
            fos.write(stream.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }
        stream.close();
        result=tagImg;
        return result;
    }
}
