// Stand-in for the bither native JPEG compressor (not served by any registry here): bitmap compression.
package net.bither.util;

import android.graphics.Bitmap;

public class NativeBitmapUtil {

    public interface BitmapCompressListener {
        void a(Bitmap a0, String a1);
        void a(String a0);
    }
}
