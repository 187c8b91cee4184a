package com.Pelnotec.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The 360-degree background drawer. A plain stand-in for the panorama renderer: it draws the
 * whole background image (equirectangular) over the current target instead of a view into a
 * sphere. All calls run on the GL thread.
 */
public class VR360Drawer extends BaseDrawer {
	private static final String VERTEX_SHADER =
			"attribute vec4 vPosition;\n" +
			"attribute vec2 inputTextureCoordinate;\n" +
			"varying vec2 textureCoordinate;\n" +
			"void main() {\n" +
			"    gl_Position = vPosition;\n" +
			"    textureCoordinate = inputTextureCoordinate;\n" +
			"}";
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"varying vec2 textureCoordinate;\n" +
			"uniform sampler2D s_texture;\n" +
			"void main() {\n" +
			"    gl_FragColor = texture2D(s_texture, textureCoordinate);\n" +
			"}";
	private static final float[] SQUARE_COORDS = {-1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f};
	private static final float[] TEXTURE_COORDS = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};

	private final FloatBuffer mVertexBuffer = toBuffer(SQUARE_COORDS);
	private final FloatBuffer mTextureBuffer = toBuffer(TEXTURE_COORDS);
	private int mProgram = 0;
	private int mTexture = 0;

	/** listener: what follows the device's turning; this stand-in does not turn the view. */
	public VR360Drawer(Context context, Object listener) {
	}

	private static FloatBuffer toBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	public void startRender() {
		mProgram = GLES20.glCreateProgram();
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
		GLES20.glAttachShader(mProgram, vertexShader);
		GLES20.glAttachShader(mProgram, fragmentShader);
		GLES20.glLinkProgram(mProgram);
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
	}

	/** Uploads the image into the drawer's texture; the caller may recycle it afterwards. */
	public void setBgImage(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		if (mTexture == 0) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			mTexture = textures[0];
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	/** Draws the background; nothing before startRender and setBgImage. */
	public void draw() {
		if (mProgram == 0 || mTexture == 0) {
			return;
		}
		GLES20.glUseProgram(mProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "s_texture"), 0);
		int position = GLES20.glGetAttribLocation(mProgram, "vPosition");
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
		int coordinate = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
		GLES20.glEnableVertexAttribArray(coordinate);
		GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 8, mTextureBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(coordinate);
	}

	public void stopRender() {
		if (mTexture != 0) {
			GLES20.glDeleteTextures(1, new int[]{mTexture}, 0);
			mTexture = 0;
		}
		if (mProgram != 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
	}
}
