package com.renroza;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * The quad and texture set-up that the shaders share: a full-screen quad of x, y, z, u, v
 * vertices, the texture each shader samples (style 0 is a camera OES texture, others 2D) and the
 * matrix that scales, mirrors and turns the quad.
 */
public class BaseShaderData {
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    private static final int UV_OFFSET = 3;
    private static final float[] QUAD = {
            -1.0f, -1.0f, 0, 0.f, 0.f,
            1.0f, -1.0f, 0, 1.f, 0.f,
            -1.0f, 1.0f, 0, 0.f, 1.f,
            1.0f, 1.0f, 0, 1.f, 1.f,
    };

    private final FloatBuffer quad = GlUtil.createFloatBuffer(QUAD);

    private static int target(int style) {
        return style == 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }

    /** Makes the texture and binds it; its id, or -1 on a GL error. */
    public int gen_texture_id(int style, int[] textures) {
        GLES20.glGenTextures(1, textures, 0);
        if (GlUtil.checkGlError("glGenTextures") < 0) {
            return -1;
        }
        GLES20.glBindTexture(target(style), textures[0]);
        if (GlUtil.checkGlError("glBindTexture") < 0) {
            return -1;
        }
        return textures[0];
    }

    /** Linear filtering and clamped edges on the bound texture. */
    public int setTexParameter(int style) {
        int target = target(style);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return GlUtil.checkGlError("glTexParameter");
    }

    /**
     * Writes into mvp the quad's scale (dis_w, dis_h), mirrored on x when asked and turned by
     * rotate quarter turns, and gives the quad.
     */
    public FloatBuffer get_buffer(int rotate, boolean mirror, float dis_w, float dis_h, float[] mvp) {
        Matrix.setIdentityM(mvp, 0);
        if (rotate != 0) {
            Matrix.rotateM(mvp, 0, 90.0f * rotate, 0, 0, 1.0f);
        }
        Matrix.scaleM(mvp, 0, mirror ? -dis_w : dis_w, dis_h, 1.0f);
        return quad;
    }

    /** Points the position and texture-coordinate attributes at the quad. */
    public int setPointer(FloatBuffer buffer, int positionHandle, int textureHandle) {
        buffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, STRIDE_BYTES, buffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        buffer.position(UV_OFFSET);
        GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, STRIDE_BYTES, buffer);
        GLES20.glEnableVertexAttribArray(textureHandle);
        buffer.position(0);
        return GlUtil.checkGlError("glVertexAttribPointer");
    }

    /** The texture belongs to the shader; the quad is plain memory, so nothing is held here. */
    public void release() {
    }
}
