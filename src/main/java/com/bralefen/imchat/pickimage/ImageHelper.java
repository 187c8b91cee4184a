/*
 * Produces resized, upright JPEG copies of picked images. createThumbnail and
 * createCompressedImage read the bounds, decode with a power-of-two sample size, scale to an exact
 * width of 300 or 1080 px with proportional height, rotate per the EXIF tag, and save under a name
 * made from the MD5 of the source path. A second pipeline works through the shared filePath field:
 * prepareImagePath sets it, and each padding, scaling or rotating step that saves successfully
 * replaces it with its new output. ImageParam carries the resulting address and size, and can be
 * rebuilt from a JSON message.
 */
package com.bralefen.imchat.pickimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.MD5Util;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageHelper {

    /**
     * Prefix for the timestamped paths built by newOutputPath.
     */
    private String outputPathPrefix;

    /**
     * These bounds form a 3:4 width to height box, the same ratio as ASPECT_RATIO_THRESHOLD.
     */
    public int maxWidth = 1080;
    public int maxHeight = 1440;

    /**
     * Current working image for the prepare steps; each successful save points it at the new file,
     * so later steps read the processed copy.
     */
    private String filePath;
    private static ImageHelper instance = null;

    private ImageHelper() {
        super();
    }

    /**
     * Lazily created under the class lock, so concurrent first calls still share one instance.
     */
    public static ImageHelper getInstance() {
        synchronized (ImageHelper.class) {
            if (instance == null) {
                instance = new ImageHelper();
            }
        }
        return instance;
    }

    /**
     * The returned ImageParam's url holds a JSON string with the thumbnail path and size, not the
     * bare path, and the thumbnail is overwritten whenever the same source is processed again.
     */
    public synchronized ImageParam createThumbnail(String srcUrl) {
        final int degrees = readRotationDegrees(srcUrl);
        final int thumbWidth = 300;

        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels;
        // decodeSampledBitmap reuses this same options object for the real decode.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcUrl, opt);

        // Height follows the source ratio, e.g. a 4000x3000 source gives 300 / 4000 * 3000 = 225.
        final int thumbHeight = (int) ((thumbWidth / (double)opt.outWidth) * opt.outHeight);

        final String thumbUrl = DiskUtils.getThumbDir() + MD5Util.md5String(srcUrl);

        Bitmap bitmap = decodeSampledBitmap(opt, srcUrl, thumbWidth, thumbHeight);
        bitmap = rotateBitmap(bitmap, degrees);

        BitmapUtilsLite.saveBitmap(
                bitmap, new File(thumbUrl), 30, true, Bitmap.CompressFormat.JPEG);

        // Scaling happens before rotation, so for 90 or 270 degrees the saved image is 225x300
        // rather than 300x225 and the sizes are swapped here.
        final int outWidth = degrees % 180 == 0 ? thumbWidth : thumbHeight;
        final int outHeight = degrees % 180 == 0 ? thumbHeight : thumbWidth;
        return new ImageHelper.ImageParam(buildImageParamJson(thumbUrl,
                outWidth, outHeight), outWidth, outHeight);
    }

    /**
     * Same pipeline at 1080 px width, JPEG quality 100, saved in the temp directory; narrower
     * sources are scaled up, because scaleBitmap always resizes to the exact target, and the plain
     * path is returned.
     */
    public synchronized ImageParam createCompressedImage(String originUrl) {
        final int degrees = readRotationDegrees(originUrl);
        final int originalWidth = 1080;

        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originUrl, opt);

        final int originalHeight = (int) ((originalWidth / (double) opt.outWidth) * opt.outHeight);

        Bitmap originBitmap = decodeSampledBitmap(opt, originUrl, originalWidth, originalHeight);
        originBitmap = rotateBitmap(originBitmap, degrees);

        final String originCompressUrl = DiskUtils.getTempDir() + MD5Util.md5String(originUrl);

        BitmapUtilsLite.saveBitmap(originBitmap, new File(originCompressUrl), 100, true, Bitmap.CompressFormat.JPEG);

        return new ImageParam(originCompressUrl, degrees % 180 == 0 ? originalWidth : originalHeight,
                degrees % 180 == 0 ? originalHeight : originalWidth);
    }

    /**
     * Maps only the three pure rotation EXIF values to clockwise degrees; any other orientation,
     * or a failure reading the file, gives 0.
     */
    private int readRotationDegrees(String srcUrl) {
        int rotateDegrees = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(srcUrl);
            int rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (rotate) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateDegrees = 270;
                    break;
            }

        } catch (Exception e) {
            //ignore
        }
        return rotateDegrees;
    }

    /**
     * Returns a rotated copy and recycles the input; if memory runs out, the input itself comes
     * back. The identity check keeps the input from being recycled whenever it is the bitmap
     * returned.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Bitmap result = null;

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        try {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (OutOfMemoryError error) {

        }

        if (result == null) {
            result = bitmap;
        }
        if (bitmap != result) {
            bitmap.recycle();
        }
        return result;
    }

    /** The file decoded and turned upright per its EXIF rotation; null when it does not decode. */
    private Bitmap decodeFileRotated(String path) {
        Bitmap bitmap = BitmapUtilsLite.decodeFile(path);
        return bitmap == null ? null : rotateBitmap(bitmap, readRotationDegrees(path));
    }

    /** Writes an upright copy of the image at srcPath to dstPath. */
    private boolean saveRotatedCopy(String srcPath, String dstPath) {
        Bitmap bitmap = decodeFileRotated(srcPath);
        return bitmap != null && BitmapUtilsLite.saveBitmap(bitmap, new File(dstPath), 100, true, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Doubles the factor while both halved dimensions stay above the request. For 4000x3000 to
     * 300x225: halves are 2000x1500, factor 1 goes to 2, 4 and 8, then stops because 2000 / 16 =
     * 125 is not above 300, so 8 gives a 500x375 decode.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        int height = options.outHeight;
        int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {

            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize >
                    reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Resizes to exactly the requested size without filtering and frees the source once a distinct
     * bitmap exists.
     */
    private Bitmap scaleBitmap(Bitmap srcBitmap, int reqWidth, int reqHeight) {
        Bitmap srcWrap = Bitmap.createScaledBitmap(srcBitmap, reqWidth, reqHeight, false);

        if (srcBitmap != srcWrap) {
            srcBitmap.recycle();
        }

        return srcWrap;
    }

    /**
     * Requires opt already filled by a bounds-only decode, since the sample size is computed from
     * its outWidth and outHeight.
     */
    public Bitmap decodeSampledBitmap(BitmapFactory.Options opt, String originUrl, int reqWidth,
                                      int reqHeight) {
        opt.inSampleSize = calculateInSampleSize(opt, reqWidth, reqHeight);
        opt.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(originUrl, opt);
        bitmap = scaleBitmap(bitmap, reqWidth, reqHeight);
        return bitmap;
    }

    /**
     * Images within 1080x1440 are padded when narrower than 3:4, or just rewritten upright when
     * EXIF says they are rotated; larger images go through compressCurrentFile. If a step fails,
     * filePath keeps its previous value and that is what is returned.
     */
    private String prepareImagePath(String filePath) {
        long globalS = System.currentTimeMillis();
        this.filePath = filePath;

        final BitmapUtilsLite.BitmapWH wh = BitmapUtilsLite.readBitmapSize(this.filePath);

        if (wh.width <= maxWidth && wh.height <= maxHeight) {
            final float aspectRatio = (float) wh.width / wh.height;
            // For example, 600x1000 gives 0.6, below 0.75, so it is padded.
            if (aspectRatio < ASPECT_RATIO_THRESHOLD) {
                padToMaxHeight();
            } else {
                // 横屏图片或者接近竖屏
                final int degrees = readRotationDegrees(this.filePath);
                if (degrees > 0) {
                    final String rotatedPath = newOutputPath();
                    if (saveRotatedCopy(this.filePath, rotatedPath)) {
                        this.filePath = rotatedPath;
                    }
                }
            }
        } else {
            compressCurrentFile();
        }
        long globalE = System.currentTimeMillis();

        return this.filePath;
    }

    /**
     * Width to height ratio of 3:4, matching maxWidth to maxHeight.
     */
    public static final float ASPECT_RATIO_THRESHOLD = 0.75f;

    /**
     * Reads the size of whatever filePath currently points at, so prepareImagePath must set it
     * first.
     */
    private boolean compressCurrentFile() {
        final BitmapUtilsLite.BitmapWH wh = BitmapUtilsLite.readBitmapSize(filePath);
        final float aspectRatio = (float) wh.width / wh.height;
        if (aspectRatio < ASPECT_RATIO_THRESHOLD) {
            return padToMaxHeight();
        } else {
            // 横屏图片或者接近竖屏，只需要缩小就可以了
            return scaleToMaxBounds();
        }
    }

    /**
     * Scales by header size to exactly maxHeight: a 600x1000 image gets scale 1.44 and width 864,
     * onto an 864x1440 white canvas. Returns false, leaving filePath unchanged, when decoding or
     * saving fails.
     */
    private boolean padToMaxHeight() {
        final BitmapUtilsLite.BitmapWH wh = BitmapUtilsLite.readBitmapSize(filePath);
        // 比最窄还要窄，这里限制最窄的图片高宽比是3:4，则最大宽度是1080、最大高度是1440
        final Bitmap srcBitmap = decodeFileRotated(filePath);
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            // 按最大高度缩放，居中绘制到白色背景上
            final float scale = (float) maxHeight / wh.height;
            final int newWidth = (int) (wh.width * scale);
            Bitmap newBitmap = Bitmap.createBitmap(newWidth, maxHeight, Bitmap.Config
                    .ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            final int strokeColor = Color.WHITE;
            canvas.drawColor(strokeColor);
            final Rect src = new Rect(0, 0, wh.width, wh.height);
            // The canvas width equals the scaled width truncated, so the offset is the halved
            // truncation remainder, which truncates to 0.
            int left = (int) ((newWidth - (wh.width * scale)) / 2.0f);
            int right = left + (int) (wh.width * scale);
            canvas.drawBitmap(srcBitmap, src, new Rect(left, 0, right, maxHeight), null);
            final String newPath = newOutputPath();
            if (BitmapUtilsLite.saveBitmap(newBitmap, new File(newPath), 100, true, Bitmap.CompressFormat.JPEG)) {
                filePath = newPath;
                return true;
            }
        }

        return false;
    }

    /**
     * Scales by width when it exceeds maxWidth, else by height; e.g. 1200x1500 gives scale 0.9 and
     * 1080x1350. A failed decode yields a null bitmap, and the resulting exception lands in the
     * catch, returning false.
     */
    private boolean scaleToMaxBounds() {
        final BitmapUtilsLite.BitmapWH wh = BitmapUtilsLite.readBitmapSize(this.filePath);

        // 宽度超出时按最大宽度缩放，否则按最大高度缩放
        float scale;

        if (wh.width > maxWidth) {
            scale = (float) maxWidth / wh.width;
        } else {
            scale = (float) maxHeight / wh.height;
        }

        Matrix m = new Matrix();
        m.postScale(scale, scale);

        try {
            Bitmap bmp = decodeFileRotated(filePath);
            Bitmap newBitmap = Bitmap.createBitmap(bmp, 0, 0,
                    bmp.getWidth(), bmp.getHeight(), m, true);

            if (newBitmap != null && !newBitmap.isRecycled()) {
                String newPath = newOutputPath();

                if (BitmapUtilsLite.saveBitmap(newBitmap, new File(newPath), 100, true, Bitmap.CompressFormat.JPEG)) {
                    this.filePath = newPath;
                    return true;
                }
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }

        return false;
    }

    /**
     * Builds the url, width and height JSON that ImageParam(String) can read back.
     */
    private String buildImageParamJson(String url, int width, int height) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
        } catch (JSONException e) {
            // ignore
        }

        return jsonObject.toString();
    }

    /**
     * Names differ only by the current time in milliseconds.
     */
    private String newOutputPath() {
        return outputPathPrefix + System.currentTimeMillis();
    }

    /**
     * Address, signatures and display size of an image message; the second url and sign come from
     * the url2 and sign2 JSON keys.
     */
    public static class ImageParam {

        public String sign;

        public String secondSign;

        public String url;

        public String secondUrl;
        /*
         * 宽度
         */
        public int width;
        /*
         * 高度
         */
        public int height;

        // 地址以http:开头时保存原始JSON
        public String rawJson;

        public ImageParam(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        /**
         * A non-empty url2 takes priority, and url is read only when url2 is missing or empty.
         * rawJson is kept when the chosen address starts with http:. Missing width or height
         * become 0, and a parse error leaves the fields already set.
         */
        public ImageParam(String jsonStr) {
            try {
                JSONObject json = new JSONObject(jsonStr);

                if(json.has("url2")){
                    secondUrl = json.optString("url2");
                }

                if(TextUtils.isEmpty(secondUrl)){
                    if(json.has("url")){
                        url = json.optString("url");
                        if(url.startsWith("http:")){
                            rawJson = jsonStr;
                        }
                    }
                }else{
                    if(secondUrl.startsWith("http:")){
                        rawJson = jsonStr;
                    }
                }

                if(json.has("sign2")){
                    secondSign = json.optString("sign2");
                }

                sign = json.optString("sign");
                width = json.optInt("width");
                height = json.optInt("height");

                // When both sides are under 60 dp, the longer side is raised to 60 dp and the
                // other follows. With w = 180, 90x60 becomes 180x120.
                float w = DisplayUtils.dpToPx(60.0F);
                if (width < w && height < w) {
                    if (width > height) {
                        float zoom = width / w;
                        width = (int) w;
                        height = (int) (height / zoom);
                    } else {
                        float zoom = height / w;
                        height = (int) w;
                        width = (int) (width / zoom);
                    }
                }

            } catch (Exception e) {
                //ignore
            }
        }
    }
}
