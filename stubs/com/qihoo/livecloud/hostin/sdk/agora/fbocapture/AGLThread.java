// Stand-in for the live-cloud SDK's GL capture thread (an EGL context with an FBO that hands each frame to drawFrame), a renderer that is not rebuilt: it offers a detached SurfaceTexture and draws nothing.
package com.qihoo.livecloud.hostin.sdk.agora.fbocapture;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

import java.nio.ByteBuffer;

public abstract class AGLThread extends Thread {

    protected final int width;
    protected final int height;
    private volatile SurfaceTexture surfaceTexture;
    private volatile boolean software;

    public AGLThread(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A frame drawn into a texture, with its transform. */
    public abstract void drawFrame(int textureId, float[] matrix);

    /** A frame read back into memory, for software encoding. */
    public abstract void drawFrame(ByteBuffer buffer, int rotation, float[] matrix);

    @Override
    public void run() {
        surfaceTexture = new SurfaceTexture(false);
        surfaceTexture.setDefaultBufferSize(width, height);
    }

    public boolean isReady() {
        return surfaceTexture != null;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** No GL context is made, so there is none to share. */
    public EGLContext getEglContext() {
        return null;
    }

    public void switchToSoftware() {
        software = true;
    }

    public void releaseAGLThread() {
        SurfaceTexture texture = surfaceTexture;
        surfaceTexture = null;
        if (texture != null) {
            texture.release();
        }
    }
}
