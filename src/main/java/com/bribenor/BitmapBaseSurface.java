/*
 * Wraps an Android Bitmap as a source surface whose size follows the bitmap's width and height.
 * The bitmap is uploaded into one 2D GL texture on the first draw after it is set. Later draws
 * return DRAW_SURFACE_SKIP until a new bitmap is set or the texture is released and recreated. The
 * texture is created at init when an EGL context exists, and otherwise when the base class calls
 * onInitGLResource. The recycleWhenRelease flag decides whether a replaced or released bitmap is
 * recycled.
 */
package com.bribenor;

import android.graphics.Bitmap;

import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;

public class BitmapBaseSurface extends SourceBaseSurface {
    private static final String TAG = "BaseRender.BitmapBaseSurface";
    protected Bitmap mBitmap;
    protected boolean mHasTexture;
    private int[] mTextures;
    private boolean mRecycleWhenRelease;

    /**
     * Runs the plain init first, which resets the bitmap fields, then sets the bitmap. A repeated
     * call fails in init with -1 before the bitmap is touched.
     */
    public int init(Bitmap bitmap, boolean recycleWhenRelease) {
        if (bitmap == null || bitmap.isRecycled()) {
            LogDebug.e(TAG, "init() error! (bitmap == null || bitmap.isRecycled())");
            return -1;
        }
        if (init() < 0)
            return -1;
        setBitmap(bitmap, recycleWhenRelease);
        return 0;
    }

    @Override
    public int init() {
        if (super.init() < 0)
            return -1;
        // Without an EGL context, the texture is created later through onInitGLResource.
        if (EglCoreProxy.haveEGLContext())
            initGLResource();
        mHasTexture = false;
        mBitmap = null;
        mRecycleWhenRelease = true;
        return 0;
    }

    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        // This runs before super.release, because the base release clears the work thread that the
        // check above compares against.
        releaseGLResource();
        if (mBitmap != null) {
            if (mRecycleWhenRelease)
                mBitmap.recycle();
            mBitmap = null;
        }
        super.release();
    }

    public int setBitmap(Bitmap bitmap, boolean recycleWhenRelease) {
        if (bitmap == null || bitmap.isRecycled()) {
            LogDebug.e(TAG, "setBitmap() error! (bitmap == null || bitmap.isRecycled())");
            return -1;
        }
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setBitmap() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        // The old bitmap is recycled only if owned and not the one being set. Clearing
        // mHasTexture makes the next draw upload the new one.
        if (mBitmap != null) {
            if (mRecycleWhenRelease && mBitmap != bitmap)
                mBitmap.recycle();
            mBitmap = null;
            mHasTexture = false;
        }
        mBitmap = bitmap;
        mRecycleWhenRelease = recycleWhenRelease;
        // Matches the surface size to the bitmap; for example, a 300x200 bitmap notifies the
        // queued renders only if the previous size differed.
        setSurfaceSize(mBitmap.getWidth(), mBitmap.getHeight());
        return 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    @Override
    public int getTextureID() {
        // 0 means no texture has been generated yet, or it has been deleted.
        return mTextures != null ? mTextures[0] : 0;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    @Override
    protected void onInitGLResource() {
        initGLResource();
    }

    @Override
    protected void onReleaseGLResource() {
        releaseGLResource();
    }

    @Override
    protected int onDrawSurface() {
        // mHasTexture is cleared by setBitmap and releaseGLResource, so the upload runs once per
        // bitmap and again after the texture is recreated.
        if (mBitmap == null)
            return DRAW_SURFACE_UNAVAILABLE;
        if (mHasTexture)
            return DRAW_SURFACE_SKIP;
        BaseGLUtils.texImage2D(mTextures[0], mBitmap);
        mHasTexture = true;
        return DRAW_SURFACE_OK;
    }

    private void initGLResource() {
        if (mTextures == null)
            mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_2D);
    }

    private void releaseGLResource() {
        if (mTextures != null) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
            mHasTexture = false;
        }
    }
}
