/*
 * Loads frame animations shipped as zip archives. Each url is hashed to a folder in the app cache
 * directory; if that folder exists its images are decoded at once, and otherwise the zip is
 * downloaded and unpacked there through the shared download manager and then decoded. Decoding
 * reads an optional config.json for timing, keeps the .png and .jpg frames except static.png,
 * orders them by the number in their file names, and subsamples each bitmap toward a target size.
 * Callers waiting on a download are kept per url in a concurrent map, told the result through
 * ThreadUtils.post, and the url's entry is then removed.
 */
package com.bralefen.proom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.download.CommonDownloadInfo;
import com.bralefen.network.download.CommonDownloadManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5Util;
import com.universalimageloader.utils.ImageSize;
import com.universalimageloader.utils.ImageSizeUtils;
import com.universalimageloader.utils.ViewScaleType;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ProomFrameDownloader {

    /**
     * A cached pool lets download return at once while the cache check, download setup and
     * decoding run on a worker thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    static final String TAG = ProomFrameDownloader.class.getSimpleName();
    /**
     * Fallback target size, used when a request's width or height is below 5 pixels.
     */
    private int defaultWidth;
    private int defaultHeight;
    /**
     * Used when config.json has no fps or an fps below 1; 10 fps gives frames of 1000 / 10 = 100
     * ms.
     */
    public final static int DEFAULT_FPS = 10;

    /**
     * Reads dimension resources through AppEnvLite's context, so that context must be ready before
     * the first getInstance call.
     */
    public ProomFrameDownloader() {
        defaultWidth = AppEnvLite.getAppContext().getResources().getDimensionPixelOffset(R.dimen.frame_default_width);
        defaultHeight = AppEnvLite.getAppContext().getResources().getDimensionPixelOffset(R.dimen.frame_default_height);
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile ProomFrameDownloader instance;

    public static ProomFrameDownloader getInstance() {
        if (instance == null) {
            synchronized (ProomFrameDownloader.class) {
                if (instance == null) {
                    instance = new ProomFrameDownloader();
                }
            }
        }
        return instance;
    }

    private static String frameDirName = "frame";

    /**
     * The path ends with a separator, so a hash key can be appended directly; the frame folder and
     * its .zip sit side by side here.
     */
    final String getFrameCacheDir() {
        return FileUtilsLite.getCacheDirPath() + frameDirName + File.separator;
    }

    /**
     * The MD5 of the url gives a file-name-safe key, so the same url always maps to the same
     * folder.
     */
    final String hashKey(String str) {
        return MD5Util.md5String(str);
    }

    /**
     * Keyed by the raw url, not its hash; lists are filled by addListener and removed when a
     * download callback finishes.
     */
    ConcurrentHashMap<String, List<ProomFrameDownloaderListern>> listenersByKey = new ConcurrentHashMap<>();

    private void addListener(String url, ProomFrameDownloaderListern listener) {
        if (listener == null) {
            return;
        }
        // If two threads both find no list, putIfAbsent lets only one list be stored and the other
        // thread adopts it, so no listener is lost; the copy-on-write list can be iterated by a
        // posted runnable while another thread adds to it.
        List<ProomFrameDownloaderListern> listeners = listenersByKey.get(url);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            List<ProomFrameDownloaderListern> existing = listenersByKey.putIfAbsent(url, listeners);
            if (existing != null) {
                listeners = existing;
            }
        }
        listeners.add(listener);
    }

    /**
     * On a cache hit only the given listener is told, and it is never put in the map; results
     * reach the listener through ThreadUtils.post, and a null listener is allowed.
     */
    public void download(final FrameDownloadInfo frameInfo, final ProomFrameDownloaderListern listener) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String cacheKey = hashKey(frameInfo.url);
                    String dirPath = getFrameCacheDir() + cacheKey;
                    // Null here means the folder is missing or could not be decoded, and control
                    // falls through to a download.
                    final ProomFrameInfo loadRes = loadFromCache(dirPath, frameInfo); //加载缓存
                    if (loadRes != null) {
                        LivingLog.writeLog(TAG, "load resource failed!!!");
                        HLog.log(TAG, "downloadZip cache hit!!");
                        if (listener != null) {
                            if (loadRes != null) {
                                ThreadUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onLoadSucceeded(loadRes);
                                    }
                                });
                            } else {
                                LivingLog.logWarn(TAG, "load resource failed!!!");
                                HLog.log(TAG, "load resource failed!!!");
                            }
                        }
                        return;
                    }

                    String toFile = dirPath + ".zip";
                    // Registered before the download starts, so the download callbacks can find
                    // this listener by url.
                    addListener(frameInfo.url, listener);

                    CommonDownloadInfo downloadInfo = new CommonDownloadInfo(frameInfo.url, toFile);
                    downloadInfo.unzip = true;
                    downloadInfo.unzipDir = dirPath;
                    CommonDownloadManager.getInstance().download(downloadInfo, new CommonDownloadManager.CommonDownloadListener(downloadInfo) {

                        @Override
                        public void onDownloadSucceeded(CommonDownloadInfo json, File zipFile) {
                            try {
                                // Decodes the unpacked folder on the callback's thread and reads
                                // the url and folder from the listener's info.
                                final ProomFrameInfo loadedInfo = loadResource(info.unzipDir, frameInfo);
                                // Read with get rather than remove; when decoding fails,
                                // onDownloadFailed removes the entry and notifies failure, which
                                // makes the later remove a no-op.
                                final List<ProomFrameDownloaderListern> listeners = listenersByKey.get(info.url);
                                if (listeners != null) {
                                    if (loadedInfo != null) {
                                        ThreadUtils.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (listeners != null) {
                                                    for (ProomFrameDownloaderListern waitingListener : listeners) {
                                                        if (waitingListener != null) {
                                                            waitingListener.onLoadSucceeded(loadedInfo);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        LivingLog.logWarn(TAG, "laod resource failed!!!");
                                        // Reuses the failure callback with a null error to send
                                        // onLoadFailed to the waiting callers.
                                        onDownloadFailed(json, null);
                                    }
                                }
                            } catch (Exception e) {
                                LivingLog.logWarn(TAG, e.getLocalizedMessage());
                                onDownloadFailed(json, null);
                            }
                            // The url's entry is removed once loading finishes, whether or not
                            // frames were produced; without frames the waiting callers got
                            // onLoadFailed.
                            listenersByKey.remove(info.url);
                        }

                        @Override
                        public void onDownloadFailed(CommonDownloadInfo json, HttpError error) {
                            HLog.log(TAG, "[repeat] ver:" + info.unzipDir + ", load failed");
                            // remove detaches the list in one step, so a caller that registers
                            // after this point starts a new list.
                            final List<ProomFrameDownloaderListern> listeners = listenersByKey.remove(info.url);
                            if (listeners != null) {
                                ThreadUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listeners != null) {
                                            for (ProomFrameDownloaderListern waitingListener : listeners) {
                                                if (waitingListener != null) {
                                                    waitingListener.onLoadFailed();
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });

                } catch (Exception e) {
                    HLog.log(TAG, e.getLocalizedMessage());
                    // Any exception from hashing, cache loading or starting the download ends with
                    // failure callbacks for the listeners already waiting on this url.
                    final List<ProomFrameDownloaderListern> listeners = listenersByKey.remove(frameInfo.url);
                    if (listeners != null) {
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listeners != null) {
                                    for (ProomFrameDownloaderListern waitingListener : listeners) {
                                        if (waitingListener != null) {
                                            waitingListener.onLoadFailed();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The folder's existence is the cache-hit test; any exception is logged and turned into null.
     */
    private ProomFrameInfo loadFromCache(String dirPath, FrameDownloadInfo frameDownloadInfo) {
        try {
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                LivingLog.writeLog(TAG, String.format("loadAvatarFrameInfoFromCache path:%s", dirPath));
                return loadResource(dirPath, frameDownloadInfo);
            }
        } catch (Exception e) {
            LivingLog.logWarn(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * When config.json is missing or empty, a cacheOnly request gets null; otherwise the frames
     * still load, with interval 0, singleLoop 0, alwaysShowStatic false and the default fps. It
     * also returns null when the folder has no frame images.
     */
    final ProomFrameInfo loadResource(String dirPath, FrameDownloadInfo frameInfo) throws IOException, JSONException {
        LivingLog.writeLog(TAG, String.format("AvatarFrameDownloader loadResource folder:%s", dirPath));
        ProomFrameInfo frameItemCache = new ProomFrameInfo();

        int fps = -1;

        //1.config.json 读取
        File configFile = new File(dirPath, "config.json");
        if (!configFile.exists()) {
            if (frameInfo.cacheOnly) {
                HLog.log(TAG, String.format("AvatarFrameDownloader config.json can't found in %s ", configFile.getPath()));
                return null;
            }
        } else {
            String content = FileUtilsLite.readFileToString(configFile.getPath());
            if (!TextUtils.isEmpty(content)) {
                JSONObject object = new JSONObject(content);
                int singleLoop = object.optInt("single_loop");
                int interval = object.optInt("interval");
                frameItemCache.singleLoop = singleLoop;
                frameItemCache.interval = interval;
                frameItemCache.alwaysShowStatic = object.optBoolean("always_show_static");
                // The default applies only when the key is absent; a present value below 1 is
                // caught by the clamp below.
                fps = object.optInt("fps", DEFAULT_FPS);
            } else {
                if (frameInfo.cacheOnly) {
                    return null;
                }
            }
        }

        // Clamps fps to 1..60 before the division: fps 0 becomes 10 and gives 100 ms, fps 24 gives
        // 1000 / 24 = 41 ms by integer division, and fps 120 becomes 60 and gives 16 ms.
        if (fps < 1) {
            fps = DEFAULT_FPS;
        } else if (fps > 60) {
            fps = 60;
        }
        frameItemCache.frameDuration = 1000 / fps;
        frameItemCache.url = frameInfo.url;

        // Sizes below 5, such as 0 for unset, fall back to the dimension-resource defaults.
        int width = frameInfo.width < 5 ? defaultWidth : frameInfo.width;
        int height = frameInfo.height < 5 ? defaultHeight : frameInfo.height;
        final ImageSize imageSize = new ImageSize(width, height);

        File folder = new File(dirPath);

        // listFiles returns null on an I/O error, and an empty folder leaves no frames; both give
        // a null result.
        final File[] files = folder.exists() ? folder.listFiles(new FileNameFilter()) : null;
        if (files == null || files.length <= 0) {
            return null;
        }
        ArrayList<String> file = new ArrayList<String>(files.length);
        for (int i = 0; i < files.length; ++i) {
            file.add(files[i].getAbsolutePath());

        }
        // A numeric sort puts 2.png before 10.png, which a plain string sort would not do.
        Collections.sort(file, new FileComparator());
        List<Drawable> frames = new ArrayList<Drawable>();
        // Catching Throwable also covers OutOfMemoryError from decoding; if any single frame
        // fails, the whole result is dropped.
        try {
            for (String str : file) {
                LivingLog.writeLog(TAG, String.format("add animationDrawable str:%s", str));
                BitmapDrawable bitmapDrawable = new BitmapDrawable(decodeScaled(str, imageSize));
                frames.add(bitmapDrawable);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
        frameItemCache.frames = frames;
        return frameItemCache;
    }

    /**
     * Excludes static.png and any non-image files such as config.json; the extension check is
     * case-sensitive.
     */
    private static class FileNameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name != null && !name.equals("static.png")
                    && (name.endsWith(".png") || name.endsWith(".jpg"));
        }

    }

    /**
     * A raw Comparator, so its arguments are cast to String; the list holds absolute paths.
     */
    private static class FileComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareFileNames((String) obj1, (String) obj2);
        }

        /**
         * Equal numbers compare as 0, and since Collections.sort is stable, tied files keep their
         * listing order.
         */
        public int compareFileNames(String str1, String str2) {
            int num1 = getFileNumber(str1);
            int num2 = getFileNumber(str2);
            if (num1 > num2) {
                return 1;
            } else if (num1 < num2) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Takes the part after the last '/' and before the last '.', so "/cache/frame/ab/12.png" gives
     * 12. A name that is not numeric, or has no dot (substring(0, -1) throws), gives 0.
     */
    private static int getFileNumber(String str) {
        int num = 0;
        try {
            LivingLog.writeLog(TAG, String.format("getFileNumber path:%s", str));
            int pos1 = str.lastIndexOf("/");
            str = str.substring(pos1 + 1);
            int pos2 = str.lastIndexOf(".");
            String numberStr = str.substring(0, pos2);
            num = Integer.parseInt(numberStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Reads only the bitmap's dimensions first, then decodes with a sample size computed to fit
     * inside the target; the final true asks Universal Image Loader for a power-of-two sample
     * size.
     */
    private Bitmap decodeScaled(String filePath, ImageSize targetSize) {
        BitmapUtilsLite.BitmapWH bitmapSize = BitmapUtilsLite.readBitmapSize(filePath);
        ImageSize beforeImageSize = new ImageSize(bitmapSize.width, bitmapSize.height);
        int scale = ImageSizeUtils.computeImageSampleSize(beforeImageSize, targetSize, ViewScaleType.FIT_INSIDE, true);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * An inner, non-static class, so each instance holds a reference to the downloader;
     * frameDuration is in milliseconds, and interval and singleLoop are copied from config.json
     * with no use in this class.
     */
    public class ProomFrameInfo {
        public List<Drawable> frames;
        public String url;
        public int frameDuration;
        public int interval;
        public int singleLoop;
        public boolean alwaysShowStatic;

        /**
         * Builds a new looping AnimationDrawable on each call that shares the same frame Drawables
         * and gives every frame the same duration; null when there are no frames.
         */
        public AnimationDrawable toAnimationDrawable() {
            if (frames != null) {
                AnimationDrawable animationDrawable = new AnimationDrawable();
                animationDrawable.setOneShot(false);
                for (Drawable drawable : frames) {
                    animationDrawable.addFrame(drawable, frameDuration);
                }
                return animationDrawable;
            }
            return null;
        }
    }

    /**
     * cacheOnly takes effect only when config.json is missing or empty, where it makes decoding
     * return null; it does not stop a download.
     */
    public static class FrameDownloadInfo {
        public int width;
        public int height;
        public String url;
        public boolean cacheOnly;

        public FrameDownloadInfo(int width, int height, String url, boolean cacheOnly) {
            this.width = width;
            this.height = height;
            this.url = url;
            this.cacheOnly = cacheOnly;
        }
    }

    /**
     * Both callbacks are delivered through ThreadUtils.post.
     */
    public interface ProomFrameDownloaderListern {
        void onLoadSucceeded(ProomFrameInfo frameInfo);
        void onLoadFailed();
    }
}
