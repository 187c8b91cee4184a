/*
 * Renders an image texture combined with a mask texture through a LightLeakShader, with the
 * fragment source and six float uniforms supplied by the inner ShaderListen callback. Every public
 * setter forwards to the one listener made in the constructor, and create attaches that listener
 * to the shader before calling init. Through the ShaderCb callbacks the shader obtains the source,
 * looks up the uniform locations for its program and uploads the listener's current values when it
 * calls set_additional_parame. Values set after create therefore apply from the next such call.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.nativecore.utils.LogDebug;
import com.alberen.base.RenderObj;
import com.alberen.utils.LightLeakShader;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class LightLeakRender extends RenderObj {

    private static final String TAG = "LightLeakRender";

    private LightLeakShader m_shader = null;

    /**
     * Both ids are stored as given and release_child never deletes them, so the caller keeps
     * ownership of both textures.
     */
    private int m_ImgId = 0;
    private int m_MaskId = 0;

    private int m_coord_style = 1;

    private ShaderListen m_shader_cb = null;

    public LightLeakRender() {
        m_shader_cb = new ShaderListen();
    }
    
    public void setFragementShader(String value){
        if (null != m_shader_cb){
            m_shader_cb.setFragementShader(value);
        }
    }
    
    /**
     * Only the listener's view size and search step change; ShaderListen.setSearchScale shows how
     * they are derived.
     */
    public void setSearchScale(int srcw, int srch, int dstw, int dsth, int rotate){
        if (null != m_shader_cb){
            m_shader_cb.setSearchScale(srcw, srch, dstw, dsth, rotate);
        }
    }
    
    public void setSearchRange(float range){
        if (null != m_shader_cb){
            m_shader_cb.setSearchRange(range);
        }
    }
    
    public void setEdgeThres(float thres){
        if (null != m_shader_cb){
            m_shader_cb.setEdgeThres(thres);
        }
    }
    
    public void setColorFlag(float flag){
        if (null != m_shader_cb){
            m_shader_cb.setColorFlag(flag);
        }
    }

    public void setTextureId(int imgId, int maskId) {
        m_ImgId = imgId;
        m_MaskId = maskId;
    }

    @Override
    public int create(int style) {
        int ret = super.create(style);
        if (ret < 0) {
            return ret;
        }

        m_shader = new LightLeakShader(m_coord_style);
        // The listener is attached before init, so any callback init makes already sees the
        // fragment source and values set so far.
        m_shader.setShaderListener(m_shader_cb);
        ret = m_shader.init();
        return ret;
    }

    @Override
    public int drawDst_child() {
        GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);
        // Draws with whatever ids setTextureId last stored; both are 0 until it is called.
        return m_shader.draw(m_ImgId, m_MaskId);
    }

    @Override
    public void release_child() {
        if (m_shader != null) {
            m_shader.release();
            m_shader = null;
        }
    }

    /**
     * Holds the uniform values and their locations for one shader program; as a non-static inner
     * class each instance belongs to its LightLeakRender.
     */
    class ShaderListen implements ShaderCb {
        private String m_fragmentShader = "";
        /**
         * These defaults are what the shader receives until setSearchScale is called with valid
         * sizes.
         */
        private float mViewWidth = 1080.f;
        private float mViewHeight = 1857.f;
        private float searchRange = 20.0f;
        private float searchStep = 2.0f;
        private float edgeThres = 0.2f;
        private float colorFlag = 1.0f;
        
        private int mWidthHandle = 0;
        private int mHeightHandle = 0;
        private int mSearchRangeHandle = 0;
        private int mSearchStepHandle = 0;
        private int mEdgeThresHandle = 0;
        private int mColorHandle = 0;
        
        public void setFragementShader(String value){
            m_fragmentShader = value;
        }
        
        public void setSearchScale(int srcw, int srch, int dstw, int dsth, int rotate) {
            // Any non-positive size logs an error and returns, keeping the view size and search
            // step from the previous call or the defaults.
            if (0 >= srcw || 0 >= srch || 0 >= dstw || 0 >= dsth) {
                LogDebug.e(TAG, "input param err w " + dstw + " h " + dsth);
                return;
            }

            // For a rotation of 90 or 270 the view width and height are swapped, but the ratios
            // below still use the unswapped destination sizes.
            mViewWidth = dstw;
            mViewHeight = dsth;
            if (90 == rotate || 270 == rotate) {
                mViewWidth = dsth;
                mViewHeight = dstw;
            }

            // The larger destination-to-source ratio is doubled: src 640x480 to dst 1280x720 gives
            // scale_w 2.0 and scale_h 1.5, so searchStep becomes 4.0.
            float scale_w = (float) dstw / (float) srcw;
            float scale_h = (float) dsth / (float) srch;
            searchStep = scale_w > scale_h ? scale_w : scale_h;
            searchStep *= 2.0f;

            if (0.f == searchStep) {
                searchStep = 2.f;
                LogDebug.i(TAG, "searchScale is 0.f, change to 2.f");
            }
            LogDebug.e(TAG, "mSearchScale " + searchStep + " srcw " + srcw + " srch " + srch + " dstw " + dstw + " dsth " + dsth + " rotate " + rotate);
        }
        
        public void setSearchRange(float range){
            searchRange = range;
        }
        
        public void setEdgeThres(float thres){
            edgeThres = thres;
        }
        
        public void setColorFlag(float flag){
            colorFlag = flag;
        }

        @Override
        public String getVertexShader() {
            return "";
        }

        @Override
        public String getFragmentShader(int shader_style) {
            return m_fragmentShader;
        }

        @Override
        public int init_additional_parame(int handle_program) {
            int ret = -1;
            mWidthHandle = GLES20.glGetUniformLocation(handle_program, "width");
            ret = GlUtil.checkGlError("mWidthHandle err");
            if (ret < 0) {
                return ret;
            }

            mHeightHandle = GLES20.glGetUniformLocation(handle_program, "height");
            ret = GlUtil.checkGlError("mHeightHandle err");
            if (ret < 0) {
                return ret;
            }

            mSearchRangeHandle = GLES20.glGetUniformLocation(handle_program, "searchRange");
            ret = GlUtil.checkGlError("mSearchRangeHandle err");
            if (ret < 0) {
                return ret;
            }

            mSearchStepHandle = GLES20.glGetUniformLocation(handle_program, "searchStep");
            ret = GlUtil.checkGlError("mSearchStepHandle err");
            if (ret < 0) {
                return ret;
            }
            
            mEdgeThresHandle = GLES20.glGetUniformLocation(handle_program, "edgeThres");
            ret = GlUtil.checkGlError("mEdgeThresHandle err");
            if (ret < 0) {
                return ret;
            }
            
            mColorHandle = GLES20.glGetUniformLocation(handle_program, "colorFlag");
            ret = GlUtil.checkGlError("mColorHandle err");
            if (ret < 0) {
                return ret;
            }
            
            return ret;
        }

        @Override
        public int set_additional_parame() {
            int ret = -1;

            GLES20.glUniform1f(mWidthHandle, mViewWidth);
            ret = GlUtil.checkGlError("mWidthHandle");
            if (ret < 0) {
                return ret;
            }

            GLES20.glUniform1f(mHeightHandle, mViewHeight);
            ret = GlUtil.checkGlError("mHeightHandle");
            if (ret < 0) {
                return ret;
            }

            GLES20.glUniform1f(mSearchRangeHandle, searchRange);
            ret = GlUtil.checkGlError("mSearchRangeHandle");
            if (ret < 0) {
                return ret;
            }

            GLES20.glUniform1f(mSearchStepHandle, searchStep);
            ret = GlUtil.checkGlError("mSearchStepHandle");
            if (ret < 0) {
                return ret;
            }
            
            GLES20.glUniform1f(mEdgeThresHandle, edgeThres);
            ret = GlUtil.checkGlError("mEdgeThresHandle");
            if (ret < 0) {
                return ret;
            }
            
            GLES20.glUniform1f(mColorHandle, colorFlag);
            ret = GlUtil.checkGlError("mColorHandle");
            if (ret < 0) {
                return ret;
            }

            // The hash code tells the listeners of separate renderers apart in the log.
            LogDebug.i(TAG, "this " + hashCode() + " set param w " + mViewWidth + " h " + mViewHeight + " range " + searchRange
                    + " step " + searchStep+ " thres " + edgeThres);
            
            return ret;
        }

        @Override
        public int draw_end() {
            return 0;
        }
    };
}
