/*
 * Supplies a source surface whose content comes from an Android SurfaceTexture on an external OES
 * texture it creates. initGLResource creates the texture and SurfaceTexture, at init when an EGL
 * context exists or later through onInitGLResource, and releaseGLResource removes them. The
 * listener hears of creation, updates and destruction, posted to mListenerHandler when set, else
 * called on the current thread. The SurfaceTexture's frame callback raises mFrameAvailable, and
 * onDrawSurface consumes it, latches the image and reports through its return value whether a
 * fresh, old or no frame exists.
 */
package com.bribenor;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;

/**
 * SurfaceTexture输入表面
 */
public class SurfaceTextureBaseSurface extends SourceBaseSurface {
    private static final String TAG = "BaseRender.SurfaceTextureBaseSurface";

    public interface SurfaceTextureListener {

        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        /**
         * 在surfaceTexture.updateTexImage()之前回调
         */
        void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture);

        /**
         * @return 如果返回TRUE surfaceTexture自动会被release回收，返回FALSE外部负
         * 责release回收surfaceTexture
         */
        boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);

        /**
         * Called directly from the frame-available callback, never posted to the listener handler.
         */
        void onFrameAvailable(SurfaceTexture surfaceTexture);
    }

    /**
     * release()时打印调用栈
     */
    public static class BaseSurfaceTexture extends SurfaceTexture {
        BaseSurfaceTexture(int texName) {
            super(texName);
        }

        /**
         * Logs a stack trace with every release so the caller that released the texture can be
         * found.
         */
        @Override
        public void release() {
            LogDebug.w(TAG, "SurfaceTexture.release() surfaceTexture = " + this,
                    new Exception(TAG));
            super.release();
        }
    }

    private Handler mListenerHandler;
    private SurfaceTextureListener mListener;
    protected SurfaceTexture mSurfaceTexture;
    //是否接收到数据
    private boolean mHasTexture;
    //是否有数据更新
    private boolean mFrameAvailable;
    /**
     * Single-element array holding the OES texture name; null until created and after release.
     */
    private int[] mTextures;

    public int init(Handler listenerHandler, SurfaceTextureListener listener) {
        int ret;

        ret = super.init();
        if (ret < 0) {
            return -1;
        }

        // Flags are reset before the GL check so a surface without a context starts with no frame.
        mHasTexture = false;
        mListenerHandler = listenerHandler;
        mListener = listener;
        mFrameAvailable = false;

        // Without an EGL context the GL objects are created later through onInitGLResource.
        if (EglCoreProxy.haveEGLContext()) {
            initGLResource();
        }
        return 0;
    }

    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! "
                    + "(getWorkThread() != Thread.currentThread())");
            return;
        }

        // GL resources go first, while the listener is still set, so it still receives
        // onSurfaceTextureDestroyed.
        releaseGLResource();
        mListener = null;
        mListenerHandler = null;
        super.release();
    }

    public void resetSurfaceTexture() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "resetSurfaceTexture() error! "
                    + "(getWorkThread() != Thread.currentThread())");
            return;
        }
        // Only with a context: the listener gets onSurfaceTextureDestroyed for the old texture and
        // onSurfaceTextureCreated for a new one.
        if (EglCoreProxy.haveEGLContext()) {
            releaseGLResource();
            initGLResource();
        }
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES;
    }

    @Override
    public int getTextureID() {
        // Returns 0 while no texture exists.
        if (null != mTextures) {
            return mTextures[0];
        }
        return 0;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    /**
     * SurfaceTexture 返回一个4x4矩阵根据矩阵变换纹理坐标以得到正确的渲染
     */
    @Override
    public int getTextureMatrix(float[] matrix) {
        // Fails until a first frame has been latched; the render then falls back to an identity
        // matrix.
        if (null == mSurfaceTexture || !mHasTexture) {
            LogDebug.e(TAG, "getTextureMatrix() error!"
                    + " mSurfaceTexture = " + mSurfaceTexture
                    + ", mHasTexture = " + mHasTexture);
            return -1;
        }

        mSurfaceTexture.getTransformMatrix(matrix);
        return 0;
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
        // Returns 0 when a new frame was latched, 1 when only an earlier frame exists, and 2 when
        // nothing has arrived yet.
        if (mFrameAvailable) {
            mFrameAvailable = false;
            // Local copies keep the posted runnable bound to the listener and texture current at
            // post time.
            final SurfaceTextureListener listener = mListener;
            final SurfaceTexture surfaceTexture = mSurfaceTexture;
            if (null != listener) {
                if (null != mListenerHandler) {
                    mListenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSurfaceTextureUpdating(surfaceTexture);
                        }
                    });
                } else {
                    mListener.onSurfaceTextureUpdating(surfaceTexture);
                }
            }
            // From Lollipop on, the image is latched here on the drawing thread; on older versions
            // the frame callback does it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    mSurfaceTexture.updateTexImage();
                } catch (Exception e) {
                    LogDebug.e(TAG, "onDrawSurface() mSurfaceTexture.updateTexImage() error!"
                            + " surfaceTexture = " + surfaceTexture);
                    // The rethrown exception adds the SurfaceTexture to the message and keeps the
                    // original stack trace and cause.
                    RuntimeException exception = new RuntimeException(e.getMessage()
                            + " (surfaceTexture = " + surfaceTexture + ")", e.getCause());
                    exception.setStackTrace(e.getStackTrace());
                    throw exception;
                }
            }
            mHasTexture = true;
            return 0;
        } else if (!mHasTexture) {
            return 2;
        }
        return 1;
    }

    private void initGLResource() {
        // An existing texture is reused; a SurfaceTexture is created only when none exists and a
        // texture is available.
        if (null == mTextures) {
            mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES);
        }
        if (null == mSurfaceTexture && null != mTextures) {
            mSurfaceTexture = new BaseSurfaceTexture(mTextures[0]);
            mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);

            final SurfaceTextureListener listener = mListener;
            final SurfaceTexture surfaceTexture = mSurfaceTexture;
            if (null != listener) {
                if (null != mListenerHandler) {
                    mListenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSurfaceTextureCreated(surfaceTexture);
                        }
                    });
                } else {
                    mListener.onSurfaceTextureCreated(surfaceTexture);
                }
            }
        }
    }

    private void releaseGLResource() {
        if (null != mSurfaceTexture) {
            // The destroyed callback decides ownership: true releases the SurfaceTexture here or
            // in the posted task, false leaves it to the listener; with no listener it is released
            // directly.
            if (null != mListener) {
                if (null != mListenerHandler) {
                    final SurfaceTexture surfaceTexture = mSurfaceTexture;
                    final SurfaceTextureListener listener = mListener;
                    mListenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener.onSurfaceTextureDestroyed(surfaceTexture)) {
                                surfaceTexture.release();
                            }
                        }
                    });
                } else {
                    if (mListener.onSurfaceTextureDestroyed(mSurfaceTexture)) {
                        mSurfaceTexture.release();
                    }
                }
            } else {
                mSurfaceTexture.release();
            }
            // The field is cleared at once, even when the release is posted, so later calls see no
            // SurfaceTexture.
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mSurfaceTexture = null;
        }
        mFrameAvailable = false;

        // mHasTexture is reset only when a texture existed.
        if (null != mTextures) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
            mHasTexture = false;
        }
    }

    private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener
            = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Callbacks from a SurfaceTexture that has since been replaced or released are
            // ignored.
            if (surfaceTexture == mSurfaceTexture) {
                mFrameAvailable = true;

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mSurfaceTexture.updateTexImage();
                }

                if (null != mListener) {
                    mListener.onFrameAvailable(mSurfaceTexture);
                }
            }
        }
    };
}
