/*
 * Decodes bitmaps from files, raw resources and streams, or reads only their dimensions. The file
 * decoders open a stream, pass it to the matching stream decoder (plain, subsampled, or subsampled
 * with a pixel config), rotate the result by the file's EXIF rotation from GlobalFunctionsLite,
 * and close the stream. Failures when opening, decoding or rotating are caught and yield null
 * instead of an exception. The stream decoders catch any Throwable, out-of-memory errors included.
 */
package com.bralefen.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;

import com.bralefen.GlobalFunctionsLite;

import java.io.FileInputStream;
import java.io.InputStream;

public class LowMemoryBitmapUtils {
    /**
     * Size in pixels; both fields stay 0 when a file cannot be opened.
     */
    public static class BitmapWH {
        public int height;
        public int width;
    }

    public static Bitmap decodeFile(String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
        } catch (Throwable th) {
        }
        // A missing or unreadable file ends here with null, and nothing is decoded.
        if (inputStream == null) {
            return null;
        }
        Bitmap bitmap = decodeStream(inputStream);
        int orientation = GlobalFunctionsLite.getExifRotation(filePath);
        // An EXIF rotation of 90 turns a 400x300 decode into a 300x400 bitmap. If decoding gave
        // null, getWidth throws inside the try and null is returned. If creating the rotated copy
        // fails, the unrotated bitmap is returned.
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate((float) orientation);
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Throwable th2) {
            }
        }
        try {
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Same steps as decodeFile, but decodes with the given sample size and pixel config.
     */
    public static Bitmap decodeFileSampledWithConfig(String filePath, int inSampleSize, Config inPreferredConfig) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
        } catch (Throwable th) {
        }
        if (inputStream == null) {
            return null;
        }
        Bitmap bitmap = decodeStreamSampledWithConfig(inputStream, inSampleSize, inPreferredConfig);
        int orientation = GlobalFunctionsLite.getExifRotation(filePath);
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate((float) orientation);
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Throwable th2) {
            }
        }
        try {
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }

    /**
     * Same steps as decodeFile, but decodes with the given sample size.
     */
    public static Bitmap decodeFileSampled(String filePath, int inSampleSize) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
        } catch (Throwable th) {
        }
        if (inputStream == null) {
            return null;
        }
        Bitmap bitmap = decodeStreamSampled(inputStream, inSampleSize);
        int orientation = GlobalFunctionsLite.getExifRotation(filePath);
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate((float) orientation);
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Throwable th2) {
            }
        }
        try {
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            return bitmap;
        }
    }

    public static Bitmap decodeResource(int resource, Context ctx) {
        if (ctx == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = ctx.getResources().openRawResource(resource);
        } catch (Throwable th) {
        }
        // Decoding is attempted even if opening the resource failed; any throwable from it is
        // caught in decodeStream and gives null. Resources are not EXIF-rotated.
        Bitmap result = decodeStream(inputStream);
        if (inputStream == null) {
            return result;
        }
        try {
            inputStream.close();
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Each stream decoder leaves the stream open, so the caller closes it.
     */
    public static Bitmap decodeStream(InputStream bitmapStream) {
        Options opts = new Options();
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(bitmapStream, null, opts);
        } catch (Throwable th) {
        }
        return bitmap;
    }

    public static Bitmap decodeStreamSampled(InputStream bitmapStream, int inSampleSize) {
        Options opts = new Options();
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        // An inSampleSize of 4 decodes a 2000x1600 image as 500x400, which is one sixteenth of the
        // pixels.
        opts.inSampleSize = inSampleSize;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(bitmapStream, null, opts);
        } catch (Throwable th) {
        }
        return bitmap;
    }

    public static Bitmap decodeStreamSampledWithConfig(InputStream bitmapStream, int inSampleSize, Config inPreferredConfig) {
        Options opts = new Options();
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inSampleSize = inSampleSize;
        // RGB_565, for example, stores 2 bytes per pixel where ARGB_8888 stores 4.
        opts.inPreferredConfig = inPreferredConfig;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(bitmapStream, null, opts);
        } catch (Throwable th) {
        }
        return bitmap;
    }

    public static BitmapWH readBitmapSize(String filePath) {
        BitmapWH result = new BitmapWH();
        result.height = 0;
        result.width = 0;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
        } catch (Throwable th) {
        }
        if (inputStream != null) {
            Options opts = new Options();
            // Only the header is read: decodeStream returns no bitmap and fills outWidth and
            // outHeight.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, opts);
            try {
                inputStream.close();
            } catch (Exception e) {
            }
            result.height = opts.outHeight;
            result.width = opts.outWidth;
        }
        return result;
    }

    public static BitmapWH readResourceSize(Resources res, int id) {
        BitmapWH result = new BitmapWH();
        result.height = 0;
        result.width = 0;
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        // Does the same bounds-only read as readBitmapSize, straight from a resource id.
        BitmapFactory.decodeResource(res, id, opts);
        result.height = opts.outHeight;
        result.width = opts.outWidth;
        return result;
    }
}
