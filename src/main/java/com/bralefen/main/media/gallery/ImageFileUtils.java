/*
 * Reads image dimensions without decoding pixels, and re-encodes an image as a JPEG at quality 80
 * with its longer side capped at 2000 pixels. The gallery fragment uses the first to fill in sizes
 * and the second for its own compression path.
 */
package com.bralefen.main.media.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageFileUtils {

    private static final int MAX_SOURCE_BYTES = 100 * 1024 * 1024;

    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Returns {width, height}, or null when either dimension reads as zero.
        return width == 0 || height == 0 ? null : new int[]{width, height};
    }

    public static void compressToFile(String path, File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float widthHeightScale = (float) width / height;
        float heightWidthScale = (float) height / width;
        // 长边最大2000，按比例缩放
        if (widthHeightScale >= heightWidthScale) {
            width = Math.min(width, 2000);
            height = (int) (width * heightWidthScale);

        } else {
            height = Math.min(height, 2000);
            width = (int) (height * widthHeightScale);
        }

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // Drawing into a new bitmap of the target size performs the scaling.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);


        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int options = 80;
        newBitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
        try {
            // An existing file is deleted first. The FileOutputStream then recreates it.
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(os.toByteArray());
                out.flush();
            }
        } catch (Exception e) {
            // Write errors are printed and not rethrown, so the caller cannot tell whether the
            // file was written.
            e.printStackTrace();
        }
    }
}
