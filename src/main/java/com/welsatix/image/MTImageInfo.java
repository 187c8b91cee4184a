/*
 * Holds one image's source path, its list and position indices, its decoded size and pixel buffer,
 * an optional Bitmap, and an integer run state. Pixel buffers come from an MTByteBufferCache:
 * either one supplied through setBufferCache, or a private direct cache that checkBufferCache
 * creates lazily on the first allocBuffer. clear frees the buffer and recycles the bitmap but
 * keeps the path and indices, so the image can be loaded again. release also drops the identity
 * and releases only the private cache.
 */
package com.welsatix.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welsatix.utils.MTByteBufferCache;
import com.welsatix.utils.MTUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MTImageInfo
{
    private static final String TAG = "MTImageProcesser";

    /**
     * Codes stored in runState. Within this class the state only ever moves to RunInit; the other
     * values are set by callers.
     */
    public static final int RunNone = 0;
    public static final int RunInit = 1;
    public static final int RunDecing = 2;
    public static final int RunOk = 3;
    public static final int RunErr = 4;

    public int mWidth;
    public int mHeight;
    public int mBitOfPixel;
    public int mPixelFormat;
    public Bitmap mBitmap;
    public ByteBuffer mByteBuffer;
    public int mBufferSize;

    public String mUrl;
    public int mIndex;
    public int mSubIndex;

    /**
     * Starts at RunNone. The three-argument constructor, initWithInfo and every clear() set it to
     * RunInit.
     */
    public int runState = RunNone;

    private MTByteBufferCache m_BufferCache;
    private MTByteBufferCache m_InnerBufferCache;

    public MTImageInfo() {

    }

    public MTImageInfo(String url, int idx, int subidx) {
        initWithInfo(url, idx, subidx);
    }

    /**
     * clear() runs first, so re-initializing an instance returns its old buffer and recycles its
     * old bitmap before the new path and indices are stored.
     */
    public int initWithInfo(String url, int idx, int subidx) {
        clear();
        runState = RunInit;
        mUrl = url;
        mIndex = idx;
        mSubIndex = subidx;
        return 0;
    }

    /**
     * A supplied cache takes precedence over the private one, and release() never releases it.
     */
    public int setBufferCache(MTByteBufferCache cache) {
        m_BufferCache = cache;
        return 0;
    }

    /**
     * The direct cache is built only when no cache was supplied. It is kept in m_InnerBufferCache,
     * so later calls reuse it instead of creating another.
     */
    private int checkBufferCache() {
        if (null == m_BufferCache) {
            if (null == m_InnerBufferCache) {
                m_InnerBufferCache = new MTByteBufferCache(MTByteBufferCache.CacheType.DIRECT, 0);
            }
            m_BufferCache = m_InnerBufferCache;
        }
        return 0;
    }

    /**
     * Returns 0 on success, or -25 when the cache throws IOException or returns null. mBufferSize
     * is updated even when allocation fails.
     */
    public int allocBuffer(int bufSize) {
        int status = 0;
        checkBufferCache();
        do {
            // The previous buffer goes back to the same cache before the new one is taken.
            if (null != mByteBuffer) {
                m_BufferCache.free(mByteBuffer);
                mByteBuffer = null;
            }

            try {
                mBufferSize = bufSize;
                mByteBuffer = m_BufferCache.alloc(mBufferSize);
            } catch (IOException e) {
                e.printStackTrace();
                status = -25;
                break;
            }

            if (null == mByteBuffer) {
                status = -25;
            }

        } while (false);
        return status;
    }

    /**
     * Decodes lazily and memoizes the result. If decoding yields null, the next call tries again.
     */
    public Bitmap getBitmap() {
        if (null != mBitmap) {
            return mBitmap;
        }

        if (MTUtils.isValidString(mUrl)) {
            mBitmap = BitmapFactory.decodeFile(mUrl);
        }
        return mBitmap;
    }

    /**
     * Resets only the decoded data and moves the state back to RunInit. mUrl, mIndex and mSubIndex
     * survive.
     */
    public int clear() {
        runState = RunInit;

        if (null != mBitmap) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (null != mByteBuffer) {
            m_BufferCache.free(mByteBuffer);
            mByteBuffer = null;
        }
        mBufferSize = 0;
        mWidth = 0;
        mHeight = 0;
        mBitOfPixel = 0;
        mPixelFormat = 0;
        return 0;
    }

    /**
     * Clears identity and decoded data, then releases the private cache if one was created.
     */
    public int release() {
        mUrl = null;
        mIndex = 0;
        mSubIndex = 0;
        clear();
        if (null != m_InnerBufferCache) {
            m_InnerBufferCache.release();
            // The reference is dropped only when it points at the private cache, so a later
            // allocBuffer builds a fresh one. An externally supplied cache is left to its owner.
            if (m_BufferCache == m_InnerBufferCache) {
                m_BufferCache = null;
            }
            m_InnerBufferCache = null;
        }
        return 0;
    }
}
