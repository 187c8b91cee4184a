// Stand-in for the nativecore PNG decoder (not served by any registry here): decodes with Android's BitmapFactory into RGBA bytes, by handle.
package com.nativecore.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class pngcodec {
    private static final Map<Long, Bitmap> IMAGES = new HashMap<>();
    private static long nextHandle = 1;

    /** Opens the image at path; returns its handle, or 0 when it cannot be read. */
    public long init(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPremultiplied = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return 0;
        }
        synchronized (IMAGES) {
            long handle = nextHandle++;
            IMAGES.put(handle, bitmap);
            return handle;
        }
    }

    public int width(long handle) {
        Bitmap bitmap = get(handle);
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int height(long handle) {
        Bitmap bitmap = get(handle);
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /** Writes the pixels as RGBA bytes into buffer from its start; returns 0, or -1 when the buffer is too small or the handle unknown. */
    public int decode(long handle, ByteBuffer buffer, int bufferSize, int flags) {
        Bitmap bitmap = get(handle);
        int size = bitmap == null ? 0 : bitmap.getByteCount();
        if (bitmap == null || size > bufferSize || size > buffer.capacity()) {
            return -1;
        }
        buffer.clear();
        bitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
        return 0;
    }

    public void release(long handle) {
        Bitmap bitmap;
        synchronized (IMAGES) {
            bitmap = IMAGES.remove(handle);
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    private static Bitmap get(long handle) {
        synchronized (IMAGES) {
            return IMAGES.get(handle);
        }
    }
}
