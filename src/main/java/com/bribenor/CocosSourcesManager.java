/*
 * Manages a fixed number of SurfaceTexture-backed source surfaces and reports their lifecycle to a
 * client listener. init must come first: it sizes the arrays and creates one
 * SurfaceTextureBaseSurface per slot, all sharing mSurfaceTextureListener. As each SurfaceTexture
 * is created, it is given the configured buffer size and stored in order, and once every slot is
 * filled the whole array goes to the client. onFirstFramesAvailable fires once, after each texture
 * has delivered at least one frame. Destruction counts down the same index, so the textures are
 * released together when the last one goes.
 */
package com.bribenor;

import android.graphics.SurfaceTexture;

import com.nativecore.utils.LogDebug;

public class CocosSourcesManager extends SourceBaseSurfacesManager {
    private static final String TAG = "BaseRender.CocosSourcesManager";

    /**
     * onSurfaceTexturesDestroyed returns whether this manager should call release on the textures
     * itself.
     */
    public interface CocosSurfaceTexturesManagerListener {
        void onSurfaceTexturesCreated(SurfaceTexture[] surfaceTextures);
        boolean onSurfaceTexturesDestroyed();
        void onFirstFramesAvailable();
    }

    private SurfaceTexture[] mSurfaceTextures;
    private int mSurfaceTextureWidth;
    private int mSurfaceTextureHeight;
    /**
     * Count of textures created so far; it is both the next slot to fill and the countdown used
     * during destruction.
     */
    private int mSurfaceTextureIndex;
    private CocosSurfaceTexturesManagerListener mListener;
    /**
     * Per-slot flag recording that slot's first frame.
     */
    private boolean[] mFrameAvailables;
    private boolean mFirstFramesAvailable;

    public int init(int surfaceTextureNum,
             int surfaceTextureWidth, int surfaceTextureHeight,
             CocosSurfaceTexturesManagerListener listener) {
        // Rejects any non-positive count or size and a null listener, returning -1 before any
        // state is touched.
        if (surfaceTextureNum <= 0 || surfaceTextureWidth <= 0 || surfaceTextureHeight <= 0 ||
                listener == null) {
            LogDebug.e(TAG, "init() error! " +
                            "surfaceTextureNum = " + surfaceTextureNum + ", " +
                            "surfaceTextureWidth = " + surfaceTextureWidth + ", " +
                            "surfaceTextureHeight = " + surfaceTextureHeight + ", " +
                            "listener = " + listener);
            return -1;
        }

        int ret = super.init();
        if (ret < 0) {
            return -1;
        }

        mSurfaceTextureWidth = surfaceTextureWidth;
        mSurfaceTextureHeight = surfaceTextureHeight;
        mListener = listener;
        mSurfaceTextures = new SurfaceTexture[surfaceTextureNum];
        mSurfaceTextureIndex = 0;
        mFrameAvailables = new boolean[surfaceTextureNum];
        mFirstFramesAvailable = false;

        mSourceBaseSurfaces = new SurfaceTextureBaseSurface[surfaceTextureNum];
        SurfaceTextureBaseSurface surface;
        for (int i = 0; i < surfaceTextureNum; i++) {
            surface = new SurfaceTextureBaseSurface();
            // Every surface shares one listener instance, so callbacks from all of them update the
            // same index and flags.
            surface.init(null, mSurfaceTextureListener);
            surface.setSurfaceSize(mSurfaceTextureWidth, mSurfaceTextureHeight);
            mSourceBaseSurfaces[i] = surface;
        }

        return 0;
    }

    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        // Parent release runs before the textures are released.
        super.release();

        if (mSurfaceTextures != null) {
            releaseSurfaceTextures();
            mSurfaceTextures = null;
        }

        mFrameAvailables = null;
        mListener = null;
    }

    // --------------------------------- SurfaceTexture监听 ---------------------------------
    private SurfaceTextureBaseSurface.SurfaceTextureListener mSurfaceTextureListener =
            new SurfaceTextureBaseSurface.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                    // Creations after release, when the array is null, or beyond the slot count
                    // are ignored.
                    if (mSurfaceTextures != null) {
                        if (mSurfaceTextureIndex < mSurfaceTextures.length) {
                            surfaceTexture.setDefaultBufferSize(
                                    mSurfaceTextureWidth, mSurfaceTextureHeight);
                            mSurfaceTextures[mSurfaceTextureIndex] = surfaceTexture;
                            mSurfaceTextureIndex += 1;

                            // With two textures, the listener is called only on the second
                            // creation, receiving both.
                            if (mSurfaceTextureIndex == mSurfaceTextures.length &&
                                    mListener != null) {
                                mListener.onSurfaceTexturesCreated(mSurfaceTextures);
                            }
                        }
                    }
                }

                @Override
                public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Destroy calls with nothing created are ignored, so the index never goes
                    // below zero.
                    if (mSurfaceTextureIndex > 0) {
                        mSurfaceTextureIndex -= 1;

                        // 所有SurfaceTexture都已销毁时统一释放
                        if (mSurfaceTextureIndex == 0 && mSurfaceTextures != null) {
                            releaseSurfaceTextures();
                        }
                    }

                    // Always returns false.
                    return false;
                }

                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    // Once all first frames have been seen, later frames return immediately; init
                    // resets the flag.
                    if (mFirstFramesAvailable) {
                        return;
                    }

                    if (mSurfaceTextures != null) {
                        // The flag is set optimistically, then cleared by any other slot still
                        // lacking a frame: with three textures, frames from slots 0 and 2 leave it
                        // false until slot 1 delivers one.
                        mFirstFramesAvailable = true;

                        for (int i = 0; i < mSurfaceTextures.length; i++) {
                            if (mSurfaceTextures[i] == surfaceTexture) {
                                mFrameAvailables[i] = true;
                            } else {
                                if (!mFrameAvailables[i]) {
                                    mFirstFramesAvailable = false;
                                }
                            }
                        }

                        if (mFirstFramesAvailable && mListener != null) {
                            mListener.onFirstFramesAvailable();
                        }
                    }
                }
            };

    // --------------------------------- 其它 ---------------------------------
    private void releaseSurfaceTextures() {
        // Textures are destroyed by default when there is no listener or the first slot is empty.
        boolean needDestroy = true;
        if (mListener != null && mSurfaceTextures[0] != null) {
            needDestroy = mListener.onSurfaceTexturesDestroyed();
        }

        for (int i = 0; i < mSurfaceTextures.length; i++) {
            if (mSurfaceTextures[i] != null) {
                if (needDestroy) {
                    // Slots are nulled whether or not the textures are released here.
                    mSurfaceTextures[i].release();
                }
                mSurfaceTextures[i] = null;
            }
        }
    }
}
