package com.welsatix.view;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.view.Surface;

import com.welsatix.utils.MTSize;

/**
 * A SurfaceTexture with its texture id, its buffer size, a Surface to draw into it and whether a
 * frame has arrived yet; the engines take it as a render window or an input texture.
 */
public class MTSurfaceTextureEx {
    public interface OnFrameAvailableListener {
        void onFrameAvailable(SurfaceTexture surfaceTexture);
    }

    private SurfaceTexture mSurfaceTexture;
    private final boolean mOwnSurfaceTexture;
    private boolean mOwnTexture = false;
    private int mTextureId = -1;
    private final MTSize mTextureSize = new MTSize(0, 0);
    private Surface mSurface;
    private volatile boolean mFirstFrameAvailable = false;
    private boolean mIsCanMirror = false;

    /** On a thread with a current GL context: a new external (OES) texture of its own. */
    public MTSurfaceTextureEx() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        mTextureId = textures[0];
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mOwnSurfaceTexture = true;
        mOwnTexture = true;
    }

    /** A SurfaceTexture over the texture textureId. */
    public MTSurfaceTextureEx(int textureId) {
        mTextureId = textureId;
        mSurfaceTexture = new SurfaceTexture(textureId);
        mOwnSurfaceTexture = true;
    }

    /** Wraps a SurfaceTexture that the caller keeps and releases; its texture id is unknown (-1). */
    public MTSurfaceTextureEx(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
        mOwnSurfaceTexture = false;
    }

    public int setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        return setOnFrameAvailableListener(listener, null);
    }

    /** Frames are told on handler's thread (the SurfaceTexture's default without one). 0, or -1 when released. */
    public int setOnFrameAvailableListener(final OnFrameAvailableListener listener, Handler handler) {
        if (mSurfaceTexture == null) {
            return -1;
        }
        SurfaceTexture.OnFrameAvailableListener inner = new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                mFirstFrameAvailable = true;
                if (listener != null) {
                    listener.onFrameAvailable(surfaceTexture);
                }
            }
        };
        if (handler != null) {
            mSurfaceTexture.setOnFrameAvailableListener(inner, handler);
        } else {
            mSurfaceTexture.setOnFrameAvailableListener(inner);
        }
        return 0;
    }

    public boolean isFirstFrameAvailable() {
        return mFirstFrameAvailable;
    }

    public void updateTexImage() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
        }
    }

    public void setDefaultBufferSize(int width, int height) {
        mTextureSize.mWidth = width;
        mTextureSize.mHeight = height;
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setDefaultBufferSize(width, height);
        }
    }

    public MTSize getTextureSize() {
        return mTextureSize;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /** A Surface that draws into the texture, made on first use. */
    public Surface getSurface() {
        if (mSurface == null && mSurfaceTexture != null) {
            mSurface = new Surface(mSurfaceTexture);
        }
        return mSurface;
    }

    public void setIsCanMirror(boolean isCanMirror) {
        mIsCanMirror = isCanMirror;
    }

    public boolean isCanMirror() {
        return mIsCanMirror;
    }

    /** Releases the Surface, and the SurfaceTexture and texture when they are its own. */
    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
            if (mOwnSurfaceTexture) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = null;
        }
        if (mOwnTexture) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mOwnTexture = false;
        }
        mFirstFrameAvailable = false;
    }
}
