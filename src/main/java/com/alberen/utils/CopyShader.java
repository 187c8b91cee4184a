package com.alberen.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.welsatix.glesutils.GlUtil;

/**
 * Draws a texture over the whole target through a vertex and a texture matrix, as VBOShader does
 * for its meshes: init(shader_style, copy_style) with shader style 0 for an external (OES)
 * texture and any other for a 2D one, and copy_style a mix of VBOShader's COPY_ flags. A ShaderCb
 * may bring its own sources and parameters.
 */
public class CopyShader {
    private static final String COPY_VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
          + "uniform mat4 uSTMatrix;\n"
          + "attribute vec4 aPosition;\n"
          + "attribute vec4 aTextureCoord;\n"
          + "varying vec2 vTextureCoord;\n"
          + "void main() {\n"
          + "  gl_Position = uMVPMatrix * aPosition;\n"
          + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
          + "}\n";

    private static final String COPY_FRAGMENT_OES_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
          + "precision mediump float;\n"
          + "varying vec2 vTextureCoord;\n"
          + "uniform samplerExternalOES sTexture;\n"
          + "void main() {\n"
          + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
          + "}\n";

    private static final String COPY_FRAGMENT_2D_SHADER =
            "precision mediump float;\n"
          + "varying vec2 vTextureCoord;\n"
          + "uniform sampler2D sTexture;\n"
          + "void main() {\n"
          + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
          + "}\n";

    private ShaderUtils m_shader_info;
    private ShaderCb m_shader_cb = null;
    private int m_copy_style = VBOShader.COPY_DIRECT;
    private int m_shader_style = 0;

    private int mProgram = 0;
    private int maPositionHandle = -1;
    private int maTextureHandle = -1;
    private int muMVPMatrixHandle = -1;
    private int muSTMatrixHandle = -1;
    private final float[] mMVPMatrix = new float[16];
    private final float[] mSTMatrix = new float[16];
    private float[] mTmpVertaxMat = mMVPMatrix;
    private float[] mTmpTextureMat = mSTMatrix;

    public CopyShader(int coord_style) {
        m_shader_info = new ShaderUtils(coord_style);
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.setIdentityM(mSTMatrix, 0);
    }

    public void setShaderListener(ShaderCb listener) {
        m_shader_cb = listener;
    }

    /** Kept by reference: later changes by the caller reach the next draw. */
    public void setVertexMat(float[] data) {
        mTmpVertaxMat = data;
    }

    public void setTextureMat(float[] data) {
        mTmpTextureMat = data;
    }

    /** 0, or negative when the program can't be built or lacks the standard names. */
    public int init(int shader_style, int copy_style) {
        m_shader_style = shader_style;
        m_copy_style = copy_style;

        String vertex_shader = m_shader_cb != null ? m_shader_cb.getVertexShader() : "";
        String frag_shader = m_shader_cb != null ? m_shader_cb.getFragmentShader(shader_style) : "";
        if (vertex_shader == null || vertex_shader.equals("")) {
            vertex_shader = COPY_VERTEX_SHADER;
        }
        if (frag_shader == null || frag_shader.equals("")) {
            frag_shader = shader_style == 0 ? COPY_FRAGMENT_OES_SHADER : COPY_FRAGMENT_2D_SHADER;
        }
        mProgram = GlUtil.createProgram(vertex_shader, frag_shader);
        if (mProgram <= 0) {
            return -1;
        }
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
        if (maPositionHandle == -1 || maTextureHandle == -1
                || muMVPMatrixHandle == -1 || muSTMatrixHandle == -1) {
            return -1;
        }
        return m_shader_cb != null ? m_shader_cb.init_additional_parame(mProgram) : 0;
    }

    public int draw(int texid) {
        if (mProgram <= 0 || m_shader_info == null) {
            return -1;
        }
        GLES20.glUseProgram(mProgram);
        if ((m_copy_style & VBOShader.COPY_BLEND) != 0) {
            GLES20.glEnable(GLES20.GL_BLEND);
            if ((m_copy_style & VBOShader.COPY_BLEND_MULTIPLICATION) != 0) {
                GLES20.glBlendFuncSeparate(GLES20.GL_DST_COLOR, GLES20.GL_ZERO, GLES20.GL_DST_ALPHA, GLES20.GL_ZERO);
            } else if ((m_copy_style & VBOShader.COPY_BLEND_SRC_ONEMINUSSRC) != 0) {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            } else if ((m_copy_style & VBOShader.COPY_BLEND_ONE_ONEMINUSSRC) != 0) {
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            } else {
                GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ZERO);
            }
        }
        int tex_style = m_shader_style == 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(tex_style, texid);

        int rc = m_shader_info.setPointer(m_shader_info.get_buffer(), maPositionHandle, maTextureHandle);
        if (rc >= 0) {
            GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mTmpVertaxMat, 0);
            GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mTmpTextureMat, 0);
            if (m_shader_cb != null) {
                rc = m_shader_cb.set_additional_parame();
            }
            if (rc >= 0) {
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                rc = GLES20.glGetError() == GLES20.GL_NO_ERROR ? 0 : -1;
                if (m_shader_cb != null) {
                    m_shader_cb.draw_end();
                }
            }
        }

        if ((m_copy_style & VBOShader.COPY_BLEND) != 0) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glDisableVertexAttribArray(maPositionHandle);
        GLES20.glDisableVertexAttribArray(maTextureHandle);
        GLES20.glBindTexture(tex_style, 0);
        GLES20.glUseProgram(0);
        return rc;
    }

    public int release() {
        if (mProgram > 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        if (m_shader_info != null) {
            m_shader_info.release();
            m_shader_info = null;
        }
        return 0;
    }
}
