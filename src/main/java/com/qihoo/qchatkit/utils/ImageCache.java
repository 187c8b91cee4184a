package com.qihoo.qchatkit.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Big images decoded for viewing, by path, up to an eighth of the heap. */
public class ImageCache {
    private static final ImageCache sInstance = new ImageCache();
    private final LruCache<String, Bitmap> mCache;

    private ImageCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static ImageCache getInstance() {
        return sInstance;
    }

    public Bitmap put(String path, Bitmap bitmap) {
        return mCache.put(path, bitmap);
    }
}
