/*
 * Static helpers that decode, scale, stamp, combine and save Android bitmaps. They watermark
 * pictures with the default picture bitmap, draw name, ID and live-room badges from drawable
 * resources and text, stack or overlay images, pull video thumbnails, and write results as JPEG or
 * PNG. Most methods create a new RGB_565 or ARGB_8888 bitmap, wrap it in a Canvas and draw their
 * sources in a fixed order. They then either return that bitmap or pass it to a save helper. Two
 * decoded resources are cached in static fields and decoded again whenever they are found null or
 * recycled. Bitmaps decoded inside a method are recycled there, while bitmaps passed in are never
 * recycled here.
 */
package com.bralefen.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.engine.logfile.HLog;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.main.media.VideoThumbManager;
import com.bralefen.user.UserUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * saveBitmap, saveBitmapFormat, saveBitmapToLocalPath, isBitmapAvailable, recycleBitmap and
 * decodeAsset are not declared in this class, so they come from BitmapUtilsLite or its supertypes.
 */
public class BitmapUtils extends BitmapUtilsLite {
    /**
     * Shared placeholder decoded lazily by getPlaceholderBitmap; because it is replaced whenever
     * found recycled, recycling the returned bitmap only costs a fresh decode on the next call.
     */
    private static Bitmap placeholderBitmap;

