/*
 * Draws one full-screen quad in OpenGL ES 2.0. The quad combines an input texture on unit 0 with
 * an optional mask on unit 10 and an optional extra background on unit 11, using alpha blending.
 * The constructor builds the vertex, index and texture-coordinate buffers and links the program,
 * so it must run on a thread with a current GL context. updateParams stores the colours and flags
 * that draw later turns into uniforms. draw also sets the useTexture2, hasOutline and useMaskColor
 * switches from its arguments and from that stored state.
 */
package com.Pelnotec.drawer;

import android.content.Context;
import android.opengl.GLES20;

import com.welsatix.utils.MTColor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BasicPelnotecDrawer extends BaseDrawer {
	private final int mProgram;
	// 共享变量
	private final int vertexStride = COORDS_PER_VERTEX * 4;
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;
	private FloatBuffer textureVerticesBuffer;
	private boolean mHasOutline;
	public float[] mOutlineColor;
	public float[] mMaskColor;
	private boolean mIsFrontCamera;
    private int mStrokeSize = 0;

	// number of coordinates per vertex in this array
	private static final int COORDS_PER_VERTEX = 2;
	/**
	 * The four corners of clip space, ordered top-left, bottom-left, bottom-right, top-right;
	 * textureVertices gives each one the matching texture corner, e.g. (-1,1) maps to (0,1).
	 */
	static float squareCoords[] = { -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f,
			1.0f, 1.0f };

	static float textureVertices[] = { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f,
			1.0f, 1.0f };

	static float outlineDefaultColor[] = {1.0f, 1.0f, 1.0f, 1.0f};	//默认写死为白色

	private int mPositionHandle;
	private int mTextureCoordHandle;

	/**
	 * Two triangles, 0-1-2 and 0-2-3, that share the diagonal from top-left to bottom-right.
	 */
	private short drawOrder[] = { 0, 1, 2, 0, 2, 3 }; // order to draw vertices

	/**
	 * Sets up the drawing object data for use in an OpenGL ES context.
	 */
	public BasicPelnotecDrawer(Context context) {
		// initialize vertex byte buffer for shape coordinates
		ByteBuffer bb = ByteBuffer.allocateDirect(
		// (# of coordinate values * 4 bytes per float)
				squareCoords.length * 4);
		// Native byte order is needed because GL reads these direct buffers as raw memory.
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
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, null);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, null);

		mProgram = GLES20.glCreateProgram(); // create empty OpenGL ES Program
		GLES20.glAttachShader(mProgram, vertexShader); // add the vertex shader
														// to program
		GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment
															// shader to program
		GLES20.glLinkProgram(mProgram); // create OpenGL ES program executables
	}

	/**
	 * A null outlineColor falls back to the shared static default array, which mOutlineColor then
	 * refers to directly. A null maskColor clears any earlier mask colour, which turns
	 * useMaskColor off in draw.
	 */
	public void updateParams(MTColor maskColor, MTColor outlineColor, boolean hasOutline,int strokeSize,boolean isFrontCamera) {
		mStrokeSize = strokeSize;
        mHasOutline = hasOutline;
		mOutlineColor = outlineDefaultColor;
		mIsFrontCamera = isFrontCamera;
		if(outlineColor != null){
			mOutlineColor = outlineColor.toFloatArray();
		}
		mMaskColor = null;
		if(maskColor != null) {
			mMaskColor = maskColor.toFloatArray();
		}
	}

	/**
	 * Encapsulates the OpenGL ES instructions for drawing this shape.
	 * 
	 * @param texture
	 *            The texture object
	 */
	public void draw(int texture, int mask, int extraBg) {
		// Add program to OpenGL environment
		GLES20.glUseProgram(mProgram);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// This second call replaces the first, so the active blend is source alpha over the
		// destination.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

		// get handle to vertex shader's vPosition member
		vertexBuffer.position(0);
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

		// Enable a handle to the triangle vertices
		GLES20.glEnableVertexAttribArray(mPositionHandle);

		// Prepare the background coordinate data
		GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT,
				false, vertexStride, vertexBuffer);

		mTextureCoordHandle = GLES20.glGetAttribLocation(mProgram,
				"inputTextureCoordinate");
		GLES20.glEnableVertexAttribArray(mTextureCoordHandle);

		GLES20.glVertexAttribPointer(mTextureCoordHandle, 2, GLES20.GL_FLOAT,
				false, vertexStride, textureVerticesBuffer);

		// -1 means no mask texture; in that case inputImageTexture1 keeps whatever value it last
		// had in this program.
		if (mask != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE10);
			int inputImageTexture1Handle = GLES20.glGetUniformLocation(
					mProgram, "inputImageTexture1");
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mask);
			GLES20.glUniform1i(inputImageTexture1Handle, 10);
		}

		// useTexture2 is written on both branches, so a background from an earlier draw does not
		// stay switched on.
		if (extraBg != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE11);
			int inputImageTexture2Handle = GLES20.glGetUniformLocation(
					mProgram, "inputImageTexture2");
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, extraBg);
			GLES20.glUniform1i(inputImageTexture2Handle, 11);

			int useTexture2Handle = GLES20.glGetUniformLocation(mProgram, "useTexture2");
			GLES20.glUniform1i(useTexture2Handle, 1);
		} else {
			int useTexture2Handle = GLES20.glGetUniformLocation(mProgram, "useTexture2");
			GLES20.glUniform1i(useTexture2Handle, 0);
		}

		if (mHasOutline) {
			if (mOutlineColor == null) {
				mOutlineColor = outlineDefaultColor;
			}

			// The colour is sent only when it has exactly four components; any other length turns
			// the outline off for this draw.
			if(mOutlineColor != null && mOutlineColor.length == 4){
				int colorHandle = GLES20.glGetUniformLocation(mProgram, "vOutlineColor");
				GLES20.glUniform4fv(colorHandle, 1, mOutlineColor, 0);

				int hasOutlineHandle = GLES20.glGetUniformLocation(mProgram,"hasOutline");
				GLES20.glUniform1i(hasOutlineHandle, 1);
			} else {
				int hasOutlineHandle = GLES20.glGetUniformLocation(mProgram,"hasOutline");
				GLES20.glUniform1i(hasOutlineHandle, 0);
			}

		} else {
			int hasOutlineHandle = GLES20.glGetUniformLocation(mProgram, "hasOutline");
			GLES20.glUniform1i(hasOutlineHandle, 0);
		}

		// Same four-component rule as the outline colour, with useMaskColor as the switch; a null
		// colour also gives 0.
		if(mMaskColor != null && mMaskColor.length == 4) {
			int colorHandle = GLES20.glGetUniformLocation(mProgram, "vMaskColor");
			GLES20.glUniform4fv(colorHandle, 1, mMaskColor, 0);

			int useMaskColorHandle = GLES20.glGetUniformLocation(mProgram, "useMaskColor");
			GLES20.glUniform1i(useMaskColorHandle, 1);
		} else {
			int useMaskColorHandle = GLES20.glGetUniformLocation(mProgram, "useMaskColor");
			GLES20.glUniform1i(useMaskColorHandle, 0);
		}

		int frontCameraHandle = GLES20.glGetUniformLocation(mProgram, "isFrontCamera");
		// Written on every draw from the flag that updateParams last stored.
		GLES20.glUniform1i(frontCameraHandle, mIsFrontCamera? 1 : 0);

		// draw the square as two triangles
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length,
				GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

		// Disable vertex array
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTextureCoordHandle);

		// Blending and the vertex arrays are switched off again so later drawers start without
		// this state; the textures stay bound to their units.
		GLES20.glDisable(GLES20.GL_BLEND);
	}
}
