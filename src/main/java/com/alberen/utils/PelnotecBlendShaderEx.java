/*
 * Composites a camera frame with either a background texture or solid colors, chosen per pixel by
 * a mask texture, and draws the result as one full quad through an OpenGL ES 2.0 program. The
 * constructor creates the ShaderUtils vertex source, init() sets the four matrices and builds the
 * program through ConfigParam, and updateParams stores the colors and flags that draw later
 * uploads as uniforms. draw binds the camera texture to unit 0, the mask to unit 1 and the
 * background to unit 2. set_back_style rebuilds the program whenever the background sampler type
 * changes, and release frees it. All of these calls need a current GL context on the calling
 * thread.
 */
package com.alberen.utils;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.welsatix.utils.MTColor;
import com.renroza.GlUtil;

import java.nio.FloatBuffer;

public class PelnotecBlendShaderEx {

	private static final String TAG = "PelnotecBlendShaderEx";

	private ShaderUtils m_shader_info = null;
	private float []mMVPMatrix = new float[16]; 
	private float []mCameraMatrix = new float[16];
	private float []mBackgroundMatrix = new float[16];
	private float []mMaskMatrix = new float[16];
	/**
	 * Style 0 compiles the fragment shader whose background sampler is samplerExternalOES, and any
	 * other value uses sampler2D. The default of 1 means init builds the 2D variant.
	 */
	private int m_back_style = 1;
	private int mProgram = 0;
	private int maPositionHandle = 0;
	private int maCoordHandle = 0;
	private int muMVPMatrixHandle = 0;
	private int mCameraMatrixHandle = 0;
	private int mBackgroundMatrixHandle = 0;
	private int mMaskMatrixHandle = 0;
	private int mCameraTextureHandler = 0;
	private int mBackTextureHandler = 0;
	private int mMaskTextureHandler = 0;
	private int mStrokeSize = 0;
	private boolean mHasOutline;
	/**
	 * updateParams assigns this same array object, not a copy, as the fallback outline color
	 * (opaque white).
	 */
	private static float[] outlineDefaultColor = new float[]{1.0f, 1.0f, 1.0f, 1.0f};
	public float[] mOutlineColor;
	public float[] mMaskColor;
	private boolean mIsFrontCamera;

	private static final String mPelnotecVertexShader =
			"uniform mat4 uMVPMatrix;\n" +
			"uniform mat4 uCameraMatrix;\n" +
			"uniform mat4 uBackgroundMatrix;\n" +
			"uniform mat4 uMaskMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aCoordv;\n" +
			"varying vec2 vCameraCoord;\n" +
			"varying vec2 vBackgroundCoord;\n" +
			"varying vec2 vMaskCoord;\n" +
			"void main() {\n" +
			"  gl_Position = uMVPMatrix * aPosition;\n" +
			"  vCameraCoord =  (uCameraMatrix * aCoordv).xy;\n" +
			"  vBackgroundCoord = (uBackgroundMatrix * aCoordv).xy;\n" +
			"  vMaskCoord = (uMaskMatrix * aCoordv).xy;\n" +
			"}\n";


	  /**
	   * For each pixel, a mask sample of exactly (1,0,0) counts as stroke and shows the outline
	   * color, or the camera if hasOutline is off. Any other sample whose r+g+b is at least 1.0 is
	   * mask area and shows vMaskColor, or the camera if useMaskColor is off. Everything else
	   * shows the background, or the camera if useTexture2 is off. For example, (0.5,0.3,0.3) sums
	   * to 1.1 and counts as mask, while (0.2,0.2,0.2) sums to 0.6 and counts as background.
	   */
	  private static final String mPelnotecFragmentShader2D =
	      "precision mediump float;\n" +
	      "varying vec2 vCameraCoord;\n" +
	      "varying vec2 vBackgroundCoord;\n" +
		  "varying vec2 vMaskCoord;\n" +
			"uniform sampler2D inputCameraTexture;\n" +
			"uniform sampler2D inputBackTexture;\n" +
			"uniform sampler2D inputMaskTexture;\n" +
			"uniform vec4 vOutlineColor;\n" +
			"uniform vec4 vMaskColor;\n" +
			"uniform bool useTexture2;\n" +
			"uniform bool hasOutline;\n" +
			"uniform bool useMaskColor;\n" +
			"uniform bool isFrontCamera;\n" +
	      "void main() \n" +
	      "{\n" +
			" highp vec4 maskColor = texture2D(inputMaskTexture, vMaskCoord); \n" +
			// mask
			" bool isMask = (maskColor.r + maskColor.g + maskColor.b) >= 1.0; \n" +
			// outline
			" bool isStroke = maskColor.r >= 1.0 && maskColor.g == 0.0 && maskColor.b == 0.0; \n" +
            " gl_FragColor = isStroke ? (hasOutline ? vOutlineColor : texture2D(inputCameraTexture, vCameraCoord)) : (isMask ? (useMaskColor ? vMaskColor : texture2D(inputCameraTexture, vCameraCoord)) : (useTexture2 ? texture2D(inputBackTexture, vBackgroundCoord) : texture2D(inputCameraTexture, vCameraCoord)));" +
            "}\n";

