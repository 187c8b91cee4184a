/*
 * Owns a render thread and does all EGL and GL work there by queuing Runnables. sync_open_render
 * creates the EGL core and a window surface on either a SurfaceHolder or a hardware encoder's
 * input surface, then asks render_env_cb to build its objects. draw_frame and draw_frame_synce run
 * BaseShaderEnv.draw with m_plug_cb, which hands the current viewport to draw_render_obj.
 * sync_close_render frees everything in reverse order. setEncWH and set_env_cb belong before
 * opening, and sync_close_render before release.
 */
package com.alberen.rendenv;

import android.view.SurfaceHolder;

import com.hw.filter.HWEncode;
import com.hw.gles.EglCore;
import com.hw.gles.WindowSurface;
import com.interf.video_cap_interf;
import com.nativecore.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

public class RenderEnv extends BaseShaderEnv {
    private static final String TAG = "RenderEnv";

    private static final int MSG_OPEN_RENDER = 1;
    private static final int MSG_CLOSE_RENDER = 2;
    private static final int MSG_DRAW_FRAME = 3;
    private static final int MSG_UPDATE_TEX = 4;
    private static final int MSG_ENCODE_EOF = 5;
    private BaseThreadEx m_render_thread = null;
    private EglCore mEglCore = null;
    private WindowSurface m_eglSurface = null;
    private HWEncode m_enc = null;

    public interface render_env_cb{
        void updateTexImage();
        public int create_render_obj();
        public int draw_render_obj(int offx, int offy, int width, int height);
        public int release_render_obj();

        public long get_encode_time();
    }

    private render_env_cb m_env_cb = null;
    private int m_offx = 0;
    private int m_offy = 0;
    private int m_width = 0;
    private int m_height = 0;

    /**
     * Read only when sync_open_render opens with encoding, so later changes do not affect an
     * encoder that is already open.
     */
    private int s_nEncWidth = 0;
    private int s_nEncHeight = 0;
    private static final int s_nEncFrameRate = 15;
    private static final int s_nEncBitsRate = 2000000;
    private static final int s_nEncKeyVal = 1;

    /**
     * Locked together with the copy in onDrawFrame, so a frame never sees a mix of old and new
     * viewport values.
     */
    public void setViewPort(int offx, int offy, int width, int height){
        synchronized (this) {
            m_offx = offx;
            m_offy = offy;
            m_width = width;
            m_height = height;
        }
    }

    /**
     * Field initializers run before this body, so m_plug_cb is already built when it is
     * registered; the thread starts at once and runs until release.
     */
    public RenderEnv(){
        super.set_listener(m_plug_cb);
        m_render_thread = new BaseThreadEx();
        m_render_thread.start();
    }

    public void set_env_cb(render_env_cb cb){
        m_env_cb = cb;
    }

    /**
     * Returns 0 whether or not the close ran.
     */
    public int sync_close_render(){
        if (m_render_thread != null) {
            m_render_thread.SyncQueueEvent(MSG_CLOSE_RENDER, new Runnable() {
                @Override
                public void run() {
                    if (m_env_cb != null){
                        // Render objects are freed first, while the EGL context they were created
                        // in still exists; the core is released last.
                        m_env_cb.release_render_obj();
                    }
                    if (m_enc != null){
                        m_enc.release();
                        m_enc = null;
                    }
                    if (m_eglSurface != null){
                        m_eglSurface.release();
                        m_eglSurface = null;
                    }
                    if (mEglCore != null){
                        mEglCore.release();
                        mEglCore = null;
                    }
                    LogDebug.i(TAG, "20170427 sync_close_render end");
                }
            });
        }
        return 0;
    }

    public void setEncWH(int width, int height){
        s_nEncWidth = width;
        s_nEncHeight = height;
    }

