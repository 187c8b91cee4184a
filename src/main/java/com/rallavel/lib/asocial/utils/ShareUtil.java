/*
 * Static helpers that prepare images and data for sharing. They fetch bytes from a URL or a file
 * range, decode image files at reduced size, compress bitmaps as JPEG toward a kilobyte target or
 * as PNG, stamp a text watermark, and build an ID label from a feed's author. No state is shared
 * between calls; some methods feed others, as when scaleForScreen passes its decoded bitmap to
 * compressJpegToKb and fetchUrlBytes reads through readStreamBytes. Several methods catch and
 * print their own exceptions, returning null or the input instead of throwing.
 */
package com.rallavel.lib.asocial.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VideoFeed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * @Description 分享工具类
 * 
 */
public class ShareUtil {
    
    /**
     * decodeCroppedFile checks height*width divided by the sample size against this bound.
     */
    private static final int MAX_PIXELS = 2764800;// 最大像素数
    private static final String TAG = "SDK_Sample.Util";
    /**
     * 将bitmap转换为png格式的byte数组
     * 
     * @param bitmap : bitmap对象
     * @param needRecycle : 是否需要recycle
     * @return png格式的byte数组
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream outstr = null;
        outstr = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. Compression runs before the
        // optional recycle so the pixels are still readable.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
        if (needRecycle) {
            bitmap.recycle();// 回收bitmap
        }
        byte[] ret = outstr.toByteArray();
        try {
            outstr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
    * 
    * @Description 从网络上读取byte[]
    *
    * @param strUrl
    * @return byte[] 
    */
    public static byte[] fetchUrlBytes(String strUrl) {
        HttpURLConnection conn = null;
        InputStream io = null;
        
        try {
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Any status other than 200, or a failed connection, leaves io null; readStreamBytes
            // then fails on the null stream inside its try and returns null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                io = conn.getInputStream();
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        byte[] ret = readStreamBytes(io);
        if (io != null) {
            try {
                io.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
        return ret;
    }
    
    
    /**
    * 
    * @Description 根据流返回byte[]
    *
    * @param io
    * @return byte[] 
    */
    public static byte[] readStreamBytes(InputStream io) {
        byte[] retBytes = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int ch;
            // Reads one byte per call. The stream is not closed here; the caller owns it.
            while ((ch = io.read()) != -1) {
                os.write(ch);
            }
            retBytes = os.toByteArray();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return retBytes;
    }
    
    /**
     * 
     * @Description 从file中读出byte
     *
     * @param filename
     * @param offset 开始读取位置
     * @param length 读取长度（-1表示读到最后）
     * @return byte[] 
     */
    public static byte[] readFileRange(String filename, int offset, int length) {
        if (null == filename) {
            return null;
        }
        File file = new File(filename);
        if (!file.exists()) {
            return null;
        }
        // The -1 conversion happens before the bounds checks, so a whole-file read works only with
        // offset 0. A 100-byte file with offset 10 and length -1 gives 10+100>100 and returns
        // null.
        if (-1 == length) {
            length = (int) file.length();
        }
        if (offset < 0) {
            return null;
        }
        if (length <= 0) {
            return null;
        }
        if (offset + length > (int) file.length()) {
            return null;
        }
        
        byte[] bytes = null;
        try {
            RandomAccessFile raf = new RandomAccessFile(filename, "r");
            bytes = new byte[length];
            // readFully either fills the whole array or throws, so a successful read returns
            // exactly length bytes.
            raf.seek(offset);
            raf.readFully(bytes);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return bytes;
    }
    
    // 按目标尺寸解码图片，可选居中裁剪，OOM时返回null
    public static Bitmap decodeCroppedFile(String filename, int width, int height, boolean crop) {
        BitmapFactory.Options options = null;
        options = new BitmapFactory.Options();
        
        try {
            // 第一步，取得图片大小
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and decodeFile
            // normally returns null, so the recycle is only a guard.
            Bitmap btmp = BitmapFactory.decodeFile(filename, options);
            if (btmp != null) {
                btmp.recycle();
            }
            // 计算inSampleSize
            double sampleHeight = options.outHeight * 1.0 / width;
            double sampleWidth = options.outWidth * 1.0 / height;
            // Crop takes the smaller of the two ratios and fit takes the larger. The int cast on
            // the next line drops the fraction, and any result under 2 becomes 1.
            double sampleSize = (crop ? sampleHeight > sampleWidth : sampleHeight < sampleWidth) ? sampleWidth
                    : sampleHeight;
            options.inSampleSize = (int)sampleSize;
            if (options.inSampleSize <= 1)
                options.inSampleSize = 1;
            // 再次判断图片大小
            while ((options.outHeight * options.outWidth / options.inSampleSize) > MAX_PIXELS) {
                // Each pass raises the sample size by one until height*width divided by it (once,
                // not squared) is at most MAX_PIXELS.
                options.inSampleSize++;
            }

            // 第二步，读取缩小的图片
            int newW = 0;
            int newH = 0;
            // Example: a 2000x1000 file with width=height=200 and crop gives ratios 5 and 10 and
            // an inSampleSize of 5. The else branch then sets newW=(int)(200*2000/1000)=400 and
            // newH=200.
            if (crop) {
                if (sampleHeight > sampleWidth) {
                    newH = (int)(height * 1.0 * options.outHeight / options.outWidth);
                    newW = height;
                } else {
                    newW = (int)(width * 1.0 * options.outWidth / options.outHeight);
                    newH = width;
                }
            } else {
                if (sampleHeight < sampleWidth) {
                    newH = (int)(height * 1.0 * options.outHeight / options.outWidth);
                    newW = height;
                } else {
                    newW = (int)(width * 1.0 * options.outWidth / options.outHeight);
                    newH = width;
                }
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
            if (null == bitmap) {
                return null;
            }

            // The scaled size keeps the file's aspect ratio, since one side is fixed and the other
            // follows outWidth/outHeight.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
            if (null != scaledBitmap && scaledBitmap != bitmap) {
                bitmap.recycle();
                bitmap = scaledBitmap;
            }
            Bitmap cropedBitmap = null;
            if (crop) {
                // Takes a centered region height pixels wide and width pixels tall. In the example
                // above this is x=(400-200)>>1=100, y=0, leaving 200x200.
                cropedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - height) >> 1,
                        (bitmap.getHeight() - width) >> 1, height, width);
                if (null != cropedBitmap && cropedBitmap != bitmap) {
                    bitmap.recycle();
                } else {
                    cropedBitmap = bitmap;
                }
            } else {
                cropedBitmap = bitmap;
            }

            return cropedBitmap;
        } catch (OutOfMemoryError e) {
            // Running out of memory in either decode or the scaling returns null instead of
            // propagating.
            return null;
        }
    }






    /**
     * 添加水印，同时保留原图内存
     * 
     * @param src
     * @param mark
     * @return 水印图
     */
    public static Bitmap addWatermark(Bitmap src, String mark, Context context) {
        // Copying into a mutable ARGB_8888 bitmap leaves src unchanged and gives the Canvas a
        // bitmap it can draw on.
        Bitmap watermarkBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = watermarkBitmap.getWidth();
        int h = watermarkBitmap.getHeight();
        Canvas canvas = new Canvas(watermarkBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setTextSize(100);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.YELLOW);
        paint.setShadowLayer(3f, 1, 1, context.getResources().getColor(android.R.color.background_dark));
        // The text baseline starts 50 pixels left of center at three quarters of the height; a
        // 1000x800 image puts it at x=450, y=600.
        canvas.drawText(mark, w / 2 - 50, (float)(h * 0.75), paint);
        canvas.save();
        canvas.restore();
        return watermarkBitmap;
    }
    

    /**
     * 压缩一个Bitmap到100KB以内的jpeg
     *
     * @param bitmap the source bitmap to compress
     * @return bitmap
     */
    public static Bitmap compressJpegDefault(Bitmap bitmap) {
        return compressJpegToKb(bitmap, 100);
    }



    /**
     * 压缩一个Bitmap到指定jpeg大小
     *
     * @param bitmap the source bitmap to compress
     * @param kb to compress
     * @return bitmap
     */
    public static Bitmap compressJpegToKb(Bitmap bitmap, int kb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        // Quality drops by 10 per pass, down to 0. The KB test uses integer division, so kb=100
        // accepts up to 102399 bytes.
        while (baos.toByteArray().length / 1024 > kb && options > 0) {
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        try {
            // Quality still at 100 means the first pass was already within the limit, so the input
            // bitmap itself is returned rather than a re-decoded copy.
            if (100 == options) {
                return bitmap;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            // Otherwise the result is a new bitmap decoded from the final JPEG bytes. Its
            // in-memory size is width times height times bytes per pixel, not tied to kb.
            Bitmap bm = BitmapFactory.decodeStream(bais, null, null);
            bais.close();
            baos.close();
            return bm;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static byte[] compressJpegBytes(Bitmap bitmap, int kb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // This is the same loop as compressJpegToKb: up to eleven passes at quality 100, 90, down
        // to 0. It returns whatever the last pass produced, even if that is still above kb.
        while (baos.toByteArray().length / 1024 > kb && options > 0) {
            baos.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static byte[] makeThumbnailBytes(final Bitmap bitmap, final int kb) {
        ByteArrayOutputStream baos = null;
        // The width is fixed at 200 and the height is scaled to match in integer math, so
        // 1000x1500 becomes 200x300.
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 200, bitmap.getHeight() * 200 / bitmap.getWidth(), true);
        try {
            baos = new ByteArrayOutputStream();
            int options = 80;
            thumbnail.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // The test uses >= kb, so a result must be strictly under kb kilobytes. Quality steps
            // through 80, 60, 40 and 20, then 0 is replaced by 10. The next step below zero
            // compresses once at 5 and stops.
            while (baos.toByteArray().length / 1024 >= kb) {// 控制缩略图大小在kb以内
                options = options - 20;
                baos.close();
                baos = null;
                baos = new ByteArrayOutputStream();
                if (options == 0) {
                    options = 10;
                } else if (options < 0) {
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 5, baos);
                    break;
                }
                thumbnail.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // createScaledBitmap can return the input when no scaling is needed, so the thumbnail is
        // recycled only when it is a separate bitmap.
        if (thumbnail != bitmap) {
            thumbnail.recycle();
        }
        return baos.toByteArray();
    }
    
    public static Bitmap decodeFileScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the size before the sample size is chosen.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        float hh = 800f; // 这里设置高度为800f
        float ww = 480f; // 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个
        // 防止其中一个小于数字0 报异常
        int be = 1;
        // Example: 3000x2000 gives be=(int)(3000/480)=6. A square image matches neither branch and
        // is decoded at full size.
        if (w > h && w > ww) { // 如果宽度大的话，根据宽度固定大小缩放
            be = (int)(options.outWidth / ww);
        } else if (w < h && h > hh) { // 如果高度高的话，根据高度固定大小缩放
            be = (int)(options.outHeight / hh);
        }
        be = be <= 0 ? 1 : be;
        options.inSampleSize = be;// 设置缩放比例
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scaleForScreen(Bitmap src, int kb, float screenWidth, float screenHeight) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is round-tripped through JPEG bytes so its size can be read with a
        // bounds-only decode and the image then decoded with sampling.
        src.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();// 重置baos即清空baos
            src.compress(Bitmap.CompressFormat.JPEG, 70, baos);// 这里按70%质量压缩，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = screenHeight > 0 ? screenHeight : 1920f;// 默认高度为1920f
        float ww = screenWidth > 0 ? screenWidth : 1080f;// 默认宽度为1080f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // Unlike decodeFileScaled this uses w>=h, so a square image above the width limit is
        // sampled too. For example, 4000x3000 with screenWidth 1080 gives be=(int)(4000/1080)=3.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int)(newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int)(newOpts.outHeight / hh);
        }
        
        be = be <= 0 ? 1 : be;
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());// 再一次读取压缩数据
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        // The sampled bitmap is then compressed toward kb, returning either itself or a re-decoded
        // copy.
        return compressJpegToKb(bitmap, kb);
    }
    

    public final static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        return url.startsWith("http://") || url.startsWith("https://");
    }
    
    public final static boolean fileExists(String file) {
        if (null == file) {
            return false;
        }
        File f = new File(file);
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }
    
    public final static boolean isGifPath(String path) {
        if (path == null)
            return false;
        // The suffix check is case-sensitive, so a path ending in .GIF returns false.
        if (path.endsWith(".gif")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * check if qq installed.
     * 
     * @return boolean
     */
    public static boolean isQqInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean isInstalled = false;
        try {
            // Looks up a fixed package name. NameNotFoundException means the package is not
            // installed and leaves the result false.
            packageManager.getPackageInfo("com.tencent.mobileqq", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        return isInstalled;
    }
    

    /**
     * 将Bitmap转化为jpeg字节数组
     * 
     * @param btm Bitmap
     * @return byte[]
     */
    public static byte[] toJpegBytes(Bitmap btm) {
        ByteArrayOutputStream baos = null;
        byte[] imageData = null;
        try {
            baos = new ByteArrayOutputStream();
            // Uses a fixed quality of 85 with no size target, unlike the compressJpeg methods.
            btm.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            imageData = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageData;
    }
    
    public static String buildFeedId(BaseFocusFeed baseFocusFeed) {
        if (baseFocusFeed == null) {
            return "";
        }
        String displayUidOrUid = "";
        // A missing author leaves the ID empty, so the result is just the ID: prefix.
        if (baseFocusFeed.author != null) {
            displayUidOrUid = baseFocusFeed.author.getDisplayUidOrUid();
        }
        // For a VideoFeed whose origin has an author, the origin author's ID replaces the feed
        // author's.
        if (baseFocusFeed instanceof VideoFeed) {
            VideoFeed videoFeed = (VideoFeed) baseFocusFeed;
            if ((videoFeed.origin != null) && (videoFeed.origin.author != null)) {
                displayUidOrUid = videoFeed.origin.author.getDisplayUidOrUid();
            }
        }
        return formatIdLabel(displayUidOrUid);
    }
    
    public static String formatIdLabel(String fakeId) {
        return "ID:" + fakeId;
    }
}
