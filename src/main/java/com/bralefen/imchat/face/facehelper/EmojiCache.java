/*
 * Keeps decoded emoji bitmaps in one process-wide LruCache whose limit is a fifteenth of the VM's
 * maximum heap. Callers store and fetch bitmaps by string key.
 */
package com.bralefen.imchat.face.facehelper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * EmojiCache
 * <p/>
 * 功能描述：表情图片缓存lrucache
 */
public class EmojiCache {
    public static int cacheDivisor = 15;       //分配的缓存的份数
    public static long maxMemory = Runtime.getRuntime().maxMemory();
    /**
     * Example: a 256 MB max heap gives about 17 MB; sizeOf counts each bitmap in bytes (row bytes
     * times height), so the limit is in bytes too.
     */
    public static int cacheSize = (int) (maxMemory / cacheDivisor);       //缓存尺寸
    //表情图片的缓存
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return getBitmapByteCount(key, value);
        }

        protected int getBitmapByteCount(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * Also returns true for an empty key, so an empty key is never stored and getBitmap returns
     * null for it.
     */
    public static boolean isNotCached(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (bitmapCache.get(key) == null) {
                bitmapCache.remove(key);
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public static void cacheBitmap(String key, Bitmap bitmap) {
        if (isNotCached(key)) {
            if (bitmap != null) {
                bitmapCache.put(key, bitmap);
            }
        }
    }

    public static Bitmap getBitmap(String key) {
        if (!isNotCached(key)) {
            return bitmapCache.get(key);
        }
        return null;
    }
}
