package com.Pelnotec.drawer;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws one texture on a full-screen quad, as either an external OES texture or a 2D texture.
 */
public class DirectDrawer extends BaseDrawer {
	private final int mProgram;
	private int mPositionHandle;
	private int mTextureCoordHandle;
	private int mIsFrontCameraHandle;

	/**
	 * 0 selects the external texture path. Any other value uses GL_TEXTURE_2D.
	 */
	private int mShaderType = 1;

	// 共享变量
	private final int vertexStride = COORDS_PER_VERTEX * 4;
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	private FloatBuffer textureVerticesBuffer;

	// number of coordinates per vertex in this array
	private static final int COORDS_PER_VERTEX = 2;
	static float squareCoords[] = { -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f,
			1.0f, 1.0f };

	static float textureVertices[] = { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f,
			1.0f, 1.0f };

	/**
	 * Two triangles, 0-1-2 and 0-2-3, cover the quad.
	 */
	private short drawOrder[] = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices

	/**
	 * Sets up the drawing object data for use in an OpenGL ES context.
	 */
	public DirectDrawer(Context context, int shaderType) {
		// Fixed for the drawer's lifetime. draw picks its bind target from it.
		mShaderType = shaderType;
        // initialize vertex byte buffer for shape coordinates
		ByteBuffer bb = ByteBuffer.allocateDirect(
				// (# of coordinate values * 4 bytes per float)
				squareCoords.length * 4);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(squareCoords);
		vertexBuffer.position(0);

        ByteBuffer dlb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 2 bytes per short)
                drawOrder.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		drawListBuffer = dlb.asShortBuffer();
		drawListBuffer.put(drawOrder);
		drawListBuffer.position(0);

        ByteBuffer bb2 = ByteBuffer.allocateDirect(textureVertices.length * 4);
		bb2.order(ByteOrder.nativeOrder());
		textureVerticesBuffer = bb2.asFloatBuffer();
		textureVerticesBuffer.put(textureVertices);
		textureVerticesBuffer.position(0);

        // prepare shaders and OpenGL program
		int vertexShader;
		int fragmentShader;

		vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, null);
		fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, null);

        mProgram = GLES20.glCreateProgram(); // create empty OpenGL ES Program
		GLES20.glAttachShader(mProgram, vertexShader); // add the vertex shader
														// to program
		GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment
															// shader to program
		GLES20.glLinkProgram(mProgram); // create OpenGL ES program executables
	}

	/**
	 * Encapsulates the OpenGL ES instructions for drawing this shape.
	 * 
	 * @param texture
	 *            The texture object
	 */
	public void draw(int texture) {
		// Same as draw(texture, false).
		draw(texture,false);
	}

	public void draw(int texture, boolean isFrontCamera) {
		// Add program to OpenGL environment
		GLES20.glUseProgram(mProgram);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc (GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// This call replaces the one above, so blending weights by source alpha.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);


		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		final int useTex ;
		// An external OES texture cannot be bound to GL_TEXTURE_2D, so the bind target follows the
		// shader type.
		if (mShaderType == 0) {
			useTex = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;	//扩展纹理
		} else {
			useTex = GLES20.GL_TEXTURE_2D;
		}

		GLES20.glBindTexture(useTex, texture);

		// get handle to vertex shader's vPosition member
		vertexBuffer.position(0);
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT,
				false, vertexStride, vertexBuffer);

        mTextureCoordHandle = GLES20.glGetAttribLocation(mProgram,
                "inputTextureCoordinate");
		GLES20.glEnableVertexAttribArray(mTextureCoordHandle);
		GLES20.glVertexAttribPointer(mTextureCoordHandle, 2, GLES20.GL_FLOAT,
				false, vertexStride, textureVerticesBuffer);

		// isFrontCamera is set only for the external path. The 2D path ignores the flag.
		if (mShaderType == 0) {
			final int frontCameraHandle = GLES20.glGetUniformLocation(mProgram, "isFrontCamera");
			GLES20.glUniform1i(frontCameraHandle, isFrontCamera? 1:0);

			final int orientationHandle = GLES20.glGetUniformLocation(mProgram,"orientation");
		}

		// draw the square
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

		// Submits the queued commands before the bindings are reset below.
		GLES20.glFlush();
		// Disable vertex array
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTextureCoordHandle);

		// Unbinds the texture, disables blending and unbinds the program, so later GL users start
		// from default bindings.
		GLES20.glBindTexture(useTex, 0);

		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glUseProgram(0);
	}
}
