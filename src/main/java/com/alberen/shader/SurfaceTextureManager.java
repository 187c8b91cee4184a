/*
 * Creates a GL texture and a SurfaceTexture on it so that a producer can stream frames into GL.
 * init creates the texture and sets its parameters. It then starts a worker thread that constructs
 * the SurfaceTexture, and this object registers for its frame callbacks. onFrameAvailable sets a
 * ready flag under a lock that IsReady reads. reset and release queue the SurfaceTexture's release
 * on the worker and stop it, and reset then builds a new one.
 */
package com.alberen.shader;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.nativecore.utils.LogDebug;
import com.alberen.utils.ShaderUtils;
import com.utils.thread.BaseThreadEx;

/**
 * func: opengl 接收SurfaceTexture数据
 */

public class SurfaceTextureManager implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "SurfaceTextureManager";

    private static final int MSG_CREATE_SURFACETEXTURE = 0;
    private static final int MSG_RELEASE_SURFACETEXTURE = 1;

    private static final int SHADER_STYLE = 0;


    private SurfaceTexture m_surfaceTexture;
    private int[] m_texture_id = new int[1];
    private int mTextureID = -12345;

    /**
     * Set by the frame callback and guarded by m_obj, because that callback can arrive on a
     * different thread from the IsReady callers.
     */
    private boolean m_bIsReady = false;

    private BaseThreadEx mThread = null;

    private Object m_obj = new Object();

    public SurfaceTextureManager() {

    }

    public SurfaceTexture getSurfaceTexture() {
        return m_surfaceTexture;
    }

    public int init() {
        mTextureID = ShaderUtils.s_genTexId(SHADER_STYLE, m_texture_id);

        if (mTextureID < 0) {
            return -1;
        }

        int nRet = ShaderUtils.s_setTexParam(SHADER_STYLE);

        if (nRet < 0) {
            return nRet;
        }

        pri_create_surfacetexture();

        return nRet;
    }

    private void pri_create_surfacetexture() {

        // This guard makes repeat calls do nothing while a worker thread exists.
        if (mThread == null) {

            mThread = new BaseThreadEx();
            mThread.start();

            mThread.SyncQueueEvent(0, new Runnable() {
                @Override
                public void run() {
                    m_surfaceTexture = new SurfaceTexture(mTextureID);

                    LogDebug.i("test", "20171027 SyncQueueEvent createSurfaceTexture");
                }
            });

            // The listener is attached to the SurfaceTexture that the queued task just built.
            m_surfaceTexture.setOnFrameAvailableListener(this);
        }

    }

    private void pri_release_surfacetexture() {

        if (mThread != null) {

            mThread.SyncQueueEvent(1, new Runnable() {
                @Override
                public void run() {

                    if (m_surfaceTexture != null) {

                        LogDebug.i("test", "20171027 SyncQueueEvent releaseSurfaceTexture");

                        m_surfaceTexture.release();
                        m_surfaceTexture = null;
                    }


                }
            });

            // Stopping and clearing the thread lets the next pri_create_surfacetexture start a
            // fresh one.
            mThread.release();

            mThread = null;
        }

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        synchronized (m_obj) {
            m_bIsReady = true;
        }
    }

    public void reset() {

        pri_release_surfacetexture();

        pri_create_surfacetexture();
    }

    public boolean IsReady() {

        synchronized (m_obj) {
            return m_bIsReady;
        }

    }

    public int getTextureId() {

        return mTextureID;
    }

    public void release() {

        // The id is -12345 before init and negative on failure, so only a generated id is deleted.
        if (mTextureID > 0) {
            GLES20.glDeleteTextures(1, m_texture_id, 0);
        }

        pri_release_surfacetexture();
    }

}