	/**
	 * Uses the same per-pixel decision as the 2D shader, except that inputBackTexture is an
	 * external OES sampler. The background must therefore be bound to GL_TEXTURE_EXTERNAL_OES.
	 */
	private static final String mPelnotecFragmentShaderOES =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vCameraCoord;\n" +
			"varying vec2 vBackgroundCoord;\n" +
			"varying vec2 vMaskCoord;\n" +
			"uniform sampler2D inputCameraTexture;\n" +
			"uniform samplerExternalOES inputBackTexture;\n" +
			"uniform sampler2D inputMaskTexture;\n" +
			"uniform vec4 vOutlineColor;\n" +
			"uniform vec4 vMaskColor;\n" +
			"uniform bool useTexture2;\n" +
			"uniform bool hasOutline;\n" +
			"uniform bool useMaskColor;\n" +
			"uniform bool isFrontCamera;\n" +
			"void main() \n" +
			"{\n" +
			" highp vec4 maskColor = texture2D(inputMaskTexture, vMaskCoord); \n" +
			// mask
			" bool isMask = (maskColor.r + maskColor.g + maskColor.b) >= 1.0; \n" +
			// outline
			" bool isStroke = maskColor.r >= 1.0 && maskColor.g == 0.0 && maskColor.b == 0.0; \n" +
			" gl_FragColor = isStroke ? (hasOutline ? vOutlineColor : texture2D(inputCameraTexture, vCameraCoord)) : (isMask ? (useMaskColor ? vMaskColor : texture2D(inputCameraTexture, vCameraCoord)) : (useTexture2 ? texture2D(inputBackTexture, vBackgroundCoord) : texture2D(inputCameraTexture, vCameraCoord)));" +
			"}\n";

	public PelnotecBlendShaderEx(int type){
		m_shader_info = new ShaderUtils(type);
	}

	/**
	 * The parameters shadow the fields of the same name. A null outline color keeps the shared
	 * white default, and a null mask color turns the mask color off. draw only uses arrays of
	 * length 4.
	 */
	public void updateParams(MTColor mMaskColor, MTColor mOutlineColor, boolean hasOutline, int strokeSize, boolean isFrontCamera){
		this.mStrokeSize = strokeSize;
		this.mHasOutline = hasOutline;
		this.mOutlineColor = outlineDefaultColor;
		this.mIsFrontCamera = isFrontCamera;

		if(mOutlineColor != null)
			this.mOutlineColor = mOutlineColor.toFloatArray();

		this.mMaskColor = mMaskColor == null ? null : mMaskColor.toFloatArray();
	}

	/**
	 * After this, draw falls back to white for the outline if outlining is on, and useMaskColor is
	 * set to off.
	 */
	public void resetOutColorMask() {
		mMaskColor = null;
		mOutlineColor = null;
	}

	/**
	 * All matrices are column-major. Index 5 is the y scale and index 13 is the y translation, so
	 * the background matrix maps v to 1 - v: v=0 samples row 1, and v=1 samples row 0. The camera
	 * and mask coordinates pass through unchanged.
	 */
	private int createVertex() {
		Matrix.setIdentityM(mMVPMatrix, 0);
		Matrix.setIdentityM(mCameraMatrix, 0);

		Matrix.setIdentityM(mBackgroundMatrix, 0);
		mBackgroundMatrix[5] = -1.0f;
		mBackgroundMatrix[13] = +1.0f;
		Matrix.setIdentityM(mMaskMatrix, 0);
		return 0;
	}

