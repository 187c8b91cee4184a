/*
 * Feeds a shader program an extra background texture (uniform backTexture) plus per-face texture
 * coordinates (attribute aBkCoord), each face held in its own VBO. Calls go in this order:
 * construct with a current GL context, init to look up locations, setTextureCoordArray to upload
 * data for an index, drawBegin/drawEnd around the draw, and release to delete the buffers.
 * drawBegin binds the VBO of whichever index was passed last to setTextureCoordArray.
 */
package com.alberen.utils;

import android.opengl.GLES20;

import com.renroza.GlUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class EmojiShaderAdd {

    private static final String TAG = "BackShaderMap";

    /**
     * Replaced in the constructor by an array with one buffer name per face.
     */
    int vbo[] = new int[1];

	/**
	 * Written by setTextureCoordArray and read by drawBegin, so the face drawn is the one last
	 * set.
	 */
	private int m_curIdx = 0;

	private FloatBuffer[] m_textureCoordArray = null;
	
	private int mBkTextureCoordHand = 0;
	private int mBkTextureHand = 0;
	
	private int m_bk_texture_id = 0;

    /**
     * glGenBuffers needs a current GL context. Each face index has its own VBO.
     */
    public EmojiShaderAdd(int faceCount) {
        vbo = new int[faceCount];
        GLES20.glGenBuffers(faceCount, vbo, 0);
        m_textureCoordArray = new FloatBuffer[faceCount];
    }

	public void setTextureCoordArray(float[] textureCoord, int i_nIdx, int i_nFlag) {
		// Any flag other than 0 uses dynamic usage and re-uploads on every call.
		int i_nGlByte = GLES20.GL_DYNAMIC_DRAW;
		m_curIdx = i_nIdx;
		// Static data uploads only once per index into that index's own VBO.
		if (i_nFlag == 0) {
			i_nGlByte = GLES20.GL_STATIC_DRAW;

			// static data is uploaded only once
			if (m_textureCoordArray[i_nIdx] != null) {
				return;
			}
		}

		if (m_textureCoordArray[i_nIdx] == null || m_textureCoordArray[i_nIdx].capacity() < textureCoord.length) {
			// Allocated per index, again when a later array is longer.
			m_textureCoordArray[i_nIdx] = ByteBuffer.allocateDirect(textureCoord.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		((Buffer) m_textureCoordArray[i_nIdx].put(textureCoord)).position(0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[i_nIdx]);
		// The size is in bytes, at 4 per float.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, textureCoord.length * 4, m_textureCoordArray[i_nIdx], i_nGlByte);
	}

	public int init(int mProgram, int texture_id) {
		this.m_bk_texture_id = texture_id;

		mBkTextureHand = GLES20.glGetUniformLocation(mProgram, "backTexture");
		int res = GlUtil.checkGlError("glGetUniformLocation backTexture");
		if (res < 0) {
			return res;
		}
		
		mBkTextureCoordHand = GLES20.glGetAttribLocation(mProgram, "aBkCoord");
		res = GlUtil.checkGlError("glGetAttribLocation aBkCoord");
		if (res < 0) {
			return res;
		}
		// -1 means the program has no active aBkCoord attribute, which raises no GL error, so it
		// is checked separately.
		if (mBkTextureCoordHand == -1) {
			return -1;
		}
		
		return res;
	}
	
	public int drawBegin(int bk_texture_number, int GL_TEXTURE_number) {
		// The two arguments must name the same unit, for example 1 and GL_TEXTURE1. The uniform
		// also needs mProgram to be the program in use.
		GLES20.glUniform1i(mBkTextureHand, bk_texture_number);
		GLES20.glActiveTexture(GL_TEXTURE_number);
		int res = GlUtil.checkGlError("glActiveTexture");
		if (res < 0) {
			return res;
		}
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.m_bk_texture_id);
		res = GlUtil.checkGlError("glBindTexture");
		if (res < 0) {
			return res;
		}
		
		GLES20.glEnableVertexAttribArray(mBkTextureCoordHand);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[m_curIdx]);
        // Two floats per vertex with an 8-byte stride, read from offset 0 of the bound VBO.
        GLES20.glVertexAttribPointer(mBkTextureCoordHand, 2, GLES20.GL_FLOAT, false, 8, 0);

		return res;
	}
	
	public void drawEnd() {
		// Only the attribute is disabled. The texture and buffer bindings are left as they are.
		GLES20.glDisableVertexAttribArray(mBkTextureCoordHand);	
	}

	public void release() {
		// Deletes every face's VBO. The client-side FloatBuffers are not cleared.
		GLES20.glDeleteBuffers(vbo.length, vbo, 0);
	}
}
