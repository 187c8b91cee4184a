/*
 * Runs image compression on a four-thread pool and delivers every result on the main thread.
 * compress first reads the three path maps in ImageCacheManager under mCacheLock. A full hit is
 * answered through the Handler with no work done. Otherwise a worker runs Compressor with a
 * wrapping listener, which stores the three paths in those maps and then posts the outcome.
 * handleMessage unpacks the posted Object arrays and calls the caller's listener.
 */
package com.qihoo.qchat.thumbnails;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.qchat.config.GlobalConfig;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CompressorManager implements Handler.Callback {

    private static final int MSG_COMPRESS_SUCCESS = 0;
    private static final int MSG_COMPRESS_START = 1;
    private static final int MSG_COMPRESS_ERROR = 2;

    private static CompressorManager mInstance;

    public static CompressorManager getInstance() {
        if (mInstance == null) {
            mInstance = new CompressorManager();
        }
        return mInstance;
    }

    private CompressorManager() {
        // The Handler is bound to the main Looper with this object as its callback. handleMessage,
        // and so every listener call, therefore runs on the main thread, whatever thread called
        // compress.
        mHandler = new Handler(Looper.getMainLooper(), this);
        mExecutor = Executors.newFixedThreadPool(4);
    }

    private Handler mHandler;
    private ExecutorService mExecutor;
    /**
     * Guards the three static path maps of ImageCacheManager. They are plain HashMaps, read on the
     * calling thread and written from pool threads.
     */
    private final Object mCacheLock = new Object();

    public void compress(final File srcImg, final long conversationId, final CompressListener listener) {
        // srcImg must be non-null. Its absolute path is taken before anything else and is the key
        // in all three maps.
        final String srcImgPath = srcImg.getAbsolutePath();
        String thumbnailPath;
        String tinyLocalPath;
        String tinyPath;
        synchronized (mCacheLock) {
            thumbnailPath = ImageCacheManager.mThumbnailsCaches.get(srcImgPath);
            tinyLocalPath = ImageCacheManager.mTinyLocalCaches.get(srcImgPath);
            tinyPath = ImageCacheManager.mTinyCaches.get(srcImgPath);
        }
        // A hit needs all three paths. A result stored with a null stage fails this check, so that
        // source is compressed again. MSG_COMPRESS_SUCCESS is posted even on a hit so the callback
        // still arrives on the main thread.
        if (!TextUtils.isEmpty(thumbnailPath)
                && !TextUtils.isEmpty(tinyLocalPath)
                && !TextUtils.isEmpty(tinyPath)) {
            //If path has cache, instant callback compress success!
            mHandler.sendMessage(mHandler.obtainMessage(MSG_COMPRESS_SUCCESS, new Object[]{listener, thumbnailPath, tinyLocalPath, tinyPath}));
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CompressListener compressListener = new CompressListener() {
                    @Override
                    public void onSuccess(String successThumbnail, String successTinyLocal, String successTiny) {
                        // All three puts happen under one lock, so a reader never sees only part
                        // of a result.
                        synchronized (mCacheLock) {
                            ImageCacheManager.mThumbnailsCaches.put(srcImgPath, successThumbnail);
                            ImageCacheManager.mTinyLocalCaches.put(srcImgPath, successTinyLocal);
                            ImageCacheManager.mTinyCaches.put(srcImgPath, successTiny);
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_COMPRESS_SUCCESS, new Object[]{listener, successThumbnail, successTinyLocal, successTiny}));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are not cached, so the next request for the same source runs the
                        // full chain again.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_COMPRESS_ERROR, new Object[]{listener, e}));
                    }
                };
                // launch runs the whole chain synchronously on this pool thread, so up to four
                // sources are compressed at the same time.
                Compressor.with(GlobalConfig.appContext, conversationId).load(srcImg).setCompressListener(compressListener).launch();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        Object[] objects;
        switch (msg.what) {
            case MSG_COMPRESS_SUCCESS:
                objects = (Object[]) msg.obj;
                // The array length tells the two payload shapes apart. Success has four slots
                // (listener and three paths); error has two (listener and Throwable).
                if (objects != null
                        && objects.length == 4) {
                    ((CompressListener) objects[0]).onSuccess((String) objects[1], (String) objects[2], (String) objects[3]);
                }
                break;
            case MSG_COMPRESS_ERROR:
                objects = (Object[]) msg.obj;
                if (objects != null
                        && objects.length == 2) {
                    ((CompressListener) objects[0]).onError((Throwable) objects[1]);
                }
                break;
        }
        // Returning false lets the Handler also fall through to its own handleMessage.
        return false;
    }
}
