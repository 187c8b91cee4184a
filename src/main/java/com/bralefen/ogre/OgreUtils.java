/*
 * Writes images to files with static helpers. writeFrescoImage fetches an image by URL through
 * Fresco and saves a copy scaled to the requested width. drawTextToPng renders one line of text
 * with inline emoji to a PNG, and copyFileByPath and copyFile copy files byte for byte.
 * writeFrescoImage reports through WriteImageListener, either at once when the image is already in
 * Fresco's disk cache or later from Fresco's subscriber when it must be loaded. The other helpers
 * return their result directly.
 */
package com.bralefen.ogre;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.env.AppEnv;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.facehelper.EmojiSpan;
import com.bralefen.utils.BitmapUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class OgreUtils {

    public static void writeFrescoImage(String url, final String dstPath, final int width, final int height, final WriteImageListener listener) {
        // A non-null disk cache path means the encoded image is already on disk, so it is decoded
        // and written synchronously on the calling thread.
        String filePath = FrescoImageLoader.getInstance().getDiskCachePath(url);
        if (filePath != null) {
            // load from fresco cache
            try {
                // If decoding fails, the null bitmap makes the scaling step throw, which is caught
                // and reported as false.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                scaleBitmapToFile(bitmap, dstPath, width, height, true);
                // This method owns the decoded bitmap, so it recycles it once the scaled copy has
                // been saved.
                bitmap.recycle();
                if (listener != null) {
                    listener.onWriteResult(true, dstPath);
                }
            } catch (Throwable e) {
                if (listener != null) {
                    listener.onWriteResult(false, dstPath);
                }
            }
        } else {
            // load from network
            FrescoImageLoader.getInstance().loadBitmap(url, AppEnv.getContext(), new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(final Bitmap fresco_bitmap) {
                    if (fresco_bitmap != null) {
                        try {
                            // A copy is taken because Fresco only guarantees the delivered bitmap
                            // while this callback runs.
                            Bitmap tmp = Bitmap.createBitmap(fresco_bitmap);
                            scaleBitmapToFile(tmp, dstPath, width, height, false);
                            if (listener != null) {
                                listener.onWriteResult(true, dstPath);
                            }
                        } catch (Throwable e) {
                            if (listener != null) {
                                listener.onWriteResult(false, dstPath);
                            }
                        }
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (listener != null) {
                        listener.onWriteResult(false, dstPath);
                    }
                }
            });
        }
    }

    /**
     * Writes a width x height ARGB_8888 bitmap holding the source, drawn from the top left corner,
     * to dstPath.
     */
    private static void scaleBitmapToFile(Bitmap srcBitmap, String dstPath, int width, int height, boolean fromCacheSource) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        // The scale comes from width alone. For example, a 400x300 source into 200x200 uses scale
        // 0.5 and draws 200x150, leaving the lower part transparent; a taller source is cut off at
        // the bottom.
        float scale = 1.0f * width / srcBitmap.getWidth();
        matrix.postScale(scale, scale);
        canvas.drawBitmap(srcBitmap, matrix, null);
        BitmapUtils.saveBitmapToFile(new File(dstPath), bitmap);
    }


    /**
     * Renders text on a single line in the given size, color and fake bold into a width x height
     * PNG at path. It returns true without checking the save.
     */
    public static boolean drawTextToPng(String path, String text, int width, int height, float textSize, int textColor, boolean bold, boolean centerAlign) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(bold);
        // Emoji in the text become inline spans, so the width measurement and the layout below
        // include them.
        CharSequence spanText = EmojiHelper.getInstance().buildInlineSpannable(text);
        // draw text to center
        float textWidth = Layout.getDesiredWidth(spanText, textPaint);
        BoringLayout.Metrics boringMetrics = new BoringLayout.Metrics();
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        boringMetrics.ascent = fm.ascent;
        boringMetrics.bottom = fm.bottom;
        boringMetrics.descent = fm.descent;
        boringMetrics.top = fm.top;
        boringMetrics.leading = fm.leading;

        //居中对齐
        if (centerAlign) {
            // Shifts the canvas down by half the space left over after the font's top-to-bottom
            // height, using integer math; for example, height 60 with top -30 and bottom 8 gives
            // (60 - 38) / 2 = 11 px. save and the later restore keep this shift limited to this
            // draw.
            canvas.save();
            //进行画布y坐标调整
            canvas.translate(0, (height - (Math.abs(fm.top) + Math.abs(fm.bottom))) / 2);
        }

        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        // Text narrower than the bitmap is centered horizontally; wider text stays left aligned
        // and is cut with an ellipsis at width.
        if (textWidth < width) {
            align = Layout.Alignment.ALIGN_CENTER;
        }
        // Lays out a single line with spacing multiplier 1, no extra spacing and font padding
        // included, using the font metrics copied above.
        BoringLayout boringLayout = new BoringLayout(spanText, textPaint,
                width, align, 1, 0, boringMetrics, true, TextUtils.TruncateAt.END, width);
        boringLayout.draw(canvas);

        if (centerAlign) {
            canvas.restore();
        }
        BitmapUtils.saveBitmap(bitmap, new File(path), 100, Bitmap.CompressFormat.PNG);
        return true;
    }

    /**
     * copy file from src to dest;
     *
     * @param src
     * @param dest
     * @return true if copy success.
     */
    public static boolean copyFileByPath(String src, String dest) {
        return copyFile(new File(src), new File(dest));
    }

    /**
     * copy file from src to dest;
     *
     * @param src
     * @param dst
     * @return true if copy success.
     */
    public static boolean copyFile(File src, File dst) {
        try {
            // A missing source fails before anything is created at the destination.
            if (src == null || !src.exists()) {
                return false;
            }
            // The result of mkdirs is not checked; if the folder is still missing, opening the
            // output stream throws and the copy reports false.
            if (!dst.getParentFile().exists()) {
                //make if not exists.
                dst.getParentFile().mkdirs();
            }
            if (!dst.exists()) {
                dst.createNewFile();
            }

            // 打开输出流
            FileOutputStream out = new FileOutputStream(dst);
            // Opening the output stream truncates any existing destination before copying starts.
            FileInputStream in = null;
            try {
                in = new FileInputStream(src);
                //建立数据流
                DataInputStream dis = new DataInputStream(in);
                DataOutputStream dos = new DataOutputStream(out);
                // 读取并写入到输出流
                byte[] bytes = new byte[1024];
                int c;
                // Copies in 1024-byte chunks; read returns -1 at end of file, and each write uses
                // only the c bytes actually read.
                while ((c = dis.read(bytes)) != -1) {
                    dos.write(bytes, 0, c);
                }
            } finally {
                // The nested finally closes the input even if closing the output throws; the Data
                // streams only wrap these two streams.
                try {
                    out.close();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any I/O failure while creating, copying or closing returns false after printing the
            // stack trace.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Receives writeFrescoImage's outcome together with the destination path it was asked to
     * write; success is true when scaling and the save call returned without throwing.
     */
    public interface WriteImageListener {
        public void onWriteResult(boolean success, String dstPath);
    }
}
