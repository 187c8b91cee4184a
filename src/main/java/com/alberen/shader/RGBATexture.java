/*
 * Uploads RGBA byte frames into one GL texture. init creates the texture and sets its parameters,
 * update copies a frame into a reusable direct buffer and hands it to ShaderUtils, and release
 * deletes the texture.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderUtils;

import java.nio.ByteBuffer;

public class RGBATexture {

    private static final String TAG = "RGBATexture";

    private static final int SHADER_STYLE = 1;

    private int mTextureID = -12345;

    private int[] m_texture_id = new int[1];

    private ByteBuffer m_buffer;

    public RGBATexture() {

    }

    public int getTextureId() {

        return mTextureID;
    }

    public int init() {

        mTextureID = ShaderUtils.s_genTexId(SHADER_STYLE, m_texture_id);

        if(mTextureID < 0) {
            return -1;
        }

        return ShaderUtils.s_setTexParam(SHADER_STYLE);
    }

    public int update(byte[] rgbaByte, int width, int height) {

        if(m_buffer == null) {
            // Sized once, from the first call, at 4 bytes per pixel; later calls reuse it.
            m_buffer = ByteBuffer.allocateDirect(width * height * 4);

        }

        m_buffer.put(rgbaByte);
        // Rewinds so the upload reads from the start of the frame and the next put overwrites it.
        m_buffer.position(0);

        return ShaderUtils.s_texImage2D(SHADER_STYLE, mTextureID, width, height, m_buffer.asIntBuffer());
    }

    public void release() {

        if(mTextureID > 0) {
            GLES20.glDeleteTextures(1, m_texture_id, 0);
        }

    }



}
