/*
 * A RenderEnv that draws a SurfaceTexture straight through SurfaceTextureDirectRender and then
 * runs optional extension callbacks at each stage. Creating, drawing and releasing all run on the
 * render thread: the renderer is built before the extensions, drawn before them, and freed before
 * them. updateTexImage is forwarded to the renderer. The encode time comes from encode_time_cb, or
 * from the wall clock when none is set.
 */
package com.alberen.rendenv;

import android.graphics.SurfaceTexture;

import com.alberen.derive.SurfaceTextureDirectRender;
import com.alberen.utils.SurfaceTextureCb;

public class ShaderDirectSurfaceTexture extends RenderEnv {
    private static final String TAG = "ShaderEnvSurfaceTexture";

    public interface extends_env_cb{
        int create_extens_obj();
        int draw_extens_obj();
        int release_extens_obj();
    }

    public interface  encode_time_cb{
        long get_enc_time();
    }

    /**
     * Created during sync_open_render and set back to null during sync_close_render.
     */
    SurfaceTextureDirectRender m_drender = null;
    private SurfaceTextureCb   m_surfaceTextureCb = null;
    private encode_time_cb     m_enc_time_cb = null;

    private extends_env_cb m_extends_cb = null;

    public void set_extends_cb(extends_env_cb cb) {
        m_extends_cb = cb;
    }

    public void set_enc_cb(encode_time_cb cb){
        m_enc_time_cb = cb;
    }

    /**
     * RenderEnv's constructor runs first and starts the thread; m_render_env_cb is built by the
     * time this body runs, so a non-null callback is registered.
     */
    public ShaderDirectSurfaceTexture(SurfaceTextureCb surfaceTextureCb){
        super.set_env_cb(m_render_env_cb);
        m_surfaceTextureCb = surfaceTextureCb;
    }

    /**
     * Returns null before open, after close, or when opening stopped before the renderer was
     * created.
     */
    public  SurfaceTexture getSurfaceTexture() {
        if (m_drender == null) {
            return null;
        }
        return m_drender.getSurfaceTexture();
    }

    /**
     * Always returns 0, so create_render_obj always goes on to create the extension objects when a
     * callback is set.
     */
    private int createRenderObj(){
        m_drender = new SurfaceTextureDirectRender(1);
        m_drender.setSurfaceTextureCb(m_surfaceTextureCb);
        m_drender.create();
        return 0;
    }

    /**
     * Every method here is called by RenderEnv from Runnables on the render thread.
     */
    private render_env_cb m_render_env_cb = new render_env_cb() {
        @Override
        public void updateTexImage() {
            if (m_drender != null){
                m_drender.updateTexImage();
            }
        }

        @Override
        public int create_render_obj() {
            int ret = createRenderObj();
            if (ret >= 0 && m_extends_cb != null){
                ret = m_extends_cb.create_extens_obj();
            }
            return ret;
        }

        // Frees the renderer first and then the extensions; the result is the extension result, or
        // 0 when no extension callback is set.
        @Override
        public int release_render_obj() {
            if (m_drender != null){
                m_drender.release();
                m_drender = null;
            }
            int ret = 0;
            if (m_extends_cb != null){
                ret = m_extends_cb.release_extens_obj();
            }
            return ret;
        }

        @Override
        public int draw_render_obj(int offx, int offy, int width, int height) {
            int ret = 0;

            m_drender.setViewPort(offx, offy, width, height);
            ret = m_drender.draw(false);
            // Extensions are drawn after the texture, and only when the texture draw did not
            // return a negative value.
            if (ret >= 0 && m_extends_cb != null){
                ret = m_extends_cb.draw_extens_obj();
            }

            return ret;
        }

        @Override
        public long get_encode_time() {
            // Falls back to System.currentTimeMillis. BaseShaderEnv multiplies this value by
            // 1,000,000, so an encode_time_cb should also return milliseconds.
            if (m_enc_time_cb == null){
                return System.currentTimeMillis();
            }

            return m_enc_time_cb.get_enc_time();
        }
    };
}
