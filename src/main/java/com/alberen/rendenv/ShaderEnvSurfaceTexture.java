/*
 * A RenderEnv that draws a SurfaceTexture through a small render tree: a SurfaceTextureBaseRender
 * linked by setDst to a root RenderObj, with drawing started from the root. Optional extension
 * callbacks are created, drawn and released after the tree, on the render thread. updateTexImage
 * does nothing here. The encode time comes from encode_time_cb, or from the wall clock when none
 * is set.
 */
package com.alberen.rendenv;

import android.graphics.SurfaceTexture;

import com.alberen.base.RenderObj;
import com.alberen.derive.SurfaceTextureBaseRender;
import com.alberen.utils.SurfaceTextureCb;

public class ShaderEnvSurfaceTexture extends RenderEnv {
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
     * Both fields are created during sync_open_render and set back to null during
     * sync_close_render; m_root is the object that is drawn and released.
     */
    private RenderObj m_root = null;
    private SurfaceTextureBaseRender m_render = null;
    private SurfaceTextureCb   m_surfaceTextureCb = null;
    private encode_time_cb     m_enc_time_cb = null;

    private extends_env_cb m_extends_cb = null;

    public void set_extends_cb(extends_env_cb cb) {
        m_extends_cb = cb;
    }

    public void set_enc_cb(encode_time_cb cb){
        m_enc_time_cb = cb;
    }

    public ShaderEnvSurfaceTexture(SurfaceTextureCb surfaceTextureCb){
        super.set_env_cb(m_render_env_cb);
        m_surfaceTextureCb = surfaceTextureCb;

    }

    /**
     * Returns null before open, after close, or when opening stopped before the renderer was
     * created.
     */
    public  SurfaceTexture getSurfaceTexture() {
        if (m_render == null) {
            return null;
        }
        return m_render.getSurfaceTexture();
    }

    /**
     * m_render is linked to m_root before the surface texture callback is set; always returns 0,
     * so extension creation follows.
     */
    private int createRenderObj(){
        m_root = new RenderObj();
        m_root.create(3);
        m_render = new SurfaceTextureBaseRender(10);
        m_render.create(3);
        m_render.setDst(m_root);
        m_render.setSurfaceTextureCb(m_surfaceTextureCb);
        return 0;
    }

    private render_env_cb m_render_env_cb = new render_env_cb() {
        // Has an empty body, so RenderEnv.UpdateTexImage has no effect for this class.
        @Override
        public void updateTexImage() {

        }

        @Override
        public int create_render_obj() {
            int ret = createRenderObj();
            if (ret >= 0 && m_extends_cb != null){
                ret = m_extends_cb.create_extens_obj();
            }
            return ret;
        }

        // m_root.release() is the only release call; m_render is then set to null, so
        // getSurfaceTexture returns null afterwards.
        @Override
        public int release_render_obj() {
            if (m_root != null){
                m_root.release();
                m_root = null;
            }
            m_render = null;

            int ret = 0;
            if (m_extends_cb != null){
                ret = m_extends_cb.release_extens_obj();
            }
            return ret;
        }

        @Override
        public int draw_render_obj(int offx, int offy, int width, int height) {
            int ret = 0;

            // Applies the latest viewport from RenderEnv on every frame before the root draws.
            m_render.set_dst_viewport(offx, offy, width, height);
            ret = m_root.draw();
            // Extensions are drawn after the tree, and only when m_root.draw did not return a
            // negative value.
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
