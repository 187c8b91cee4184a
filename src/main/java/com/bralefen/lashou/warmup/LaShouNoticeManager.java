/*
 * Keeps the notice images stored on the device. Each id maps to a PNG file in the notice
 * directory, which is decoded on demand and held in a memory cache bounded by bitmap bytes. The
 * id-to-url map from the last applied update is stored as JSON in preferences under
 * NOTICE_CACHE_KEY, and NoticeDownloader reads it back to decide which images to fetch or drop.
 * removeNotice deletes both the cached bitmap and the file, so the next getBitmap for that id
 * returns null.
 */
package com.bralefen.lashou.warmup;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;

import java.util.Map;

/**
 * 拉手专场首页预热服务
 * 3，从接口返回，找出这次需要下载的资源，key=id，即更新
 * 4，缓存中多余的资源，清除掉（根据key）
 * 5,将此次更新需要下载的资源，放到下载列表中，进行下载
 * ｜-->6.3,把此次key-val存起来
 * 7,key 有唯一标志，需要下载多个不同故的资源，不需要重新下载旧的资源，注意使用它。
 */
public class LaShouNoticeManager {

    interface GetListCallBack {

        void onGetListSuccess(String resData);

        void onGetListFailure();
    }

    static final String NOTICE_CACHE_KEY = "key_local_notice_cache";

    @NonNull
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(400 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return byteSizeOf(key, value);
        }

        protected int byteSizeOf(String key, Bitmap value) {
            return value == null ? 0 : value.getByteCount();
        }
    };

    private LaShouNoticeManager() {
    }

    public static LaShouNoticeManager getInstance() {
        if (instance == null) {
            synchronized (LaShouNoticeManager.class) {
                if (instance == null) {
                    instance = new LaShouNoticeManager();
                }
            }
        }
        return instance;
    }

    private static LaShouNoticeManager instance;

    private NoticeDownloader downloader;


    /**
     * 需要告诉使用的地方，则放在此处
     *
     * @param key notice key
     */
    @SuppressWarnings("all")
    public void onNoticeUpdated(String key) {
    }

    /**
     * 保存指定的NoticeCache
     *
     * @param newMap newMap
     */
    void saveNoticeCache(@Nullable Map<String, String> newMap) {
        if (newMap == null) {
            return;
        }
        Gson gson = new GsonBuilder().create();
        // An empty map is stored as an empty string, which NoticeDownloader reads back as a fresh
        // empty map.
        String jsonString = newMap.isEmpty() ? "" : gson.toJson(newMap);
        LivingLog.logWarn("lashou_tag", "saveNoticeCache-json=" + jsonString);
        PreferenceManager.putString(NOTICE_CACHE_KEY, jsonString);
    }

    @Nullable
    public Bitmap getBitmap(String url) {
        return loadBitmap(url, FileUtils.getNoticeDir(), bitmapCache);
    }

    /**
     * 加载缓存图片
     *
     * @param url   key
     * @param house dir
     * @param cache cache
     * @return Bitmap
     */
    @Nullable
    private Bitmap loadBitmap(@Nullable String url,
                              @NonNull String house,
                              @NonNull LruCache<String, Bitmap> cache) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = buildFilePath(url, house);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The file check comes before the memory lookup, so once the PNG is deleted, a bitmap
        // still in the cache is no longer returned.
        if (!FileUtils.fileExists(path)) {
            return null;
        }
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = BitmapUtils.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        cache.put(url, bitmap);
        return bitmap;
    }

    /**
     * 构建图片文件地址
     *
     * @param url   key
     * @param house dir
     * @return BitmapPath
     */
    private static String buildFilePath(String url, String house) {
        // Plain concatenation: house "/n/" and key "a1" give "/n/a1.png", so the directory string
        // must already end with a separator.
        return house + url + ".png";
    }

    void removeNotice(String key) {
        // The key here is a notice id, the same value getBitmap receives as url, so both the
        // memory entry and its file are addressed by id.
        bitmapCache.remove(key);
        String path = buildFilePath(key, FileUtils.getNoticeDir());
        FileUtils.deleteFile(path);
    }

    public void clearBitmapCache() {
        bitmapCache.evictAll();
    }

    public interface From {

        String SOURCE_START = "start";

        String SOURCE_BACKEND = "backend";

        String SOURCE_LIVE = "live";
    }
}
