/*
 * Composites a camera texture, a mask texture and a background texture with a blend shader into
 * the destination rectangle. create builds the shader, drawing is skipped until setReady is
 * called, and the style, colour-mask and config setters reach the shader only once it exists.
 * Texture ids are plain values that can be set at any time and are read on each draw.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.welsatix.image.MTPelnotecInfoBean;
import com.alberen.base.RenderObj;
import com.alberen.utils.PelnotecBlendShaderEx;

public class PelnotecRender extends RenderObj
{
    private static final String TAG = "PelnotecRender";    
    private PelnotecBlendShaderEx m_pelnotec_shader = null;
    private int m_CameraId = 0;
    private int m_MaskId = 0;
    private int m_BackId = 0;

    /**
     * Only setReady assigns this, setting it to true; nothing in this class resets it.
     */
    private boolean m_bIsReady = false;
    private MTPelnotecInfoBean.MTBasicPelnotecConfigBean mBasicPelnotecConfig;

    private int m_coord_style = 1;
    public void setTextureId(int cameraId,int maskId,int backId) {
        m_CameraId = cameraId;
        m_MaskId = maskId;
        m_BackId = backId;
    }
    public void setCameraId(int nCameraId)
    {
        m_CameraId = nCameraId;
    }
    public void setReady() {
        m_bIsReady = true;

    }
    /**
     * Returns -1 when called before create, since there is no shader yet to take the style.
     */
    public int set_back_style(int nStyle)
    {
        int nRet = -1;
        if (m_pelnotec_shader == null)
        {
            return nRet;
        }

        nRet = m_pelnotec_shader.set_back_style(nStyle);
        return nRet;
    }
    public void resetOutColorMask() {
        if (m_pelnotec_shader != null) {
            m_pelnotec_shader.resetOutColorMask();
        } 
    }
    /**
     * The config is stored in any case but pushed to the shader only if both exist; the stroke is
     * shown exactly when outline_color is non-null, and the method always returns 0.
     */
    public int setBasicPelnotecConfig(MTPelnotecInfoBean.MTBasicPelnotecConfigBean basicPelnotecConfig) {
        mBasicPelnotecConfig = basicPelnotecConfig;
        boolean showStroke;
        if ((mBasicPelnotecConfig != null) && (m_pelnotec_shader != null)) {
            showStroke = mBasicPelnotecConfig.outline_color != null;
            m_pelnotec_shader.updateParams(
                    mBasicPelnotecConfig.mask_color,
                    mBasicPelnotecConfig.outline_color,
                    showStroke, mBasicPelnotecConfig.stroke_size, true);
               }
        return 0;
    }
    public int create(int nTextureIndex)
    {        
        int nRet = super.create(nTextureIndex);
        if (nRet < 0)
        {
            return nRet;
        }
        m_pelnotec_shader = new PelnotecBlendShaderEx(m_coord_style);
        nRet = m_pelnotec_shader.init();
        
        return nRet;
    }

    public int drawDst_child()
    {
        if (!m_bIsReady)
        {
            return 0;
        }

        int nRet = 0;

        GLES20.glViewport(m_dst_offx,m_dst_offy ,m_dst_width,m_dst_height );
        nRet = m_pelnotec_shader.draw(m_CameraId, m_MaskId,m_BackId);


        return nRet;
    }
    
    /**
     * Nothing is drawn in the self pass; it reports success.
     */
    public int drawSelf_child()
    {    
        return 0;
    }
    
    public void release_child()
    {
        if (m_pelnotec_shader != null)
        {
            m_pelnotec_shader.release();
            m_pelnotec_shader = null;
        }
    }
    
}