	/**
	 * An unchanged style returns 0 without rebuilding. Otherwise the old program is deleted before
	 * ConfigParam compiles the variant matching the new sampler type.
	 */
	public int set_back_style(int style) {

		if (m_back_style == style) {
			return 0;
		}

		m_back_style = style;

		int ret = 0;

		GLES20.glDeleteProgram(mProgram);
		ret = ConfigParam();
		return ret;
	}

	/**
	 * Must run before draw, because draw relies on the program and attribute handles that
	 * ConfigParam fills in. The last checkGlError result is not used, so init returns
	 * ConfigParam's value.
	 */
	public int init() {
		int ret = 0;

		ret = createVertex();

		if (ret < 0) {
			return ret;
		}

		mProgram = 0;
		ret = ConfigParam();

		if (ret < 0) {
			return ret;
		}

		GlUtil.checkGlError("glBindTexture");

		return ret;
	}

	/**
	 * Returns a negative value on the first GL error check that fails, and otherwise the draw
	 * check's result. A negative backTexture or maskTexture skips binding that texture.
	 */
	public int draw(int cameraTexture, int maskTexture, int backTexture) {
		int ret = 0;

		GLES20.glUseProgram(mProgram);
		ret = GlUtil.checkGlError("glUseProgram");
		if (ret < 0) {
			return ret;
		}

		if (backTexture >= 0) {
			GLES20.glUniform1i(mBackTextureHandler, 2);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
			// The target must match the sampler type compiled for the current style, or the
			// background sample will not read the bound texture.
			int target = m_back_style == 0 ?
					GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
			GLES20.glBindTexture(target, backTexture);
			ret = GlUtil.checkGlError("glBindTexture");
			if (ret < 0) {
				return ret;
			}

			int useTexture2 = GLES20.glGetUniformLocation(mProgram, "useTexture2");
			GLES20.glUniform1i(useTexture2, 1);
		}else{
			// The background sampler still points at unit 2, but useTexture2 = 0 makes the shader
			// use the camera texture for non-mask pixels.
			GLES20.glUniform1i(mBackTextureHandler, 2);
			int useTexture2 = GLES20.glGetUniformLocation(mProgram, "useTexture2");
			GLES20.glUniform1i(useTexture2, 0);
		}

		GLES20.glUniform1i(mCameraTextureHandler, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cameraTexture);
		ret = GlUtil.checkGlError("glBindTexture");
		if (ret < 0) {
			return ret;
		}

		if (maskTexture >= 0) {
			GLES20.glUniform1i(mMaskTextureHandler, 1);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
			ret = GlUtil.checkGlError("glBindTexture");
			if (ret < 0) {
				return ret;
			}
		}

		// resetOutColorMask can leave the outline color null, so the white default is restored
		// here before the length check.
		if(mHasOutline){
			if(mOutlineColor == null)
				mOutlineColor = outlineDefaultColor;
		    if (mOutlineColor != null && mOutlineColor.length == 4) {
				int vOutlineColor = GLES20.glGetUniformLocation(mProgram, "vOutlineColor");
				GLES20.glUniform4fv(vOutlineColor, 1, mOutlineColor, 0);
				int hasOutline = GLES20.glGetUniformLocation(mProgram, "hasOutline");
				GLES20.glUniform1i(hasOutline, 1);}
			  else{
			    int hasOutline = GLES20.glGetUniformLocation(mProgram, "hasOutline");
				GLES20.glUniform1i(hasOutline, 0);}
		}else{
			int hasOutline = GLES20.glGetUniformLocation(mProgram, "hasOutline");
			GLES20.glUniform1i(hasOutline, 0);
		}

		// The mask color is only enabled for a 4-element RGBA array. Any other state sets
		// useMaskColor off, so mask pixels show the camera.
		if (mMaskColor != null && mMaskColor.length == 4) {
			int vMaskColor = GLES20.glGetUniformLocation(mProgram, "vMaskColor");
			GLES20.glUniform4fv(vMaskColor, 1, mMaskColor, 0);
			int useMaskColor = GLES20.glGetUniformLocation(mProgram, "useMaskColor");
			GLES20.glUniform1i(useMaskColor, 1);
		}else{
			int useMaskColor = GLES20.glGetUniformLocation(mProgram, "useMaskColor");
			GLES20.glUniform1i(useMaskColor, 0);
		}

		int isFrontCamera = GLES20.glGetUniformLocation(mProgram, "isFrontCamera");
		GLES20.glUniform1i(isFrontCamera, mIsFrontCamera ? 1 : 0);

		// ShaderUtils supplies the vertex data and enables the position and coordinate attributes
		// at these handles. The attributes are disabled again after drawing.
		FloatBuffer FVBuffer = m_shader_info.get_buffer();
		ret = m_shader_info.setPointer(FVBuffer, maPositionHandle,
				maCoordHandle);
		if (ret < 0) {
			return ret;
		}
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mCameraMatrixHandle, 1, false, mCameraMatrix, 0);
		GLES20.glUniformMatrix4fv(mBackgroundMatrixHandle, 1, false, mBackgroundMatrix, 0);
		GLES20.glUniformMatrix4fv(mMaskMatrixHandle, 1, false, mMaskMatrix, 0);

