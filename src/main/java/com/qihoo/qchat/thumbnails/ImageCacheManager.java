/*
 * Holds the in-memory caches and the file paths for thumbnail images. Three HashMaps map a source
 * image path to its thumbnail, tiny local and tiny output paths; CompressorManager fills and reads
 * them under its lock. Three LruCaches keep tiny images as bytes, Bitmaps or Drawables, each
 * within a share of the heap. New cache file paths are built under a per-conversation image
 * directory.
 */
package com.qihoo.qchat.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import com.qihoo.qchat.utils.CommonUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCacheManager {

    /**
     * These maps have no locking of their own. Every access in the shown code goes through
     * CompressorManager's mCacheLock.
     */
    static HashMap<String,String> mThumbnailsCaches=new HashMap<>();
    static HashMap<String,String> mTinyCaches=new HashMap<>();
    static HashMap<String,String> mTinyLocalCaches=new HashMap<>();

    /**
     * The limit is an eighth of the VM's maximum heap, and sizeOf charges each entry its array
     * length in bytes. With a 256 MB heap this allows about 32 MB of tiny byte arrays before the
     * least recently used ones are evicted.
     */
    private static LruCache<String,byte[]> mTinyByteCaches=new LruCache<String,byte[]>((int) (Runtime.getRuntime().maxMemory() / 8)){
        @Override
        protected int sizeOf(String key,byte[] tiny) {
                return tiny.length;
        }
    };

    private static LruCache<String,Bitmap> mTinyBitmapCaches=new LruCache<String,Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)){
        @Override
        protected int sizeOf(String key,Bitmap tinyBitmap) {
            // Charges four bytes per pixel, so a 150 by 100 bitmap costs 60,000 against a budget
            // of an eighth of the heap.
            return tinyBitmap.getWidth()*tinyBitmap.getHeight()*4;
        }
    };

    /**
     * Gets a sixth of the heap. Each drawable is charged its minimum width times its minimum
     * height times four.
     */
    private static LruCache<String,Drawable> mTinyDrawableCaches=new LruCache<String,Drawable>((int) (Runtime.getRuntime().maxMemory() / 6)){
        @Override
        protected int sizeOf(String key,Drawable tinyBitmap) {
                return tinyBitmap.getMinimumWidth()*tinyBitmap.getMinimumHeight()*4;
        }
    };

    public static void asyncSaveTinyImage(final String path, final byte[] bs) {
        if (TextUtils.isEmpty(path)
                || bs==null
                || bs.length==0){
            return;
        }
        // The bytes enter the memory cache before the write is queued, so getTinyCaches can serve
        // them while the file is still being written.
        mTinyByteCaches.put(path,bs);
        if (mSaveExecutor==null){
            mSaveExecutor = Executors.newFixedThreadPool(2);
        }
        mSaveExecutor.submit(new Runnable() {
            @Override
            public void run() {
                File file=new File(path);
                if (!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                // An existing file at the path is deleted and rewritten, so the newest bytes
                // replace it.
                if (file.exists()){
                    file.delete();
                }
                CommonUtils.bytes2File(file,bs);
            }
        });
    }

    private static ExecutorService mSaveExecutor;

    public static void setTinyCaches(String key,byte[] data){
        mTinyByteCaches.put(key,data);
    }

    public static byte[] getTinyCaches(String key){
        return mTinyByteCaches.get(key);
    }

    public static void setTinyBitmapCaches(String key,Bitmap data){
        mTinyBitmapCaches.put(key,data);
    }

    public static Bitmap getTinyBitmapCaches(String key){
        return mTinyBitmapCaches.get(key);
    }

    public static void setTinyDrawableCaches(String key,Drawable data){
        mTinyDrawableCaches.put(key,data);
    }

    public static Drawable getTinyDrawableCaches(String key){
        return mTinyDrawableCaches.get(key);
    }

    public static void setCacheDir(){

    }

    /**
     * Both generators share one implementation. A tiny path and a thumbnail path differ only
     * because each call builds a new file name.
     */
    public static String genTinyImageCachePath(Context context,long conversationId){
        return getImageCachePath(context,conversationId);
    }

    public static String genImageCachePath(Context context,long conversationId){
        return getImageCachePath(context,conversationId);
    }

    //生成会话图片缓存目录下的新缓存文件路径，并确保父目录存在
    static String getImageCachePath(Context context,long conversationId){
        String cacheFilePath=null;
        String traceId=CommonUtils.genTraceId();
        String fileName=CommonUtils.getCacheHashName(traceId);
        // The file name is a hash of a trace id generated on each call, placed inside the
        // conversation's cache image directory.
        cacheFilePath=CommonUtils.getCacheImageDir(context,conversationId)+fileName;
        File file=new File(cacheFilePath);
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        return cacheFilePath;
    }

}