    /**
     * Queued without waiting; it is skipped when no EGL surface exists, before open or after
     * close.
     */
    public void UpdateTexImage(){
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_UPDATE_TEX, new Runnable() {
                @Override
                public void run() {
                    if (mEglCore == null || m_eglSurface == null){
                        LogDebug.i(TAG, "egl null, return not draw");
                    } else if (m_env_cb != null) {
                        m_env_cb.updateTexImage();
                    }
                    LogDebug.i(TAG, "20170427 sync open run end");
                }
            });
        }
    }

    /**
     * Runs on the render thread like the other encoder calls; it does nothing when the render was
     * opened for display.
     */
    public void set_enc_eof(){
        if (m_render_thread != null) {
            m_render_thread.SyncQueueEvent(MSG_ENCODE_EOF, new Runnable() {
                @Override
                public void run() {
                    LogDebug.i(TAG, "set_enc_eof");
                    if (m_enc != null){
                        m_enc.set_eof();
                    }
                }
            });
        }
    }

    /**
     * Returns 0 even when a step fails. A failure before the window surface is created leaves
     * m_eglSurface null, so queued draws skip.
     */
    public int sync_open_render(final boolean i_bEncode, final SurfaceHolder i_Holder, final video_cap_interf i_interf){
        if (m_render_thread != null) {
            m_render_thread.SyncQueueEvent(MSG_OPEN_RENDER, new Runnable() {
                @Override
                public void run() {
                    LogDebug.i(TAG, "20170427 sync open run enter");
                    mEglCore = new EglCore(null, 1);
                    if (mEglCore == null){
                        return;
                    }

                    // In encode mode the window surface wraps the encoder's input surface, so
                    // frames drawn here feed the encoder and i_Holder is not used. Without
                    // i_interf only the EGL core is created.
                    if (i_bEncode){
                        if (i_interf == null){
                            return;
                        }
                        m_enc = new HWEncode();
                        if (m_enc == null || m_enc.init(i_interf, s_nEncWidth, s_nEncHeight, s_nEncBitsRate,
                                s_nEncFrameRate, s_nEncKeyVal, 0) < 0) {
                            return;
                        }

                        m_eglSurface = new WindowSurface(mEglCore, m_enc.getSurface(), false);

                        if (m_eglSurface.makeCurrent() < 0){
                            return;
                        }
                    } else {
                        m_eglSurface = new WindowSurface(mEglCore, i_Holder, false);
                    }

                    if (m_eglSurface.makeCurrent() < 0){
                        return;
                    }
                    // Render objects are created only after makeCurrent succeeds, so their GL
                    // resources belong to this context.
                    if (m_env_cb != null){
                        m_env_cb.create_render_obj();
                    }

                    LogDebug.i(TAG, "20170427 sync open run end");
                }
            });
        }
        return 0;
    }

    public int pri_draw(int i_drawFlag){
        return super.draw(i_drawFlag, m_eglSurface);
    }

    /**
     * Does the same work as draw_frame but through SyncQueueEvent; the result of pri_draw is
     * discarded and 0 is returned.
     */
    public int draw_frame_synce(final int i_drawFlag){
        if (m_render_thread != null) {
            m_render_thread.SyncQueueEvent(MSG_DRAW_FRAME, new Runnable() {
                @Override
                public void run() {
                    if (mEglCore == null || m_eglSurface == null){
                        LogDebug.i(TAG, "egl null, return not draw");
                        return;
                    }
                    pri_draw(i_drawFlag);
                }
            });
        }
        return 0;
    }

    /**
     * Queued through AsyncQueueEvent. The null check runs on the render thread, so a draw queued
     * after close is dropped.
     */
    public int draw_frame(final int i_drawFlag){
        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_DRAW_FRAME, new Runnable() {
                @Override
                public void run() {
                    if (mEglCore == null || m_eglSurface == null){
                        LogDebug.i(TAG, "egl null, return not draw");
                        return;
                    }

                    pri_draw(i_drawFlag);
                }
            });
        }
        return 0;
    }

    /**
     * Connects BaseShaderEnv's stages to render_env_cb. Only onDrawFrame does work; the before and
     * after stages return 0, so they never abort a frame.
     */
    private shader_plug_cb m_plug_cb = new shader_plug_cb() {
        @Override
        public int onDrawBefore(int flags) {
            return 0;
        }

        @Override
        public int onDrawFrame() {
            int offx, offy, width, height;
            // Copies the viewport under the lock and draws outside it, so setViewPort does not
            // wait for a draw.
            synchronized (RenderEnv.this) {
                offx = m_offx;
                offy = m_offy;
                width = m_width;
                height = m_height;
            }
            if (m_env_cb != null){
                // The result of draw_render_obj is ignored, and onDrawFrame returns 0 in every
                // case.
                m_env_cb.draw_render_obj(offx, offy, width, height);
            }

            return 0;
        }

        @Override
        public int onDrawAfter() {
            return 0;
        }

        @Override
        public long get_encode_time(){
            // Without an env callback the encode time is 0, which gives a presentation time of 0.
            if (m_env_cb != null){
               return m_env_cb.get_encode_time();
            }
            return 0;
        }
    };

    /**
     * EGL, encoder and render objects are freed only by sync_close_render. That call does nothing
     * once m_render_thread is null, so it has to come before release.
     */
    @Override
    public int release(){
        super.release();
        if (m_render_thread != null) {
            m_render_thread.release();
            m_render_thread = null;
        }
        return 0;
    }
}
