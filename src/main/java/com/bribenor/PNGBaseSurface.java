/*
 * Shows one image file as a 2D texture surface. setPng decodes the file only to learn its size and
 * records the path. The pixels are decoded again and uploaded on the first onDrawSurface, which
 * then skips work until the image or texture changes. The texture is created in init when an EGL
 * context is current, or later through the onInitGLResource hook. Deleting the texture clears the
 * uploaded flag, so a recreated texture is filled again.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;

public class PNGBaseSurface extends SourceBaseSurface {
    private static final String TAG = "BaseRender.PNGBaseSurface";

    private String mUrl;

    private int[] mTextures;
    private boolean mHasTexture;

    public int init(String url) {
        if (url == null) {
            LogDebug.e(TAG, "init() error! (url == null)");
            return -1;
        }

        if (super.init() < 0) {
            return -1;
        }

        // Without a current EGL context no texture can be made here; the base class's GL setup
        // hook creates it later.
        if (EglCoreProxy.haveEGLContext()) {
            initGLResource();
        }

        if (setPng(url) < 0) {
            return -1;
        }

        return 0;
    }

    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        releaseGLResource();

        super.release();
    }

    public int setPng(String url) {
        if (url == null) {
            LogDebug.e(TAG, "setPng() error! (url == null)");
            return -1;
        }

        // This full decode is used only for width and height, so the bitmap is recycled right
        // away.
        final Bitmap bitmap = BitmapFactory.decodeFile(url);
        if (bitmap == null) {
            LogDebug.e(TAG, "setPng() error! (bitmap == null)");
            return -1;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        bitmap.recycle();

        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setPng() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        // Clearing the flag makes the next onDrawSurface upload the new image.
        mHasTexture = false;
        mUrl = url;
        setSurfaceSize(width, height);

        return 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    @Override
    public int getTextureID() {
        // Returns 0 while no texture exists.
        if (mTextures != null) {
            return mTextures[0];
        } else {
            return 0;
        }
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

    /**
     * Returns 1 when the texture already holds the image, 0 after a fresh upload, and -1 when the
     * file cannot be decoded.
     */
    @Override
    protected int onDrawSurface() {
        // 纹理已上传，无需重新绘制
        if (mHasTexture) {
            return 1;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(mUrl);
        if (bitmap != null) {
            BaseGLUtils.texImage2D(mTextures[0], bitmap);

            // Keeps a size already set by setPng and falls back to the bitmap's size only when
            // none is set.
            if (getSurfaceWidth() <= 0 || getSurfaceHeight() <= 0) {
                setSurfaceSize(bitmap.getWidth(), bitmap.getHeight());
            }

            bitmap.recycle();
            mHasTexture = true;

            return 0;
        } else {
            return -1;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // private method

    private void initGLResource() {
        if (mTextures == null) {
            mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_2D);
        }
    }

    private void releaseGLResource() {
        if (mTextures != null) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
            mHasTexture = false;
        }
    }

}
