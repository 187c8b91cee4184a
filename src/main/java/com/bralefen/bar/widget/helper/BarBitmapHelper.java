/*
 * Loads bitmaps for views through a single shared helper that keeps an LRU cache sized in
 * kilobytes. A caller builds a BarLoadBitmapTaskCallBack, which tags its view with the file path,
 * and hands it to loadBitmap, which submits it through JobWorker.submit_IO. The task then looks in
 * the cache, then decodes the file, then tries a default resource. On completion it delivers and
 * caches the bitmap only if the view's tag still equals the task's path.
 */
package com.bralefen.bar.widget.helper;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;

import com.engine.logfile.LogManager;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;

public class BarBitmapHelper {
    private static volatile BarBitmapHelper instance;

    /**
     * The capacity of 10240 is counted in the units sizeOf returns, which are kilobytes. For
     * example, a 1080x1920 ARGB_8888 bitmap is 8,294,400 bytes, or 8100 KB, so only one of those
     * fits.
     */
    public final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10240) {
        @Override
        protected int sizeOf(String filePath, Bitmap bitmap) {
            return sizeOfBitmap(filePath, bitmap);
        }

        protected int sizeOfBitmap(String filePath, Bitmap bitmap) {
            // A null value counts as zero, and the integer division truncates, so a bitmap under
            // 1024 bytes also counts as 0 KB.
            return bitmap == null ? 0 : bitmap.getByteCount() / 1024;
        }
    };

    private BarBitmapHelper() {

    }

    /**
     * Double-checked locking: the volatile field makes other threads see the instance only once it
     * is fully constructed.
     */
    public static BarBitmapHelper getInstance() {
        if (instance == null) {
            synchronized (BarBitmapHelper.class) {
                if (instance == null) {
                    instance = new BarBitmapHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 提交加载任务: 先从缓存取数据, 取不到则访问磁盘, 再取默认资源
     *
     * @param filePath 本地文件目录
     */
    public void loadBitmap(String filePath, BarLoadBitmapTaskCallBack callBack) {
        // For an empty path the task is never submitted, so its onBitmapLoaded is never called.
        if (TextUtils.isEmpty(filePath)) {
            LivingLog.debug("BarBitmapHelper", "filePath is null");
            return;
        }

        // The task loads the path it was constructed with, not this filePath argument.
        JobWorker.submit_IO(callBack);
    }

    private Bitmap getCachedBitmap(String key) {
        if (cache == null) {
            return null;
        }
        Bitmap bitmap = cache.get(key);
        // A recycled bitmap is evicted and reported as a miss, so the caller decodes it again from
        // disk.
        if (bitmap != null && bitmap.isRecycled()) {
            LogManager.getInstance().handleLogEvent("BarBitmapHelper", "filePath:" + key + ",bitmap:" + bitmap + "- isRecycled");
            cache.remove(key);
            bitmap = null;
        }

        return bitmap;
    }

    private void putCachedBitmap(String key, Bitmap value) {
        if (cache == null) {
            return;
        }
        cache.put(key, value);
    }

    public void clearCache() {
        if (cache != null) {
            cache.evictAll();
        }
    }


    public static abstract class BarLoadBitmapTaskCallBack extends JobWorker.Task {
        View tagView; // tagView 是防止控件复用
        String filePath;
        String resGroup;
        String resName;

        public BarLoadBitmapTaskCallBack(View view, String filePath) {
            this(view, filePath, "", "");
        }

        public BarLoadBitmapTaskCallBack(View view, String filePath, String resGroup, String resName) {
            this.tagView = view;
            this.filePath = filePath;
            this.resGroup = resGroup;
            this.resName = resName;
            // The tag records the latest path requested for this view. A newer task for a reused
            // view overwrites it, so the older task's onComplete sees a mismatch and drops its
            // result.
            if (view != null) {
                view.setTag(filePath);
            }
        }

        @Override
        public Object doInBackground() {
            return decodeBitmap();
        }

        public Bitmap decodeBitmap() {

            String from;
            Bitmap bitmap = getInstance().getCachedBitmap(filePath);
            if (bitmap == null) {
                bitmap = BitmapUtils.decodeFile(filePath);
                from = "disk";
            } else {
                from = "cache";
            }
            // The default resource is tried only when both group and name are non-empty. The
            // two-argument constructor passes empty strings, so it gets no fallback.
            if (bitmap == null && !TextUtils.isEmpty(resGroup) && !TextUtils.isEmpty(resName)) {
                String defaultPath = BarResManager.getInstance().buildDefaultResPath(resGroup, resName);
                bitmap = BitmapUtils.decodeFile(defaultPath);
                from = "default";
            }
            String message = "bar filePath:" + filePath + " ,bitmap :" + bitmap + " , from " + from;
            if (bitmap == null) {
                LogManager.getInstance().handleLogEvent("BarBitmapHelper", message);
            }
            LivingLog.debug("BarBitmapHelper", message);
            return bitmap;
        }

        @Override
        public void onComplete(Object o) {

            if (tagView == null || o == null) {
                return;
            }

            Bitmap bitmap = (Bitmap) o;
            if (TextUtils.equals(filePath, (String) tagView.getTag())) {
                if (BitmapUtilsLite.isValid(bitmap)) {
                    onBitmapLoaded(filePath, bitmap);
                    // The key is the requested path even when the bitmap came from the default
                    // resource, so later loads of that path get the default image from the cache.
                    getInstance().putCachedBitmap(filePath, bitmap);
                }
            }
        }

        public abstract void onBitmapLoaded(String path, Bitmap bitmap);
    }

}
