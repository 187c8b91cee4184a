/*
 * Owns an array of source surfaces and ties them to the thread that called init. release and
 * getSourceBaseSurfaces act only on that thread. release releases each non-null surface, then
 * clears the array and the thread, which lets init run again. Subclasses fill mSourceBaseSurfaces.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

public abstract class SourceBaseSurfacesManager {
    private static final String TAG = "BaseRender.SourceBaseSurfacesManager";

    private Thread mWorkThread;
    protected SourceBaseSurface[] mSourceBaseSurfaces;

    /**
     * Records the calling thread as the work thread. It returns -1 if init already ran and release
     * has not run since.
     */
    public int init() {
        if (mWorkThread != null) {
            LogDebug.e(TAG, "init() error! (mWorkThread != null)");
            return -1;
        }
        mWorkThread = Thread.currentThread();
        return 0;
    }

    /**
     * If init never ran, mWorkThread is null and cannot equal the current thread, so the method
     * only logs. Each slot is nulled as it is released.
     */
    public void release() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (mWorkThread != Thread.currentThread())");
            return;
        }
        if (mSourceBaseSurfaces != null) {
            for (int i = 0; i < mSourceBaseSurfaces.length; i++) {
                if (mSourceBaseSurfaces[i] != null) {
                    mSourceBaseSurfaces[i].release();
                    mSourceBaseSurfaces[i] = null;
                }
            }
            mSourceBaseSurfaces = null;
        }
        mWorkThread = null;
    }

    /**
     * Returns null when called off the work thread. On the work thread it returns the array
     * itself, which is also null before subclasses assign it or after release.
     */
    public SourceBaseSurface[] getSourceBaseSurfaces() {
        if (mWorkThread != Thread.currentThread()) {
            LogDebug.e(TAG, "getSourceBaseSurfaces() error! (mWorkThread != Thread.currentThread())");
            return null;
        }
        return mSourceBaseSurfaces;
    }

    protected Thread getWorkThread() {
        return mWorkThread;
    }
}
