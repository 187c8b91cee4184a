/*
 * Renders feature geometry into an offscreen FBO to produce a mask texture for another pass. The
 * owner supplies a FaceDriftMaskCb that issues the actual draws with the non-texture shader this
 * class owns; draw attaches the FBO, sets a viewport matching it, runs the callback and detaches.
 * The expected order is construct, setFragementShader, init with the feature count, setFBO, then
 * draw each frame; getTextureId returns -1 until setFBO succeeds.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.alberen.utils.FBOCtrl;
import com.alberen.utils.ShaderCb;
import com.alberen.utils.VBOShaderNonTexture;

public class FaceDriftMaskRender {
    private static final String TAG = "FaceDriftMaskRender";
    private int m_copy_style = 1;
    private int m_coord_style = 1;
    private VBOShaderNonTexture m_shader = null;    
    private FBOCtrl m_tex_list = null;
    private int mTextureId = -1;
    private int mFBOW = 0;
    private int mFBOH = 0;
    private DriftMaskShaderListen m_shader_cb = null;
    
    public interface FaceDriftMaskCb {
        int draw(VBOShaderNonTexture shader);
    }
    
    private FaceDriftMaskCb m_mask_cb = null;
    /**
     * Counts draws whose callback succeeded.
     */
    private int m_idx = 0;
    
    public FaceDriftMaskRender(FaceDriftMaskCb cb)
    {     
        m_shader_cb = new DriftMaskShaderListen();
        m_mask_cb = cb;
    }
    public int init(int nFeatureCnt)
    {
        m_shader = new VBOShaderNonTexture(m_coord_style,nFeatureCnt);
        m_shader.setShaderListener(m_shader_cb);
        return m_shader.init(1, m_copy_style);
    }
    /**
     * Rejects non-positive sizes with -1; otherwise it replaces any previous FBO, records the size
     * for the draw viewport and takes the texture of FBO 0 as the mask texture.
     */
    public int setFBO(int width,int height)
    {
        int nRet = -1;
        if (width <= 0 || height <= 0)
        {
            return nRet;
        }
        if (m_tex_list != null)
        {
            m_tex_list.release();
            m_tex_list = null;
        }
        m_tex_list = new FBOCtrl(5);
        if (m_tex_list != null)
        {
            nRet = m_tex_list.init(1,width, height);
            if (nRet < 0)
            {
                return nRet;
            }
            mFBOW = width;
            mFBOH = height;
            mTextureId = m_tex_list.get_fbo_texture(0);
        }
        return nRet;
    }
    public int getTextureId()
    {
        return mTextureId;
    }
    public void  setFragementShader(String ps) {
        if (m_shader_cb != null) {
            m_shader_cb.setFragementShader(ps);
        }
    }
    public int draw()
    {
        int nRet = 0;
        m_tex_list.attach(0);
        GLES20.glViewport(0,0 ,mFBOW,mFBOH );
        nRet = m_mask_cb.draw(m_shader);
        // Detach runs even when the callback failed, so a failed frame does not leave the FBO
        // attached.
        m_tex_list.detach();
        if (nRet >=0)
        {
            m_idx ++;
        }
        return nRet;
    }
    public void release()
    {
        if (m_tex_list != null)
        {
            m_tex_list.release();
            m_tex_list = null;
        }
         if (m_shader != null)
        {
            m_shader.release();
            m_shader = null;
        }
    }
    /**
     * Only holds the shader source strings; its additional-parameter hooks do nothing and report
     * success.
     */
    class DriftMaskShaderListen implements ShaderCb {
        private static final String TAG = "DriftMaskShaderListen";
        private String m_vertexShader = "";
        private String m_fragmentShader = "";
        public void setVertexShader(String vs) {
            m_vertexShader = vs;
        }
        public void setFragementShader(String ps) {
            m_fragmentShader = ps;
        }
        public String  getVertexShader() {
            return m_vertexShader;
        }
        public String  getFragmentShader(int programHandle) {
            return m_fragmentShader;
        }
        public int init_additional_parame(int mProgram) {
            return 0;
        }
        public int set_additional_parame(){
            return 0;
        }
        public int draw_end() {
            return 0;
        }
    } 
}
