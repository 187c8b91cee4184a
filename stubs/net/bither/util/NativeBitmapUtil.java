// Stand-in for the bither native JPEG compressor (not served by any registry here): compresses with Android's Bitmap.compress, upright by the photo's EXIF orientation.
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NativeBitmapUtil {

    /** Compresses the image at path to a JPEG of the given quality in outDir; tells the listener the result or the failed path. */
    public static void a(String path, int quality, String outDir, BitmapCompressListener listener) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            listener.a(path);
            return;
        }
        try {
            int degrees = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = degrees == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : degrees == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : degrees == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            File dir = new File(outDir);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            File out = new File(dir, "compressed_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                    throw new IOException("compress failed");
                }
            }
            listener.a(bitmap, out.getAbsolutePath());
        } catch (IOException e) {
            listener.a(path);
        }
    }

    public interface BitmapCompressListener {
        /** Compressed: the bitmap and the new file's path. */
        void a(Bitmap bitmap, String compressedPath);

        /** Failed: the original path. */
        void a(String path);
    }
}