		// A strip of four vertices forms two triangles covering the quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		ret = GlUtil.checkGlError("glDrawArrays");
		if (ret < 0) {
			return ret;
		}
		GLES20.glFlush();
		GLES20.glDisableVertexAttribArray(maPositionHandle);
		GLES20.glDisableVertexAttribArray(maCoordHandle);
		// glBindTexture unbinds only on the currently active unit: unit 1 if a mask was bound,
		// otherwise unit 0.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		if (m_back_style == 0) {
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
		}
		GLES20.glUseProgram(0);

		return ret;
	}

	/**
	 * The checks make a second call harmless. After release, m_shader_info is null, and init is
	 * not written to recreate it.
	 */
	public int release() {
		if (mProgram != 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
		if (m_shader_info != null) {
			m_shader_info.release();
			m_shader_info = null;
		}
		return 0;
	}

	/**
	 * Builds the program for the current style, then looks up each attribute and uniform location
	 * in turn, stopping at the first GL error check that fails. It returns -1 if program creation
	 * yields 0 or less. The flag and color uniforms are not cached here, because draw looks them
	 * up on every frame.
	 */
	private int ConfigParam() {
		int ret = -1;
		// 建立shader
		mProgram = GlUtil.createProgram(mPelnotecVertexShader,
				m_back_style == 0 ? mPelnotecFragmentShaderOES :
						mPelnotecFragmentShader2D);
		if (mProgram <= 0) {
			return ret;
		}

		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		ret = GlUtil.checkGlError("glGetAttribLocation maPositionHandle");
		if (ret < 0) {
			return ret;
		}

		maCoordHandle = GLES20.glGetAttribLocation(mProgram, "aCoordv");
		ret = GlUtil.checkGlError("glGetAttribLocation maCoordHandle");
		if (ret < 0) {
			return ret;
		}

		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram,
				"uMVPMatrix");
		ret = GlUtil.checkGlError("glGetUniformLocation muMVPMatrixHandle");
		if (ret < 0) {
			return ret;
		}

		mCameraMatrixHandle = GLES20.glGetUniformLocation(mProgram,
				"uCameraMatrix");
		ret = GlUtil.checkGlError("glGetUniformLocation mCameraMatrixHandle");
		if (ret < 0) {
			return ret;
		}

		mBackgroundMatrixHandle = GLES20.glGetUniformLocation(mProgram,
				"uBackgroundMatrix");
		ret = GlUtil.checkGlError("glGetUniformLocation mBackgroundMatrixHandle");
		if (ret < 0) {
			return ret;
		}

		mMaskMatrixHandle = GLES20.glGetUniformLocation(mProgram,
				"uMaskMatrix");
		ret = GlUtil.checkGlError("glGetUniformLocation mMaskMatrixHandle");
		if (ret < 0) {
			return ret;
		}

		mCameraTextureHandler = GLES20.glGetUniformLocation(mProgram,
				"inputCameraTexture");
		ret = GlUtil.checkGlError("glGetUniformLocation mCameraTextureHandler");
		if (ret < 0) {
			return ret;
		}

		mBackTextureHandler = GLES20.glGetUniformLocation(mProgram,
				"inputBackTexture");
		ret = GlUtil.checkGlError("glGetUniformLocation mBackTextureHandler");
		if (ret < 0) {
			return ret;
		}

		mMaskTextureHandler = GLES20.glGetUniformLocation(mProgram,
				"inputMaskTexture");
		ret = GlUtil.checkGlError("glGetUniformLocation mMaskTextureHandler");
		if (ret < 0) {
			return ret;
		}

		return ret;
	}
}
