/*
 * Draws a target surface through an EGL window surface built over a surface object supplied
 * through setSurface, using an IEGLProxy supplied through setEglContext. The constructor installs
 * draw hooks: before drawing, the EGL surface is made current; the draw clears to the background
 * color and delegates; afterwards, a presentation time is optionally set and buffers are swapped.
 * The EGL surface is rebuilt whenever the surface object or size changes and an EGL context
 * exists, and it is created only once a proxy, a surface and a positive size are all present.
 */
package com.bribenor;

import com.hw.gles.EglCoreProxy;
import com.hw.gles.IEGLProxy;
import com.nativecore.utils.LogDebug;

public class EGLSurfaceBaseSurface extends BaseSurface {
    private static final String TAG = "BaseRender.EGLSurfaceBaseSurface";

    private IEGLProxy mEglProxy;
    private Object mEglSurface;
    private Object mSurface;
    private boolean mSetPts;
    private long mPts;

    protected EGLSurfaceBaseSurface() {
        setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(false) {
            @Override
            int beforeDrawSurface() {
                if (!isReadyToDrawSurface()) {
                    // A return of 2 means not ready; afterDrawSurface then skips the swap and
                    // passes 2 back.
                    return 2;
                }

                int ret = mEglProxy.makeCurrent(mEglSurface);
                if (ret < 0) {
                    LogDebug.e(TAG, "beforeDrawSurface() error! (mEglCore.makeCurrent() < 0)");
                    return -1;
                }

                return 0;
            }

            @Override
            int onDrawSurface() {
                BaseGLUtils.clear(mBackgroundRed, mBackgroundGreen, mBackgroundBlue,
                        mBackgroundAlpha);

                // Any nonzero result from the base draw is mapped to 4, which afterDrawSurface
                // still treats as swappable.
                if (super.onDrawSurface() != 0) {
                    return 4;
                }

                return 0;
            }

            @Override
            int afterDrawSurface(int drawSurfaceRet) {
                // Only results 0 and 4 lead to a swap; other codes are logged with a stack trace
                // and returned as is.
                if (drawSurfaceRet != 0 &&
                        drawSurfaceRet != 4) {
                    LogDebug.w(TAG, "afterDrawSurface() warning! drawSurfaceRet = " + drawSurfaceRet,
                            new Exception(TAG));
                } else {
                    if (mSetPts) {
                        // Uses the last value given to setPts, so the caller must update it before
                        // each draw.
                        mEglProxy.setPresentationTime(mEglSurface, mPts);
                    }

                    int ret = mEglProxy.swap(mEglSurface);
                    if (ret < 0) {
                        LogDebug.e(TAG, "afterDrawSurface() error! (mEglCore.swap() < 0)");
                        return -1;
                    }
                }

                return drawSurfaceRet;
            }
        });
    }

    public int init(boolean setPts) {
        int ret = super.init();
        if (ret < 0) {
            return ret;
        }

        mSetPts = setPts;

        return 0;
    }

    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        // The surface is cleared while the proxy is still set, so destroyEglSurface can still
        // release the EGL surface.
        setSurface(null);
        setEglContext(null);

        super.release();
    }

    @Override
    public int setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        int ret = super.setSurfaceSize(surfaceWidth, surfaceHeight);
        if (ret < 0) {
            return -1;
        }

        // Only a return of 0 from the parent triggers the buffer resize and rebuild; positive
        // results leave the EGL surface unchanged.
        if (ret == 0) {
            // 先设置Surface的大小
            setSurfaceTextureSize();

            if (EglCoreProxy.haveEGLContext()) {
                // 重新创建EGLSurface
                destroyEglSurface();
                createEglSurface();
            }
        }

        return 0;
    }

    @Override
    protected void onInitGLResource() {
        createEglSurface();
    }

    @Override
    protected void onReleaseGLResource() {
        destroyEglSurface();
    }

    @Override
    protected int onDrawSurface () {
        TargetBaseSurfaceInterface targetBaseSurfaceInterface = getTargetBaseSurfaceInterface();
        // Passes its own draw hooks to drawSurfaceOnTarget.
        return targetBaseSurfaceInterface.drawSurfaceOnTarget(targetBaseSurfaceInterface);
    }

    protected void setEglContext(IEGLProxy eglProxy) {
        // The proxy is ignored until a work thread exists.
        if (getWorkThread() != null) {
            mEglProxy = eglProxy;
        }
    }

    protected void setSurface(Object surface) {
        // Passing the same object again does nothing.
        if (mSurface != surface) {
            mSurface = surface;

            // 先设置Surface的大小
            setSurfaceTextureSize();

            if (EglCoreProxy.haveEGLContext()) {
                // 重新创建EGLSurface
                destroyEglSurface();
                createEglSurface();
            }
        }
    }

    protected void setPts(long pts) {
        mPts = pts;
    }

    protected boolean isReadyToDrawSurface() {
        return (mEglProxy != null) && (mEglSurface != null) && mEglProxy.isValid(mEglSurface);
    }

    private void createEglSurface() {
        // Does nothing if an EGL surface already exists, so callers that need a rebuild destroy it
        // first.
        if (mEglProxy == null || mSurface == null || mEglSurface != null) {
            return;
        }

        if (getSurfaceWidth() <= 0 || getSurfaceHeight() <= 0) {
            return;
        }

        mEglSurface = mEglProxy.createWindowSurface(mSurface);
        if (mEglSurface == null) {
            return;
        }

        // A surface that is invalid or cannot be made current is destroyed, leaving it null so
        // isReadyToDrawSurface returns false.
        if (!mEglProxy.isValid(mEglSurface) || mEglProxy.makeCurrent(mEglSurface) < 0) {
            destroyEglSurface();
        }
    }

    private void destroyEglSurface() {
        if (mEglProxy != null && mEglSurface != null) {
            if (mEglProxy.isValid(mEglSurface)) {
                // The context is detached before the surface is released.
                mEglProxy.makeNothingCurrent();
                mEglProxy.releaseSurface(mEglSurface);
                mEglProxy.makeCurrent(null);
            }
        }
        // The field is cleared even when the surface was already invalid and was not released.
        mEglSurface = null;
    }

    private void setSurfaceTextureSize() {
        int surfaceWidth = getSurfaceWidth();
        int surfaceHeight = getSurfaceHeight();

        // Only BaseSurfaceTexture surfaces with a positive size get their default buffer size set.
        if (mSurface != null && mSurface instanceof SurfaceTextureBaseSurface.BaseSurfaceTexture &&
                surfaceWidth > 0 && surfaceHeight > 0) {
            SurfaceTextureBaseSurface.BaseSurfaceTexture surfaceTexture =
                    (SurfaceTextureBaseSurface.BaseSurfaceTexture) mSurface;
            surfaceTexture.setDefaultBufferSize(surfaceWidth, surfaceHeight);
        }
    }
}