    /**
     * Draws bmp onto a new RGB_565 bitmap, which has no alpha channel and uses two bytes per
     * pixel. It stamps the default picture bitmap centred on top and writes the result as a JPEG
     * at quality 80 through saveBitmap. Returns false for a null bitmap or an empty path. It also
     * returns false when anything in drawing or saving throws, since every Throwable is caught,
     * out-of-memory included.
     */
    public static boolean saveJpegWithWatermark(Bitmap bmp, String thumbPath) {
        if (bmp == null || TextUtils.isEmpty(thumbPath)) {
            return false;
        }
        boolean success = false;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        try {
            Bitmap bmpWithWatermark = Bitmap.createBitmap(w, h, Config.RGB_565);
            Canvas canvas = new Canvas(bmpWithWatermark);
            canvas.drawBitmap(bmp, 0, 0, null);
            Bitmap tempBmp = GlobalFunctions.getDefaultPictureBitmap();
            // Centring example: a 720x1280 picture and a 200x100 mark give (260, 590); a mark
            // larger than the picture gets a negative offset and is clipped on both sides.
            int waterX = (w - tempBmp.getWidth()) / 2;
            int waterY = (h - tempBmp.getHeight()) / 2;
            canvas.drawBitmap(tempBmp, waterX, waterY, null);
            File thumbFile = new File(thumbPath);
            success = saveBitmap(bmpWithWatermark, thumbFile, 80, true, Bitmap.CompressFormat.JPEG);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Same composition as saveJpegWithWatermark, but the stamped copy is returned instead of
     * saved; if anything inside throws, the input itself is returned, so a result identical to bmp
     * means no mark was applied.
     */
    public static Bitmap addWatermark(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        try {
            Bitmap bmpWithWatermark = Bitmap.createBitmap(w, h, Config.RGB_565);
            Canvas canvas = new Canvas(bmpWithWatermark);
            canvas.drawBitmap(bmp, 0, 0, null);
            Bitmap tempBmp = GlobalFunctions.getDefaultPictureBitmap();
            int waterX = (w - tempBmp.getWidth()) / 2;
            int waterY = (h - tempBmp.getHeight()) / 2;
            canvas.drawBitmap(tempBmp, waterX, waterY, null);

            return bmpWithWatermark;
        } catch (Throwable e) {
            e.printStackTrace();
            return bmp;
        }
    }

    /**
     * Decodes the file in two passes: the first reads only its size, the second decodes at a
     * sample size derived from the width. The result is then copied onto a fresh RGB_565 bitmap
     * with the default picture bitmap centred on top. Any exception yields null.
     */
    public static Bitmap loadScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(path, options);
            int width = options.outWidth;
            int height = options.outHeight;

            options.inJustDecodeBounds = false;
            // width / 480 is integer division before the square root. A width of 1920 gives 4 and
            // a sample size of 2. A width of 3000 gives 6, whose root 2.45 truncates to 2. Any
            // width under 960 gives 0 or 1, and the next line keeps that at 1.
            int sampledSize = (int) Math.sqrt((width / 480));
            options.inSampleSize = (sampledSize < 1) ? 1 : sampledSize;
            options.inPreferredConfig = Config.RGB_565;
            Bitmap leftout = BitmapFactory.decodeFile(path, options);
            int w = leftout.getWidth();
            int h = leftout.getHeight();
            Bitmap outBmp = Bitmap.createBitmap(w, h, Config.RGB_565);
            Canvas canvas = new Canvas(outBmp);
            canvas.drawBitmap(leftout, 0, 0, null);
            Bitmap tempBmp = GlobalFunctions.getDefaultPictureBitmap();
            int waterX = (w - tempBmp.getWidth()) / 2;
            int waterY = (h - tempBmp.getHeight()) / 2;
            canvas.drawBitmap(tempBmp, waterX, waterY, null);
            // The decoded source is no longer needed once drawn onto outBmp, so it is recycled
            // before returning.
            if (leftout != null) {
                leftout.recycle();
            }
            return outBmp;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes R.drawable.yL from the application resources on first use or after the cached copy
     * was recycled.
     */
    public static Bitmap getPlaceholderBitmap() {
        if (placeholderBitmap == null || placeholderBitmap.isRecycled()) {
            placeholderBitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.yL);
        }
        return placeholderBitmap;
    }

    /**
     * Builds a badge from R.drawable.jP, with the R.drawable.jQ nine-patch stretched over a 105x25
     * dp strip centred horizontally 169 dp from the top. The formatted R.string.bS text with name
     * is drawn in bold yellow 14 dp type, centred in that strip. Returns null when the background
     * does not decode; both decoded resources are recycled before the result is returned.
     */
    public static Bitmap createNameBadge(String name) {
        Resources resources = BaseApplication.getContext().getResources();
        Bitmap background = BitmapFactory.decodeResource(resources, R.drawable.jP);
        if (background == null) {
            return null;
        }
        int backgroundWidth = background.getWidth();
        int backgroundHeight = background.getHeight();
        Bitmap descriptionBitmap = Bitmap.createBitmap(backgroundWidth, backgroundHeight, Config.ARGB_8888);
        Canvas canvas = new Canvas(descriptionBitmap);
        canvas.drawBitmap(background, 0, 0, null);
        Bitmap bg3 = BitmapFactory.decodeResource(resources, R.drawable.jQ);
        // The nine-patch chunk from bg3 tells NinePatch which regions may stretch, so the strip
        // keeps its edges when drawn into a rect of any size.
        NinePatch ninePatch = new NinePatch(bg3, bg3.getNinePatchChunk(), null);
        int multiLength = DisplayUtils.dpToPx(105);
        int multiHeight = DisplayUtils.dpToPx(25);
        int left = backgroundWidth / 2 - multiLength / 2;
        int top = DisplayUtils.dpToPx(169);
        Rect rect = new Rect(left, top, left + multiLength, top + multiHeight);
        ninePatch.draw(canvas, rect);

        String stringS = StringUtils.getFormattedString(R.string.bS, name);
        Paint nicknamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        nicknamePaint.setColor(Color.parseColor("#ffd803"));
        nicknamePaint.setFakeBoldText(true);
        nicknamePaint.setTextSize(DisplayUtils.dpToPx(14));
        FontMetricsInt metricsInt = nicknamePaint.getFontMetricsInt();
        // Centres the font's full extent in the rect: with top 100, bottom 150, metrics top -30
        // and bottom 8, baseline = (250 - 8 + 30) / 2 = 136, so the glyph box spans 106 to 144
        // around the rect's middle, 125.
        int baseLine = (rect.bottom + rect.top - metricsInt.bottom - metricsInt.top) / 2;
        nicknamePaint.setTextAlign(Align.CENTER);
        canvas.drawText(stringS, rect.centerX(), baseLine, nicknamePaint);
        canvas.save();
        canvas.restore();

        background.recycle();
        if (bg3 != null) {
            bg3.recycle();
        }
        return descriptionBitmap;
    }

    /**
     * Renders the current user's live watermark and writes it to the per-user path from
     * getUserWaterMarkLocalPath; nothing here catches an out-of-memory error while drawing, so it
     * reaches the caller.
     */
    public static void saveUserWatermark(Context context) throws OutOfMemoryError {
        String botton = getUserWaterMarkLocalPath(context);
        saveBitmapToLocalPath(botton, BitmapUtils.createLiveWatermark(context,
                UserUtils.getUid()), false);
    }

    /**
     * Builds the live-room watermark: the live_watermark.png asset right-aligned at the top, an 18
     * px gap, then a translucent black rounded strip holding the formatted R.string.eS id text,
     * centred, in R.color.gv. The canvas is as wide as the wider of the asset and the text plus 32
     * px. Both sides are rounded up to even numbers.
     */
    @NonNull
    public static Bitmap createLiveWatermark(Context context, String uid) {
        Bitmap top = BitmapUtils.decodeAsset(context, "live_watermark.png");
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        // Text size is in raw pixels, not dp, so the mark has the same pixel size on every screen
        // density; the font metrics read below depend on this size.
        p.setTextSize(18);
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);
        p.setTextAlign(Align.RIGHT);
        String strId = StringUtils.getFormattedString(R.string.eS, uid);
        FontMetricsInt metricsInt = p.getFontMetricsInt();
        Rect bounds = new Rect();
        p.getTextBounds(strId, 0, strId.length(), bounds);
        LivingLog.writeLog("BitmapUtils", "getTextBounds " + bounds);
        // Widening the measured bounds by 32 px leaves padding around the text inside the strip
        // and counts toward the canvas width.
        bounds.right += 32;

        int w = top.getWidth();
        int h = top.getHeight();

        // Example: a 100x40 asset and text 141 px wide give max(100, 173) = 173, rounded to 174,
        // and a height of 40 + 18 + 32 = 90, already even.
        int width = Math.max(w, bounds.width());
        if (width % 2 == 1) {
            ++width;
        }
        int h2 = 32;
        int height = h + 18 + h2;
        if (height % 2 == 1) {
            ++height;
        }

        Bitmap newBmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas cv = new Canvas(newBmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Right-aligns the asset at its natural size: with width 174 and a 100 px asset the
        // destination spans x 74 to 174.
        int offset = (width - w);
        Rect src = new Rect(0, 0, w, h);
        Rect dst = new Rect(offset, 0, (width - 0), h);
        LivingLog.writeLog("BitmapUtils", "dst " + dst);
        cv.drawBitmap(top, src, dst, paint);

        p.setColor(context.getResources().getColor(R.color.gv));

        // The strip runs from just below the gap to the bitmap's bottom edge, so it is 32 px tall,
        // or 33 when the height was rounded up.
        Rect targetRect = new Rect(0, h + 18, width, newBmp.getHeight());
        paint.setColor(0x33000000);
        cv.drawRoundRect(new RectF(targetRect), 18, 18, paint);
        // Same font-extent centring as in createNameBadge, applied to the strip.
        int baseLine = (targetRect.bottom + targetRect.top - metricsInt.bottom - metricsInt.top) / 2;
        p.setTextAlign(Align.CENTER);
        LivingLog.writeLog("BitmapUtils", "targetRect " + targetRect);
        LivingLog.writeLog("BitmapUtils", "baseline " + baseLine);
        cv.drawText(strId, width / 2, baseLine, p);
        cv.save();
        cv.restore();
        return newBmp;
    }

    /**
     * Makes sure the video folder under the no-media directory exists and returns a PNG path
     * inside it named with the current uid, so each user gets a separate watermark file. The
     * result of mkdirs is not checked, and the path is returned either way.
     */
    public static String getUserWaterMarkLocalPath(Context context) {
        String storageFolder = GlobalFunctions.getNoMediaDir(context) + File.separator + "video";
        File folderFile = new File(storageFolder);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        LivingLog.writeLog("BitmapUtils", "getUserWaterMarkLocalPath:storageFolder:" + storageFolder);
        return storageFolder + File.separator + "local_" + UserUtils.getUid() + "v6.png";
    }

    /**
     * An empty or null path gives null without touching the file system; anything else goes
     * through decodeBitmapFile.
     */
    public static Bitmap loadBitmap2(String thumbpath) {
        if (TextUtils.isEmpty(thumbpath)) {
            return null;
        }
        return decodeBitmapFile(new File(thumbpath));
    }
    /**
     * Decodes a file into a mutable bitmap, so callers can draw on it with a Canvas. Returns null
     * when the file is missing, reading fails, decoding fails or memory runs out. The stream is
     * closed in finally once it has been opened.
     */
    public static Bitmap decodeBitmapFile(File file) {

        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
            } else {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            bitmap = BitmapFactory.decodeStream(fis, null, options);

        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Rejects a bitmap that isBitmapAvailable refuses and an empty path, then delegates to
     * saveBitmapToFile.
     */
    public static boolean saveBitmapToPath(String path, Bitmap bitmap) {
        if (!isBitmapAvailable(bitmap)) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            return saveBitmapToFile(new File(path), bitmap);
        }
    }
    /**
     * Writes the bitmap as PNG, deleting any existing file first. PNG is lossless, so the quality
     * value 100 does not change the output. On any failure the partly written file is deleted and
     * false is returned, so a file left after a true result was written completely.
     */
    public static boolean saveBitmapToFile(File tempFile, Bitmap bitmap) {
        if (!isBitmapAvailable(bitmap)) {
            return false;
        }
        if (tempFile.exists()) {
            tempFile.delete();
        }
        try {
            FileOutputStream output = new FileOutputStream(tempFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.flush();
            } finally {
                output.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            tempFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            tempFile.delete();
        } catch (Throwable e) {
            e.printStackTrace();
            tempFile.delete();
        }
        return false;
    }
    /**
     * Builds an ID badge sized to the video frame: scale is the shorter of width and height over
     * 375, so a 1080x1920 frame gives 2.88. textColor 1 selects R.drawable.Gv at a base 40x10 with
     * R.color.ej text. 0 and every other value select R.drawable.Gw at 57x12 with R.color.gv text.
     * The badge is centred above a band holding "ID:" plus text.
     */
    public static Bitmap createIdWatermark(Context context,String text,int textColor,int width,int height) {
        float scale;
        if (width >= height) {
            scale = height * 1.0f / 375;
        } else {
            scale = width * 1.0f / 375;
        }
        int idBadgeWidth = 57;
        int idBadgeHeight = 12;
        Bitmap top=null;
        if (textColor==0) {
            top = BitmapFactory.decodeResource(context.getResources(), R.drawable.Gw);
        }else if( textColor ==1 ){
            idBadgeWidth = 40;
            idBadgeHeight = 10;
           top = BitmapFactory.decodeResource(context.getResources(), R.drawable.Gv);
        }else {
            top = BitmapFactory.decodeResource(context.getResources(), R.drawable.Gw);
        }

        // With scale 2.88 the Gw badge becomes 164 px wide and the text size 34 px, since the int
        // casts truncate 164.16 and 34.56.
        idBadgeWidth = (int) (idBadgeWidth * scale);
        idBadgeHeight = (int) (idBadgeHeight * scale);
        int h2 = top.getHeight();
        int w2 = top.getWidth();
        // One factor for both axes, taken from the width, so the badge keeps its proportions
        // whatever its decoded height.
        float matrixScale = (float) idBadgeWidth / w2;
        Matrix matrix = new Matrix();
        matrix.postScale(matrixScale, matrixScale);
        Bitmap scaledTop = Bitmap.createBitmap(top, 0, 0, w2, h2, matrix, false);
        if (top != null) {
            top.recycle();
        }

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTypeface(Typeface.DEFAULT);
        p.setTextSize(idBadgeHeight);
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);
        p.setTextAlign(Align.RIGHT);
        String strId = "ID:"  +text;
        FontMetricsInt metricsInt = p.getFontMetricsInt();
        Rect bounds = new Rect();
        p.getTextBounds(strId, 0, strId.length(), bounds);
        LivingLog.writeLog("BitmapUtils", "getTextBounds " + bounds);
        int w = scaledTop.getWidth();
        int h = scaledTop.getHeight();
        // Canvas width is the wider of the scaled badge and the text, made even; the height adds a
        // fixed 32 px band for the text under the badge.
        int width2 = Math.max(w, bounds.width());
        if (width2 % 2 == 1) {
            ++width2;
        }
        int height2 = h + 32;
        if (height2 % 2 == 1) {
            ++height2;
        }
        Bitmap newBmp = Bitmap.createBitmap(width2, height2, Config.ARGB_8888);
        Canvas cv = new Canvas(newBmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // The spare width is split between both sides: a 170 px canvas and a 164 px badge give
        // offset 6 and a destination from x 3 to 167.
        int offset = (width2 - w) ;
        Rect src = new Rect(0, 0, w, h);
        Rect dst = new Rect(offset/2, 0, (width2 - offset/2), h);
        LivingLog.writeLog("BitmapUtils", "dst " + dst);
        cv.drawBitmap(scaledTop, src, dst, paint);

        int textColors = context.getResources().getColor(R.color.gv);
        if(textColor==1){
            textColors = context.getResources().getColor(R.color.ej);
        }
        p.setColor(textColors);

        Rect targetRect = new Rect(0, h, width2, newBmp.getHeight());
        // Centres the font extent in the band below the badge, as in createNameBadge.
        int baseLine = (targetRect.bottom + targetRect.top - metricsInt.bottom - metricsInt.top) / 2;
        p.setTextAlign(Align.CENTER);
        LivingLog.writeLog("BitmapUtils", "baseline " + baseLine);
        cv.drawText(strId, width2 / 2, baseLine, p);
        cv.save();
        cv.restore();
        return newBmp;
    }

    /**
     * Shrinks a bitmap so that its full-quality JPEG encoding would be about 200 KB, then darkens
     * the whole image with a translucent black fill.
     */
    public static Bitmap compressBitmap(Bitmap bmp){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(CompressFormat.JPEG, 100, bos);
        float maxMemery = 200 * 1024.0f;
        float imageMemery = bos.toByteArray().length;
        // Pixel count, and roughly the encoded size, grow with the square of the side length. So
        // the side scale is the square root of the size ratio: an 800 KB encoding gives sqrt(0.25)
        // = 0.5. Anything at or under 200 KB is capped at 1 and keeps its size.
        float scale = (float) Math.sqrt(maxMemery / imageMemery);
        scale = scale > 1 ? 1 : scale;

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // A Canvas needs a mutable bitmap, so an immutable result from createBitmap is copied into
        // a mutable one before drawing.
        if (!resizeBmp.isMutable()) {
            resizeBmp = resizeBmp.copy(resizeBmp.getConfig(), true);
        }

        Canvas mCanvas = new Canvas(resizeBmp);
        mCanvas.drawColor(Color.parseColor("#af000000"));

        bos.reset();
        return resizeBmp;
    }

    /**
     * Scales both axes by width over the source width, so the aspect ratio holds: 1000x500 scaled
     * to width 400 uses 0.4 and gives 400x200, with filtering on.
     */
    public static Bitmap scaleBitmapToWidth(Bitmap src, int width) {
        int w = src.getWidth();
        int h = src.getHeight();

        Matrix matrix = new Matrix();

        float scaleWidth = ((float) width) / w;

        float scale = scaleWidth;
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
    }

    /**
     * Stretches background to exactly width x height, then draws foreground from the top-left
     * corner, scaled uniformly so its width matches width. The foreground's height follows its own
     * aspect ratio, so it may fall short of the canvas or be clipped by it.
     */
    public static Bitmap drawOverlayScaled(Bitmap background, Bitmap foreground, int width, int height) {
        Bitmap newBmp = Bitmap.createScaledBitmap(background, width, height, true);
        Canvas cv = new Canvas(newBmp);
        if (foreground != null) {
            Matrix matrix = new Matrix();
            float scale = width * 1.0f / foreground.getWidth();
            matrix.postScale(scale, scale);
            cv.drawBitmap(foreground, matrix, null);
        }

        cv.save();
        cv.restore();

        return newBmp;
    }

    /**
     * Same as drawOverlayScaled, but the foreground is drawn at its own size from the top-left
     * corner.
     */
    public static Bitmap drawOverlay(Bitmap background, Bitmap foreground, int width, int height) {
        Bitmap newBmp = Bitmap.createScaledBitmap(background, width, height, true);
        Canvas cv = new Canvas(newBmp);
        if (foreground != null) {
            cv.drawBitmap(foreground, 0, 0, null);
        }

        cv.save();
        cv.restore();

        return newBmp;
    }

    /**
     * Stacks bottom under top in one ARGB_8888 bitmap and writes it to finalPath as a JPEG at
     * quality 100. Null inputs give null, and so do recycled inputs, whose recycled state is
     * logged first.
     */
    public static Bitmap combineVertically(String finalPath, Bitmap top, Bitmap bottom, boolean recycle) {
        if (top == null || bottom == null) {
            return null;
        }
        if (top.isRecycled() || bottom.isRecycled()) {
            String msg = "first recycled: " + top.isRecycled() + " second recycled: " + bottom.isRecycled();
            HLog.log("BitmapUtils", "BitmapUtils combined bitmap " + msg);
            return null;
        }
        int w1 = top.getWidth();
        int h1 = top.getHeight();
        int w2 = bottom.getWidth();
        int h2 = bottom.getHeight();
        // Outside landscape, bottom is rescaled to top's width with its height in proportion: top
        // 1080 wide and bottom 540x300 give scale 0.5 and 1080x600. In landscape, bottom keeps its
        // size.
        if (!DisplayUtils.isLandscape()) {
            // scale the bottom image to the width of the top image
            float scale = w2 * 1.0f / w1;
            bottom = Bitmap.createScaledBitmap(bottom, w1, (int) (h2 / scale), true);
        }
        // The height uses bottom's current height, so it already includes the rescale above.
        Bitmap newBmp = Bitmap.createBitmap(w1, h1 + bottom.getHeight(), Config.ARGB_8888);
        LivingLog.logWarn("BitmapUtils", " newBmp byte count: " + newBmp.getByteCount());
        Canvas cv = new Canvas(newBmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cv.drawBitmap(top, 0, 0, paint);
        // w2 is bottom's original width; when it was narrower than top, a white fill is drawn
        // under top before bottom is drawn.
        if (w2 < w1) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            Rect r = new Rect(0, h1, w1, h2 + h1);
            cv.drawRect(r, paint);
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cv.drawBitmap(bottom, 0, h1, paint);
        saveBitmapFormat(newBmp, new File(finalPath), 100, CompressFormat.JPEG);
        recycleBitmap(newBmp);
        return newBmp;
    }
    /**
     * Grabs a frame near the start of a local or remote video; returns null when the source cannot
     * be opened or no frame comes back. The retriever is released in finally on every path.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // Paths starting with http, https included, use the URL overload with an empty header
            // map; all other paths are treated as local files.
            if (videoPath.startsWith("http")) {
                Map<String, String> headers = new HashMap<>();
                mediaMetadataRetriever.setDataSource(videoPath, headers);
            } else {
                mediaMetadataRetriever.setDataSource(videoPath);
            }
            // OPTION_NEXT_SYNC picks the first sync frame at or after time 0, a key frame that
            // decodes on its own.
            bitmap = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
        } catch (Exception e) {
            LivingLog.logError("BitmapUtils", "getVideoThumbnail error!", e);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                LivingLog.logError("BitmapUtils", "getVideoThumbnail error!", e);
            }
        }
        return bitmap;
    }

    /**
     * Returns the thumbnail path that VideoThumbManager has recorded for the video. If none is
     * recorded, it extracts a frame, saves it as a timestamped JPEG in dir, recycles the frame and
     * records the new path. When extraction fails, the empty cache result is returned unchanged.
     */
    public static String getVideoThumbPath(String videoPath, String dir) {
        String pathFormatRecords = VideoThumbManager.getInstance().getThumbPath(videoPath);
        if (!TextUtils.isEmpty(pathFormatRecords)) {
            return pathFormatRecords;
        }
        Bitmap bmp = getVideoThumbnail(videoPath);
        if (bmp != null) {
            // The millisecond timestamp keeps names distinct between calls; a null result from
            // saveBitmapToDir is passed to saveThumbPath and returned as is.
            pathFormatRecords = saveBitmapToDir(bmp, dir, "video_thumb_" + System.currentTimeMillis() + ".jpg");
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
            VideoThumbManager.getInstance().saveThumbPath(videoPath, pathFormatRecords);
        }
        return pathFormatRecords;
    }

    /**
     * Creates dir if needed, writes bmp there as a JPEG at quality 100 and returns the file's
     * path. With a null bitmap nothing is written and the directory's own path is returned. Any
     * exception yields null.
     */
    public static String saveBitmapToDir(Bitmap bmp, String dir, String filename) {
        try {
            File dFile = new File(dir);
            if (!dFile.exists()) {
                dFile.mkdirs();
            }
            File file = dFile;
            if (bmp != null) {
                file = new File(dir, filename);
                FileOutputStream ous = new FileOutputStream(file);
                try {
                    bmp.compress(CompressFormat.JPEG, 100, ous);
                    ous.flush();
                } finally {
                    ous.close();
                }
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** A bitmap that can be drawn: present and not recycled. */
    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /** Writes bmp as a JPEG of the given quality; false when it can't be written. */
    public static boolean saveJpegToFile(Bitmap bmp, File file, int quality) {
        try {
            FileOutputStream ous = new FileOutputStream(file);
            try {
                bmp.compress(CompressFormat.JPEG, quality, ous);
            } finally {
                ous.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The image file at path, else the one at defaultPath, sampled down by powers of two while
     * both sides stay at least size (0 keeps it whole); null when neither decodes.
     */
    public static Bitmap loadBitmap(String path, String defaultPath, int size) {
        Bitmap bitmap = decodeSampled(path, size);
        return bitmap != null ? bitmap : decodeSampled(defaultPath, size);
    }

    /**
     * Returns null for an empty path or a missing file. A bounds-only pass reads the size, and the
     * sample size doubles while both sides, halved once more, stay at least size. Example:
     * 4000x3000 with size 1000 reaches 2 (2000x1500) and stops, because 3000 / 4 = 750. An
     * undecodable file leaves outWidth at -1, so the loop never runs and the decode returns null.
     */
    private static Bitmap decodeSampled(String path, int size) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (size > 0 && options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Lays the view out at its measured size (or its own size once shown) and draws it; for a view
     * that getViewBitmap cannot draw yet. Null when it has no size.
     */
    public static Bitmap createViewBitmap(View view) {
        if (view == null) {
            return null;
        }
        // UNSPECIFIED lets the view take whatever size its content wants before it is laid out at
        // the origin.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // Checked again because a view with no content can still measure to zero.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * One picture of the background with top, middle and bottom stacked over it from the top; any
     * of them may be null. Null when all are.
     */
    public static Bitmap mergeBitmaps(Bitmap top, Bitmap middle, Bitmap bottom, Bitmap background) {
        // Width is the widest of background and parts; height is the larger of the parts' total
        // and background's height. Example: top 100x20, middle 80x30 and background 120x40 give
        // 120x50, with middle drawn at x 20, y 20.
        Bitmap[] parts = {top, middle, bottom};
        int width = background != null ? background.getWidth() : 0;
        int height = 0;
        for (Bitmap part : parts) {
            if (part != null) {
                width = Math.max(width, part.getWidth());
                height += part.getHeight();
            }
        }
        if (background != null) {
            height = Math.max(height, background.getHeight());
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (background != null) {
            // A null source rect draws the whole background stretched over the full result, so it
            // is distorted when its aspect ratio differs.
            canvas.drawBitmap(background, null, new Rect(0, 0, width, height), null);
        }
        int y = 0;
        for (Bitmap part : parts) {
            if (part != null) {
                canvas.drawBitmap(part, (width - part.getWidth()) / 2f, y, null);
                y += part.getHeight();
            }
        }
        return result;
    }

    /**
     * Cached decode of R.drawable.pk_oval_selected, decoded again when found null or recycled.
     */
    private static Bitmap pkSelectedBitmap;

    /** The mark on a selected PK anchor's avatar (the PK lists' selected oval), decoded once. */
    public static Bitmap getPkSelectedBitmap() {
        if (pkSelectedBitmap == null || pkSelectedBitmap.isRecycled()) {
            pkSelectedBitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.pk_oval_selected);
        }
        return pkSelectedBitmap;
    }

    /** The clockwise rotation (0, 90, 180 or 270) that the image's EXIF orientation asks for. */
    public static int getRotationDegree(String path) {
        // An unreadable file and the flipped or transposed EXIF orientations all come back as 0.
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** Writes the image at srcPath turned upright to dstPath as a JPEG. */
    public static boolean saveRotatedCopy(String srcPath, String dstPath) {
        // Size 0 skips sampling, so the copy keeps full resolution.
        Bitmap bitmap = decodeSampled(srcPath, 0);
        if (bitmap == null) {
            return false;
        }
        int degrees = getRotationDegree(srcPath);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can hand back its source, so the original is recycled only when a
            // distinct bitmap came back.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        // The bitmap is recycled whether or not the save worked; the caller only receives the
        // boolean.
        boolean saved = saveJpegToFile(bitmap, new File(dstPath), 100);
        bitmap.recycle();
        return saved;
    }

    /**
     * Decodes the image at srcPath at 1/sampleSize, scales it to fit within maxWidth x maxHeight
     * and saves it as a JPEG of the given quality in the temp folder; returns that path, or
     * srcPath when it fails.
     */
    public static String compressToFile(String srcPath, int sampleSize, int maxWidth, int maxHeight, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Values under 1 become 1, which means full size.
        options.inSampleSize = Math.max(1, sampleSize);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(srcPath, options);
        } catch (OutOfMemoryError e) {
            return srcPath;
        }
        if (bitmap == null) {
            return srcPath;
        }
        // Fit-inside factor, never above 1: 3000x2000 into 1280x1280 gives min(0.427, 0.64) =
        // 0.427 and 1280x853. Images already inside the box are saved unscaled.
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        String dstPath = FileUtils.getTempImagePath(BaseApplication.getContext());
        boolean saved = saveJpegToFile(bitmap, new File(dstPath), quality);
        bitmap.recycle();
        // Falling back to srcPath means the returned path always points at an image, compressed or
        // not.
        return saved ? dstPath : srcPath;
    }
    /** Size of the last live-room capture (WatchSnaper), which the capture preview keeps the aspect of; 0 before one. */
    public static int captureWidth;
    public static int captureHeight;
}
