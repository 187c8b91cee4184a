package com.alberen.utils;

import android.opengl.GLES20;

/**
 * Up to a fixed number of framebuffers, each drawing into an RGBA texture of one size. attach(i)
 * makes framebuffer i the target (and the viewport its size); detach() puts back the target and
 * viewport that were there before.
 */
public class FBOCtrl {
    private final int m_max_cnt;
    private int m_cnt = 0;
    private int m_width = 0;
    private int m_height = 0;
    private int[] m_frame_buffers;
    private int[] m_textures;
    private final int[] m_pre_fbo = new int[1];
    private final int[] m_pre_viewport = new int[4];

    public FBOCtrl(int max_cnt) {
        m_max_cnt = max_cnt;
    }

    /** cnt framebuffers of width x height; 0, -1 for a bad count or size, -2 when one is incomplete. */
    public int init(int cnt, int width, int height) {
        if (cnt <= 0 || cnt > m_max_cnt || width <= 0 || height <= 0) {
            return -1;
        }
        release();
        m_cnt = cnt;
        m_width = width;
        m_height = height;
        m_frame_buffers = new int[cnt];
        m_textures = new int[cnt];
        GLES20.glGenFramebuffers(cnt, m_frame_buffers, 0);
        GLES20.glGenTextures(cnt, m_textures, 0);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, m_pre_fbo, 0);
        int ret = 0;
        for (int i = 0; i < cnt; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_textures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            ShaderUtils.s_setTexParam(1);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_frame_buffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, m_textures[i], 0);
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                ret = -2;
            }
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_pre_fbo[0]);
        return ret;
    }

    public int attach(int idx) {
        if (idx < 0 || idx >= m_cnt) {
            return -1;
        }
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, m_pre_fbo, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, m_pre_viewport, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_frame_buffers[idx]);
        GLES20.glViewport(0, 0, m_width, m_height);
        return 0;
    }

    public int detach() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_pre_fbo[0]);
        GLES20.glViewport(m_pre_viewport[0], m_pre_viewport[1], m_pre_viewport[2], m_pre_viewport[3]);
        return 0;
    }

    /** The texture that framebuffer idx draws into, or -1. */
    public int get_tex_id(int idx) {
        return idx >= 0 && idx < m_cnt ? m_textures[idx] : -1;
    }

    public int get_fbo_texture(int idx) {
        return get_tex_id(idx);
    }

    /** The framebuffer's GL name, or -1. */
    public int get_frame_buffer(int idx) {
        return idx >= 0 && idx < m_cnt ? m_frame_buffers[idx] : -1;
    }

    public int width() {
        return m_width;
    }

    public int height() {
        return m_height;
    }

    public void release() {
        if (m_cnt > 0) {
            GLES20.glDeleteFramebuffers(m_cnt, m_frame_buffers, 0);
            GLES20.glDeleteTextures(m_cnt, m_textures, 0);
        }
        m_cnt = 0;
        m_frame_buffers = null;
        m_textures = null;
    }
}
