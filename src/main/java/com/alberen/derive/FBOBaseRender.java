package com.alberen.derive;

import com.alberen.base.RenderObj;
import com.alberen.utils.FBOCtrl;

/**
 * A render node with a framebuffer of its own: its children draw into it, and its texture
 * (getTextureId) is what the node hands on or draws to its destination. The framebuffer takes the
 * size set by setFBOWH, else the destination viewport's, and is made on the first draw, on the GL
 * thread.
 */
public class FBOBaseRender extends RenderObj {
    private FBOCtrl m_fbo = new FBOCtrl(1);
    private int m_fbo_width = 0;
    private int m_fbo_height = 0;
    private boolean m_bFboReady = false;
    /** How the node's output texture is copied on (the copy shader's style), as SurfaceTextureRender keeps it. */
    protected int m_copy_style = 1;

    public FBOBaseRender() {
    }

    public FBOBaseRender(int copy_style) {
        m_copy_style = copy_style;
    }

    public void setFBOWH(int width, int height) {
        m_fbo_width = width;
        m_fbo_height = height;
    }

    public int getWidth() {
        return m_fbo_width > 0 ? m_fbo_width : m_dst_width;
    }

    public int getHeight() {
        return m_fbo_height > 0 ? m_fbo_height : m_dst_height;
    }

    @Override
    public void draw_bind_child() {
        if (!m_bFboReady && m_fbo != null && getWidth() > 0 && getHeight() > 0) {
            m_bFboReady = m_fbo.init(1, getWidth(), getHeight()) == 0;
        }
        if (m_bFboReady) {
            m_fbo.attach(0);
        }
    }

    @Override
    public void draw_unbind_child() {
        if (m_bFboReady) {
            m_fbo.detach();
        }
    }

    /** The framebuffer's texture, or -1 before the first draw. */
    @Override
    public int getTextureId() {
        return m_bFboReady ? m_fbo.get_tex_id(0) : -1;
    }

    @Override
    public void release_child() {
        if (m_fbo != null) {
            m_fbo.release();
            m_fbo = null;
        }
        m_bFboReady = false;
    }

    /** A tag the owner puts on the node, such as the frame it holds. */
    private int m_magic = 0;

    public void set_magic(int magic) {
        m_magic = magic;
    }

    public int get_magic() {
        return m_magic;
    }
}
