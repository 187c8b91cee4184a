/*
 * Loads image files given as one flat list or as a list of groups, decodes them on a background
 * MTThread, and returns decoded records by path while keeping only a small window of images
 * decoded around the one last requested. The init methods create the inner MTImageInfo records,
 * index them by url in m_ImageInfoHash and in order in m_ImageInfoArray, start the thread with a
 * DecodeImageTask, and queue the first IMAGE_CACHE_MAX images of each list. getImageFromLocal
 * either decodes on the caller's thread or polls until the worker finishes, then
 * checkImageInfoArray queues images ahead of the request and frees decoded ones outside the
 * window. When a shared context is set, the worker creates a GLES manager and each decoded image
 * is also uploaded as a texture. Errors reach the listener through notifyError, which sets
 * m_RunState to 256 so later lookups return null.
 */
package com.welsatix.image;

import android.os.Looper;
import android.util.Log;

import com.welsatix.glesutils.GlUtil;
import com.welsatix.glesutils.MTGLESManager;
import com.welsatix.thread.MTThread;
import com.welsatix.utils.MTByteBufferCache;
import com.welsatix.utils.MTFileUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTSize;
import com.welsatix.utils.MTValidateUtils;
import com.nativecore.core.pngcodec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class MTImageManager {
    private static final String TAG = "MTImageManager";

    private final static boolean m_HaveOwnThread = true;
    /**
     * Number of images per list queued at init. Lists no longer than this never slide their
     * window.
     */
    private final static int IMAGE_CACHE_MAX = 3;

    /**
     * Values of m_ImageListOrgan. IMAGE_LIST means m_ImageInfoArray holds records directly;
     * IMAGE_LISTARRAY means it holds one List of records per group.
     */
    private static final int IMAGE_LIST = 0;
    private static final int IMAGE_LISTARRAY = 1;

    public interface ImageManagerListener {
        void onError(int status, String error);
    }

    /**
     * A record is RunInit until queued, RunDecing while queued or decoding, then RunOk or RunErr.
     * clearT returns it to RunInit.
     */
    private enum ImageState {
        RunNone,
        RunInit,
        RunDecing,
        RunOk,
        RunErr
    }

    /**
     * 0 means not initialized or cleared, 1 means an init succeeded, and 256 means an error was
     * reported. getImageFromLocal returns null in states 0 and 256.
     */
    private int m_RunState = 0;

    private ImageManagerListener m_OnListener;

    /**
     * Keyed by url. A url that appears twice keeps only its last record here, while both records
     * stay in m_ImageInfoArray.
     */
    private HashMap<String, MTImageInfo> m_ImageInfoHash = null;
    /**
     * Within this class MTImageInfo names the inner class below, not
     * com.welsatix.image.MTImageInfo.
     */
    private List<Object> m_ImageInfoArray = null;
    /**
     * Every inner record's pixel buffer is allocated from and freed to this cache.
     */
    private MTByteBufferCache m_ByteBufferCache = null;

    private MTThread m_OwnThread = null;
    private DecodeImageTask m_DecTask = null;
    private ExecutorService m_DecodeImageExec = null;
    private int m_ImageListOrgan = 0;

    private MTGiftInfoManager m_GiftInfoManager = null;
    private MTFaceUInfoManager m_FaceUInfoManager = null;
    private MTPelnotecInfoManager m_PelnotecManager = null;

    private MTGLESManager mGLESManager;
    private Object mSharedContext;
    /**
     * Face index passed to getTextureNum when the worker sizes the GLES texture pool.
     */
    private int mCurFaceIndex = 1;

    public MTImageManager() {
        m_ImageInfoHash = new HashMap<>();
        m_ImageInfoArray = new ArrayList<>();
        m_ByteBufferCache = new MTByteBufferCache(MTByteBufferCache.CacheType.DIRECT, 0);
    }

    /**
     * Takes effect only if set before the worker first runs, since DecodeImageTask.run creates the
     * GLES manager only while none exists.
     */
    public int setSharedContext(Object sharedContext) {
        mSharedContext = sharedContext;
        return 0;
    }

    public Object getSharedContext() {
        return mSharedContext;
    }

    /**
     * Loads images only when isRepeat is true, using the manager's getImageUrl list. Otherwise the
     * manager is configured, no images are queued, and the method returns 0.
     */
    public int initWithPelnotecInfo(String localConfig, boolean isRepeat) {
        clear();
        if (null == m_PelnotecManager) {
            m_PelnotecManager = new MTPelnotecInfoManager();
        }
        m_PelnotecManager.initWithLocalConfig(localConfig);
        if (isRepeat) {
            return initWithUrlList(m_PelnotecManager.getImageUrl());
        }
        return 0;
    }

    public MTPelnotecInfoManager getPelnotecManager() {
        return m_PelnotecManager;
    }

    /**
     * Returns -19 before clearing when the path is missing, so existing state is kept. Any later
     * failure clears everything, so no partial list remains.
     */
    public int initWithGiftInfo(String localPath, boolean isRepeat) {
        if (!MTFileUtils.isPathExists(localPath)) {
            return -19;
        }
        clear();
        Log.i(TAG, "initWithGiftInfo: " + localPath + " isRepeat " + isRepeat);
        int status = 0;
        if (null == m_GiftInfoManager) {
            m_GiftInfoManager = new MTGiftInfoManager();
        }

        do {
            status = m_GiftInfoManager.setRepeatFlags(isRepeat);
            if (0 != status)
                break;

            status = m_GiftInfoManager.initWithLocalConfig(localPath);
            if (0 != status)
                break;

            List<String> imageList = m_GiftInfoManager.getImageUrlList();
            if (null == imageList) {
                // -17 is returned when the config produced no image list.
                status = -17;
                break;
            }

            status = initWithUrlList(imageList);
        } while (false);

        if (0 != status) {
            clear();
        }
        return status;
    }

    /**
     * Flattens the face config's map, whose values are lists of url lists, into one list of groups
     * in keySet iteration order. Each group's position in that flat list becomes its mIndex.
     */
    public int initWithFaceUGiftInfo(String localPath) {
        int status = 0;
        List<Object> urlListArray = new ArrayList<>();

        if (!MTFileUtils.isPathExists(localPath)) {
            return -19;
        }
        clear();
        Log.i(TAG, "initWithFaceUGiftInfo: " + localPath);
        if (null == m_FaceUInfoManager) {
            m_FaceUInfoManager = new MTFaceUInfoManager();
        }

        do {
            status = m_FaceUInfoManager.initWithLocalConfig(localPath);
            if (0 != status) {
                Log.e(TAG, "initWithFaceUGiftInfo: parseLocalConfig err:" + status);
                break;
            }
            Map<Integer, List<Object>> urlListArr = m_FaceUInfoManager.getGiftUrlListArray();
            Iterator iterator = urlListArr.keySet().iterator();
            while (iterator.hasNext()) {
                // The keys are Integer, so the cast unboxes them.
                int key = (int) iterator.next();
                List<Object> imageList = urlListArr.get(key);
                urlListArray.addAll(imageList);
            }

            status = initWithUrlListArray(urlListArray);
        } while (false);

        if (0 != status) {
            clear();
        }
        return status;
    }

    /**
     * Each element must be a List<String>. Records are appended, so callers clear() first. Images
     * are queued round-robin by depth: for groups of sizes 2 and 5, the order is g0[0], g1[0],
     * g0[1], g1[1], g1[2]. The first image of every group is therefore queued before any second
     * image.
     */
    public int initWithUrlListArray(List<Object> urlListArray) {
        int status = 0;

        synchronized (this) {
            do {
                if (null == urlListArray) {
                    status = -19;
                    break;
                }
                int idx, subidx;
                for (idx = 0; idx < urlListArray.size(); idx++) {
                    List<String> urlArray = (List<String>) urlListArray.get(idx);
                    List<MTImageInfo> imageArray = new ArrayList<>();
                    m_ImageInfoArray.add(imageArray);
                    for (subidx = 0; subidx < urlArray.size(); subidx++) {
                        String url = urlArray.get(subidx);
                        MTImageInfo imageInfo = new MTImageInfo(url, idx, subidx);
                        m_ImageInfoHash.put(url, imageInfo);
                        imageArray.add(imageInfo);
                    }
                }
                // The thread is created once and reused by later inits. clear() does not stop it;
                // only release() does.
                if (null == m_OwnThread) {
                    m_OwnThread = new MTThread();

                    m_DecTask = new DecodeImageTask();
                    status = m_OwnThread.addTask(m_DecTask);
                    if (0 != status) {
                        break;
                    }
                    status = m_OwnThread.begin();
                }

                if (0 != status) {
                    break;
                }

                for (idx = 0; idx < IMAGE_CACHE_MAX; idx++) {
                    for (subidx = 0; subidx < m_ImageInfoArray.size(); subidx++) {
                        List<MTImageInfo> imageArray = (List<MTImageInfo>) m_ImageInfoArray.get(subidx);
                        if (idx < imageArray.size()) {
                            MTImageInfo imageInfo = imageArray.get(idx);
                            // RunDecing is set before submitting so that getImageFromLocal waits
                            // for the worker instead of decoding the same image itself.
                            imageInfo.runState = ImageState.RunDecing;
                            m_DecTask.submit(imageInfo);
                        }
                    }
                }

                m_ImageListOrgan = IMAGE_LISTARRAY;

                m_RunState = 1;
            } while (false);
        }

        return status;
    }

    /**
     * Builds a flat list where every record has mIndex 0 and mSubIndex equal to its position, then
     * queues the first min(3, size) records.
     */
    public int initWithUrlList(List<String> urlList) {
        int status = 0;
        synchronized (this) {
            do {
                if (null == urlList) {
                    status = -19;
                    break;
                }
                for (int i = 0; i < urlList.size(); i++) {
                    String url = urlList.get(i);
                    MTImageInfo imageInfo = new MTImageInfo(url, 0, i);
                    m_ImageInfoHash.put(url, imageInfo);
                    m_ImageInfoArray.add(imageInfo);
                }

                if (null == m_OwnThread) {
                    m_OwnThread = new MTThread();

                    m_DecTask = new DecodeImageTask();
                    status = m_OwnThread.addTask(m_DecTask);
                    if (0 != status) {
                        break;
                    }
                    status = m_OwnThread.begin();
                }

                if (0 != status) {
                    break;
                }

                for (int i = 0; i < IMAGE_CACHE_MAX && i < m_ImageInfoArray.size(); i++) {
                    MTImageInfo imageInfo = (MTImageInfo) m_ImageInfoArray.get(i);
                    imageInfo.runState = ImageState.RunDecing;
                    m_DecTask.submit(imageInfo);
                }

                m_ImageListOrgan = IMAGE_LIST;

                m_RunState = 1;
            } while (false);
        }
        return status;
    }

    /**
     * The whole lookup holds the manager's monitor. A RunInit record is decoded synchronously on
     * the caller's thread. A RunDecing record is polled every 1 ms until the worker sets RunOk or
     * RunErr. An interrupt ends the wait early, and the state check below then yields -18.
     */
    public MTImageInfo getImageFromLocal(String url) {
        int status = 0;
        MTImageInfo imageInfo = null;
        synchronized (this) {
            do {
                if ((0 == m_RunState) || (256 == m_RunState)) {
                    break;
                }
                imageInfo = m_ImageInfoHash.get(url);
                if (null == imageInfo) {
                    // An unknown url notifies the listener and sets m_RunState to 256, but status
                    // stays 0, so null is returned without the cleanup below.
                    notifyError(-20482, "image url is invalid:" + url);
                    break;
                }
                if (ImageState.RunInit == imageInfo.runState) {
                    status = decodeImage(imageInfo);
                    if (0 != status) {
                        break;
                    }
                } else if (ImageState.RunDecing == imageInfo.runState) {
                    boolean wait = true;
                    while (wait) {
                        if ((ImageState.RunOk == imageInfo.runState) || (ImageState.RunErr == imageInfo.runState)) {
                            break;
                        }
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            wait = false;
                        }
                    }
                }

                // Slides the window around this record. A record that is still not RunOk
                // afterwards, for example after a worker error or an interrupted wait, gives -18.
                status = checkImageInfoArray(imageInfo);
                if ((0 == status) && (ImageState.RunOk != imageInfo.runState)) {
                    status = -18;
                }
            } while (false);

            // On failure the record's buffer and texture are freed and it goes back to RunInit, so
            // a later request decodes it again.
            if (0 != status) {
                imageInfo.clearT();
                imageInfo = null;
                notifyError(status, "get image from local error");
                MTLog.e(TAG, "getImageFromLocal: ***** end *****, error: " + status);
            }
        }
        return imageInfo;
    }

    // Queues images inside the cache window after curInfo and frees decoded ones outside it
    private int checkImageInfoList(List<Object> imageArray, MTImageInfo curInfo) {
        // Visits every other element exactly once, starting after curInfo and wrapping around.
        // Adding size to mSubIndex catches elements that wrapped. Example: with size 5 and current
        // index 3, startIdx is 6 and the loop visits indices 4, 0, 1, 2; index 0 is tested both as
        // 0 and as 5.
        int size = imageArray.size();
        int curIdx = curInfo.mSubIndex;
        int startIdx = curInfo.mSubIndex + 3;
        for (int i = curIdx + 1; i < curIdx + size; i++) {
            int idx = i % size;
            MTImageInfo imageInfo = (MTImageInfo) imageArray.get(idx);
            if (null == imageInfo) {
                continue;
            }
            // Failed images are reset to RunInit so that a later window pass can queue them again.
            if (ImageState.RunErr == imageInfo.runState) {
                imageInfo.clearT();
                continue;
            }
            // The window test uses MTValidateUtils.isIRegionL with curIdx and startIdx (curIdx +
            // 3).
            if (MTValidateUtils.isIRegionL(imageInfo.mSubIndex, curIdx, startIdx)
                    || MTValidateUtils.isIRegionL(imageInfo.mSubIndex + size, curIdx, startIdx)) {
                if (ImageState.RunInit == imageInfo.runState) {
                    if (null != m_DecTask) {
                        imageInfo.runState = ImageState.RunDecing;
                        m_DecTask.submit(imageInfo);
                    }
                }
            } else {
                // Outside the window, decoded images are freed. An image still being decoded is
                // left untouched and only logged.
                if (ImageState.RunOk == imageInfo.runState) {
                    imageInfo.clearT();
                } else if (ImageState.RunDecing == imageInfo.runState) {
                    MTLog.e(TAG, "checkImageInfoList err state, index" + imageInfo.mSubIndex
                            + " url:" + imageInfo.mUrl);
                }
            }
        }
        return 0;
    }

    /**
     * Picks the list that holds the record: the flat list, or the group at mIndex. Returns -17 for
     * null.
     */
    private int checkImageInfoArray(MTImageInfo imageInfo) {
        if (null == imageInfo) {
            return -17;
        }
        if (IMAGE_LIST == m_ImageListOrgan) {
            if (m_ImageInfoArray.size() > IMAGE_CACHE_MAX) {
                return checkImageInfoList(m_ImageInfoArray, imageInfo);
            }
        } else {
            if (imageInfo.mIndex < m_ImageInfoArray.size()) {
                List<Object> imageList = (List<Object>) m_ImageInfoArray.get(imageInfo.mIndex);
                if ((null != imageList) && (imageList.size() > IMAGE_CACHE_MAX)) {
                    return checkImageInfoList(imageList, imageInfo);
                }
            }
        }
        return 0;
    }

    /**
     * Runs on the caller's thread or the worker. Returns -23 for a missing file and -20481 for
     * codec failures. The pngcodec handle is released on every path after init, because each
     * failure leaves the do-while through break.
     */
    public int decodeImage(MTImageInfo imageInfo) {
        int status = 0;
        if (!MTFileUtils.isFileExists(imageInfo.mUrl)) {
            return -23;
        }
        pngcodec elsaLix = new pngcodec();
        long pic = elsaLix.init(imageInfo.mUrl);
        do {
            if (0 == pic) {
                status = -20481;
                MTLog.e(TAG, "decodeImage: elsaLix.init err" + status);
                break;
            }
            imageInfo.mWidth = elsaLix.width(pic);
            imageInfo.mHeight = elsaLix.height(pic);
            // Output is fixed at 32 bits per pixel with pixel format code 1, so bufLen is width ×
            // height × 4; a 100×50 image needs 20000 bytes.
            imageInfo.mBitOfPixel = 32;
            imageInfo.mPixelFormat = 1;

            int bufLen = imageInfo.mWidth * imageInfo.mHeight * imageInfo.mBitOfPixel / 8;

            // The return code is ignored. Failure is detected instead by the null buffer check.
            imageInfo.allocBuffer(bufLen);
            if (null == imageInfo.mByteBuffer) {
                status = -25;
                break;
            }

            status = elsaLix.decode(pic, imageInfo.mByteBuffer, imageInfo.mBufferSize, 0);
            if (0 != status) {
                MTLog.e(TAG, "decodeImage: elsaLix.decode err:" + status);
                status = -20481;
                break;
            }
            // A texture id is taken from the pool of this record's group. If the upload returns a
            // different id, that new id is registered with the manager under the same group.
            if (null != mGLESManager) {
                int textureID = mGLESManager.getUnusedTexture(imageInfo.mIndex);
                int tmpID = imageInfo.LoadTexure(textureID);
                if (tmpID != textureID) {
                    mGLESManager.addTexture(imageInfo.mIndex, tmpID);
                }
            }
            imageInfo.runState = ImageState.RunOk;
        } while (false);
        elsaLix.release(pic);
        return status;
    }

    public MTGiftInfoManager getGiftInfoManager() {
        return m_GiftInfoManager;
    }

    public MTFaceUInfoManager getFaceUInfoManager() {
        return m_FaceUInfoManager;
    }

    /**
     * Resets the run state, drops pending decode requests, and clears textures on the worker
     * thread, where the GLES context was created. Pixel buffers are reclaimed through
     * m_ByteBufferCache.clear() rather than record by record. The worker thread keeps running.
     */
    public void clear() {
        synchronized (this) {
            m_RunState = 0;
            if (null != m_DecTask) {
                m_DecTask.clear();
            }

            if ((null != m_OwnThread) && (null != mGLESManager)) {
                m_OwnThread.runSyncTask(new Runnable() {
                    @Override
                    public void run() {
                        mGLESManager.clearTextures();
                    }
                });
            }

            if (null != m_ImageInfoArray) {
                // In grouped mode each inner list is emptied before the outer list.
                if (IMAGE_LISTARRAY == m_ImageListOrgan) {
                    for (int i = 0; i < m_ImageInfoArray.size(); i++) {
                        ((List<MTImageInfo>) m_ImageInfoArray.get(i)).clear();
                    }
                }
                m_ImageInfoArray.clear();
            }
            if (null != m_ImageInfoHash) {
                m_ImageInfoHash.clear();
            }

            if (null != m_GiftInfoManager) {
                m_GiftInfoManager.clear();
            }

            if (null != m_FaceUInfoManager) {
                m_FaceUInfoManager.clear();
            }

            if (null != m_ByteBufferCache) {
                m_ByteBufferCache.clear();
            }
            m_ImageListOrgan = IMAGE_LIST;
        }
    }

    /**
     * The GLES manager is released on the worker thread before that thread is ended. The hash,
     * array and cache are set to null, so the init methods cannot be used on this instance
     * afterwards.
     */
    public void release() {
        clear();

        if (null != m_OwnThread) {
            if (null != mGLESManager) {
                m_OwnThread.runSyncTask(new Runnable() {
                    @Override
                    public void run() {
                        mGLESManager.release();
                        mGLESManager = null;
                    }
                });
            }
            mSharedContext = null;
            m_OwnThread.end();
            m_OwnThread.release();
            m_OwnThread = null;
        }
        if (null != m_DecTask) {
            m_DecTask.release();
            m_DecTask = null;
        }
        m_ImageInfoHash = null;
        m_ImageInfoArray = null;

        if (null != m_PelnotecManager) {
            m_PelnotecManager.release();
            m_PelnotecManager = null;
        }

        if (null != m_GiftInfoManager) {
            m_GiftInfoManager.release();
            m_GiftInfoManager = null;
        }

        if (null != m_FaceUInfoManager) {
            m_FaceUInfoManager.release();
            m_FaceUInfoManager = null;
        }

        if (null != m_ByteBufferCache) {
            m_ByteBufferCache.release();
            m_ByteBufferCache = null;
        }
    }

    public int setImageManagerListener(ImageManagerListener listener) {
        synchronized (this) {
            m_OnListener = listener;
            return 0;
        }
    }

    /**
     * Also called from the worker thread, so the listener may run on either thread. Always sets
     * m_RunState to 256.
     */
    private int notifyError(int status, String error) {
        if (null != m_OnListener) {
            m_OnListener.onError(status, error);
        }
        m_RunState = 256;
        return 0;
    }

    /**
     * Per-image record. Its buffer comes from the outer m_ByteBufferCache, and its texture id is
     * returned to the outer mGLESManager; mTextureID of -1 means no texture.
     */
    public class MTImageInfo {
        public ImageState runState = ImageState.RunNone;
        public int mWidth;
        public int mHeight;
        public int mBitOfPixel;
        public int mPixelFormat;
        public int mBufferSize;
        public int mTextureID = -1;
        public String mUrl;
        public ByteBuffer mByteBuffer;
        public int mIndex;
        public int mSubIndex;

        public MTImageInfo(String url, int idx, int subidx) {
            runState = ImageState.RunInit;
            mUrl = url;
            mByteBuffer = null;
            mIndex = idx;
            mSubIndex = subidx;
        }

        /**
         * The old buffer is freed before the new allocation. Returns -25 on IOException or a null
         * buffer.
         */
        public int allocBuffer(int bufLen) {
            if (null != mByteBuffer) {
                m_ByteBufferCache.free(mByteBuffer);
            }

            try {
                mBufferSize = bufLen;
                mByteBuffer = m_ByteBufferCache.alloc(mBufferSize);
            } catch (IOException e) {
                e.printStackTrace();
                return -25;
            }

            if (null == mByteBuffer) {
                return -25;
            }
            return 0;
        }

        /**
         * Uploads mByteBuffer at mWidth × mHeight into the given texture id. GlUtil may hand back
         * a different id, which is stored and returned.
         */
        public int LoadTexure(int textureID) {
            mTextureID = GlUtil.loadTextureWithImage2D(mByteBuffer, mWidth, mHeight, textureID);
            return mTextureID;
        }

        public void setTextureID(int texture) {
            mTextureID = texture;
        }

        public int getTextureID() {
            return mTextureID;
        }

        /**
         * Keeps url and indices, so the record can be queued again. Any texture goes back to its
         * group's pool in the manager.
         */
        public int clearT() {
            runState = ImageState.RunInit;
            if (null != mByteBuffer) {
                m_ByteBufferCache.free(mByteBuffer);
                mByteBuffer = null;
            }
            mBufferSize = 0;
            mWidth = 0;
            mHeight = 0;
            mBitOfPixel = 0;
            mPixelFormat = 0;

            if (-1 != mTextureID) {
                if (null != mGLESManager) {
                    mGLESManager.unusedTexture(mIndex, mTextureID);
                }
                mTextureID = -1;
            }
            return 0;
        }

        /**
         * Also wipes url and indices, then frees data the same way as clearT.
         */
        public int clear() {
            mUrl = null;
            mIndex = 0;
            mSubIndex = 0;
            return clearT();
        }
    }

    /**
     * FIFO queue guarded by the task's own monitor. Each run() call decodes at most one record.
     * The first run after a shared context is set creates the GLES manager, sizing its texture
     * pool from the face manager, or 1 when there is none.
     */
    private class DecodeImageTask implements Runnable {
        private List<MTImageInfo> willDecList = null;

        public DecodeImageTask() {
            willDecList = new ArrayList<>();
        }

        public int submit(MTImageInfo info) {
            if (null == info) {
                return -19;
            }
            synchronized (this) {
                willDecList.add(info);
                return 0;
            }
        }

        public int clear() {
            synchronized (this) {
                if (null != willDecList) {
                    willDecList.clear();
                }
                return 0;
            }
        }

        public void release() {
            clear();
            willDecList = null;
        }

        @Override
        public void run() {
            int status = 0;
            if ((null != mSharedContext) && (null == mGLESManager)) {
                mGLESManager = new MTGLESManager();
                mGLESManager.createEglContext(mSharedContext, new MTSize(1, 1));

                int textureNum = 1;
                if (null != m_FaceUInfoManager) {
                    textureNum = m_FaceUInfoManager.getTextureNum(mCurFaceIndex);
                }
                mGLESManager.initTextures(textureNum);
            }

            MTImageInfo info = null;
            // Only the removal holds the lock. Decoding happens outside it, so submit() never
            // waits for a decode.
            synchronized (this) {
                if (willDecList.size() > 0) {
                    info = willDecList.remove(0);
                }
            }
            // The record ends as RunOk or RunErr, which ends any polling wait in
            // getImageFromLocal.
            if (null != info) {
                status = decodeImage(info);
                if (0 != status) {
                    info.runState = ImageState.RunErr;
                    notifyError(status, "decode image error");
                } else {
                    info.runState = ImageState.RunOk;
                }
            }
        }
    }

    /**
     * Prepares a Looper, sets mIsRunning, and then loops. waitRuning polls every 1 ms until that
     * flag is set. mImageDecodeHandler is a java.util.logging Handler with empty overrides.
     */
    private class ImageDecodeThread extends Thread {
        private List<String> mImageUrlList = null;
        private HashMap<String, MTImageInfo> mImageHash = null;
        private MTByteBufferCache m_ByteBufferCache = null;

        private boolean mIsRunning = false;
        private boolean mIsQuit = false;
        private Handler mImageDecodeHandler = null;

        public ImageDecodeThread(List<String> imageUrlList, HashMap<String, MTImageInfo> urlHash, MTByteBufferCache bufferCache) {
            mImageUrlList = imageUrlList;
            mImageHash = urlHash;
            m_ByteBufferCache = bufferCache;
        }

        public void setQuit() {
            mIsQuit = true;
        }

        public void waitRuning() {
            while (!mIsRunning) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            Looper.prepare();
            mIsRunning = true;

            mImageDecodeHandler = new Handler() {
                @Override
                public void publish(LogRecord record) {

                }

                @Override
                public void flush() {

                }

                @Override
                public void close() throws SecurityException {

                }
            };
            Looper.loop();
        }
    }

    /**
     * Decodes one fixed record and sets RunOk or RunErr, reporting failures through notifyError,
     * the same way as one DecodeImageTask step.
     */
    private class ExecSingleImage implements Runnable {
        private MTImageInfo mImageInfo = null;

        public ExecSingleImage(MTImageInfo imageInfo) {
            mImageInfo = imageInfo;
        }

        @Override
        public void run() {
            int status = decodeImage(mImageInfo);
            if (0 != status) {
                mImageInfo.runState = ImageState.RunErr;
                notifyError(status, "decode image error");
            } else {
                mImageInfo.runState = ImageState.RunOk;
            }
        }
    }
}
