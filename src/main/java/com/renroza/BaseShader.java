/*
 * Draws a caller-supplied texture, either an external OES texture (style 0) or a plain 2D one, as
 * a four-vertex triangle strip into the current framebuffer, with optional clearing,
 * SurfaceTexture transform, rotation, mirroring or a vertical flip. init() must run first with a
 * current GL context: it builds the program through ConfigParam, looks up the attribute and
 * uniform handles and has BaseShaderData create a texture. Each draw goes through
 * changeFragmentShader, which rebuilds the program when the requested style differs from the
 * current one. It then binds the caller's texture, takes the vertices and MVP matrix from
 * BaseShaderData and draws. release() frees the program, the texture and the helper.
 */
package com.renroza;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;

import java.nio.FloatBuffer;

@SuppressLint({ "InlinedApi", "NewApi" })
public class BaseShader
{
	private final static String TAG = "BaseShader";

	// 0: external OES texture, otherwise a plain 2D texture
	private int m_shader_style = 0;
	// Supplies the texture name, texture parameters, vertex buffer and MVP matrix; release() sets
	// it to null, so no call may follow release().
	private BaseShaderData m_shader_info = null;

	// Filled by get_buffer on every draw and sent as uMVPMatrix; mSTMatrix below is the
	// texture-coordinate transform sent as uSTMatrix.
	private float[] mMVPMatrix = new float[16];
	private float[] mSTMatrix = new float[16];

	private int mProgram = 0;
	private int[] m_texture_id = new int[1];
	// Starts negative so release() deletes no texture unless init() stored a positive name;
	// getTextureId() returns it.
	private int mTextureID = -12345;

	// Filled by ConfigParam; a location of -1 makes the setup fail.
	private int muMVPMatrixHandle = 0;
	private int muSTMatrixHandle = 0;
	private int maPositionHandle = 0;
	private int maTextureHandle = 0;

	private int mSampleHandle = 0;

	private final static String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
			"uniform mat4 uSTMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = uMVPMatrix * aPosition;\n" +
			"  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
			"}\n";

	private final static String FRAGMENT_OES_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	private final static String FRAGMENT_2D_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	// When true, each draw first clears colour and depth with the values from set_clear_color,
	// which default to transparent black.
	private boolean m_bIsClear = true;

	// red
	private float m_r = 0.0f;

	// green
	private float m_g = 0.0f;

	// blue
	private float m_b = 0.0f;

	// alpha
	private float m_alpha = 0.0f;

	// Read only by proc_mirror; proc and proc_affine always pass false.
	private boolean m_bIsMirror = true;

	private int createVertex()
	{	
		Matrix.setIdentityM(mSTMatrix, 0);

		return 0;
	}

	// Compiles the program for the current m_shader_style and looks up its five handles, stopping
	// at the first failure. It returns a non-negative value on success and a negative one
	// otherwise, and do-while(false) lets every check break to the single return.
	private int ConfigParam()
	{
		int iRet = -1;
		String  fragment_shader;

		if (m_shader_style == 0)
			fragment_shader = FRAGMENT_OES_SHADER;
		else
			fragment_shader = FRAGMENT_2D_SHADER;

		mProgram = GlUtil.createProgram(VERTEX_SHADER, fragment_shader);
		do 
		{
			// Without a program iRet is still -1, so failure is reported before any lookup.
			if (mProgram <= 0)
				break;

			maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
			iRet = GlUtil.checkGlError("glGetAttribLocation aPosition");
			if (iRet < 0)
				break;
			// A name missing from the linked program comes back as -1 without raising a GL error,
			// so the error check above alone would not catch it.
			if (maPositionHandle == -1)
			{
				iRet = -1;
				break;
			}

			maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
			iRet = GlUtil.checkGlError("glGetAttribLocation aTextureCoord");
			if (iRet < 0)
				break;
			if (maTextureHandle == -1)
			{
				iRet = -1;
				break;
			}

			muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
			iRet = GlUtil.checkGlError("glGetUniformLocation uMVPMatrix");
			if (iRet < 0)
				break;
			if (muMVPMatrixHandle == -1)
			{
				iRet = -1;
				break;
			}

			muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
			iRet = GlUtil.checkGlError("glGetUniformLocation uSTMatrix");
			if (iRet < 0)
				break;
			if (muSTMatrixHandle == -1)
			{
				iRet = -1;
				break;
			}

			mSampleHandle = GLES20.glGetUniformLocation(mProgram, "sTexture");
			iRet = GlUtil.checkGlError("glGetUniformLocation mSampleHandle");
			if (iRet < 0)
				break;
			if (mSampleHandle == -1)
			{
				iRet = -1;
				break;
			}

		} while (false);

		return iRet;
	}

	public BaseShader()
	{
		m_shader_info = new BaseShaderData();
	}

	// Needs a current GL context and returns a negative value if program setup, texture creation
	// or texture parameters fail.
	public int init(int shader_style)
	{
		int iRet = -1;

		m_shader_style = shader_style;

		iRet = createVertex();
		if (iRet < 0)
			return iRet;

		iRet = ConfigParam();
		if (iRet < 0)
			return iRet;

		// A negative name counts as failure.
		mTextureID = m_shader_info.gen_texture_id(m_shader_style, m_texture_id);
		if (mTextureID < 0)
		{
			iRet = -1;
			return iRet;
		}

		iRet = m_shader_info.setTexParameter(m_shader_style);
		if (iRet < 0)
		{
			return iRet;
		}

		LogDebug.i(TAG, "base shader scale mTextureID " + mTextureID);

		return iRet;
	}

	public int getTextureId()
	{
		return mTextureID;
	}

	public void set_clear(boolean clear)
	{
		m_bIsClear = clear;
	}

	public void set_clear_color(float r, float g, float b, float alpha)
	{
		m_r = r;
		m_g = g;
		m_b = b;
		m_alpha = alpha;
	}

	// Always applies the SurfaceTexture transform, so st must not be null. It asks get_buffer for
	// no rotation and no mirror, then replaces the MVP matrix that get_buffer filled.
	public int proc_flip(SurfaceTexture st, int style, int texture_id, float dis_w, float dis_h)
	{
		int iRet = -1;
		
		do 
		{
			iRet = changeFragmentShader(style);
			if (iRet < 0)
				break;

			iRet = GlUtil.checkGlError("draw start");
			if (iRet < 0)
				break;

			GLES20.glUseProgram(mProgram);
			iRet = GlUtil.checkGlError("glUseProgram");
			if (iRet < 0)
				break;

			st.getTransformMatrix(mSTMatrix);

			if (m_bIsClear)
			{
				GLES20.glClearColor(m_r, m_g, m_b, m_alpha);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			}

			// sTexture is never set, so it samples the default unit 0, and the texture must be
			// bound there.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			iRet = GlUtil.checkGlError("glActiveTexture");
			if (iRet < 0)
				break;

			// The target must match the sampler of the program that changeFragmentShader(style)
			// selected; 0 pairs the OES target with samplerExternalOES.
			int TEXTURE_STYLE = 0;
			if (style == 0)
				TEXTURE_STYLE = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
			else
				TEXTURE_STYLE = GLES20.GL_TEXTURE_2D;

			GLES20.glBindTexture(TEXTURE_STYLE, texture_id);
			iRet = GlUtil.checkGlError("glBindTexture");
			if (iRet < 0)
				break;

			int ROTATE_STYLE = 0;
			boolean bIsMirro = false;
			// Only the returned vertex buffer is used; the matrix this call writes is overwritten
			// below.
			FloatBuffer mTriangle = m_shader_info.get_buffer(ROTATE_STYLE, bIsMirro, dis_w, dis_h, mMVPMatrix);
		
			iRet = m_shader_info.setPointer(mTriangle, maPositionHandle, maTextureHandle);
			if (iRet < 0)
				break;
			
			// flip vertically
			Matrix.setIdentityM(mMVPMatrix, 0);
			// Index 5 is the y scale on the diagonal of the column-major matrix, so -1 maps y to
			// -y and turns the image upside down.
			mMVPMatrix[5] = -1.0f;

			GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
			GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);

			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			iRet = GlUtil.checkGlError("glDrawArrays");
			if (iRet < 0)
				break;

			// Attribute arrays, texture binding and program are reset after the draw so later GL
			// work starts from neutral state.
			GLES20.glFlush();
			GLES20.glDisableVertexAttribArray(maPositionHandle);
			GLES20.glDisableVertexAttribArray(maTextureHandle);

			GLES20.glBindTexture(TEXTURE_STYLE, 0);
			GLES20.glUseProgram(0);

		} while (false);

		return iRet;
	}

	// Shared draw path for proc, proc_affine and proc_mirror; ROTATE_STYLE and needMirror go to
	// get_buffer, which builds the vertices and the MVP matrix.
	private int pri_proc(SurfaceTexture st, int style, int texture_id, boolean needRotate, boolean needMirror, float dis_w, float dis_h, int ROTATE_STYLE)
	{
		int iRet = -1;

		do 
		{
			iRet = changeFragmentShader(style);
			if (iRet < 0)
				break;
			
			iRet = GlUtil.checkGlError("draw start");
			if (iRet < 0)
				break;

			GLES20.glUseProgram(mProgram);
			iRet = GlUtil.checkGlError("glUseProgram");
			if (iRet < 0)
				break;

			// st is read only here, so it may be null when needRotate is false; texture
			// coordinates then pass through unchanged.
			if (needRotate)
				st.getTransformMatrix(mSTMatrix);
			else
				Matrix.setIdentityM(mSTMatrix, 0);

			if (m_bIsClear)
			{
				GLES20.glClearColor(m_r, m_g, m_b, m_alpha);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			}

			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			iRet = GlUtil.checkGlError("glActiveTexture");
			if (iRet < 0)
				break;

			int TEXTURE_STYLE = 0;
			if (style == 0)
				TEXTURE_STYLE = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
			else
				TEXTURE_STYLE = GLES20.GL_TEXTURE_2D;

			GLES20.glBindTexture(TEXTURE_STYLE, texture_id);
			iRet = GlUtil.checkGlError("glBindTexture");
			if (iRet < 0)
				break;

			boolean bIsMirro = needMirror;
			FloatBuffer mTriangle = m_shader_info.get_buffer(ROTATE_STYLE, bIsMirro, dis_w, dis_h, mMVPMatrix);

			iRet = m_shader_info.setPointer(mTriangle, maPositionHandle, maTextureHandle);
			if (iRet < 0)
				break;

			GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
			GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);

			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			iRet = GlUtil.checkGlError("glDrawArrays");
			if (iRet < 0)
				break;

			GLES20.glFlush();
			GLES20.glDisableVertexAttribArray(maPositionHandle);
			GLES20.glDisableVertexAttribArray(maTextureHandle);

			GLES20.glBindTexture(TEXTURE_STYLE, 0);
			GLES20.glUseProgram(0);

		} while (false);

		return iRet;
	}

	// Passes the opposite angle, e.g. ROTATE_STATUS 90 gives 270 and 0 gives 360.
	public int proc_affine(SurfaceTexture st, int style, int texture_id, boolean needRotate, float dis_w, float dis_h, int ROTATE_STATUS)
	{
		return pri_proc(st, style, texture_id, needRotate, false, dis_w, dis_h, 360 - ROTATE_STATUS);
	}

	public int proc(SurfaceTexture st, int style, int texture_id, boolean needRotate, float dis_w, float dis_h)
	{
		return pri_proc(st, style, texture_id, needRotate, false, dis_w, dis_h, 0);
	}

	public void set_mirror_flag(boolean flag)
	{
		m_bIsMirror = flag;
	}

	public int proc_mirror(SurfaceTexture st, int style, int texture_id, boolean needRotate, float dis_w, float dis_h)
	{
		return pri_proc(st, style, texture_id, needRotate, m_bIsMirror, dis_w, dis_h, 0);
	}

	// Always returns 0 and deletes only what exists; m_shader_info ends up null.
	public int release()
	{
		if (mProgram > 0)
		{
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}

		if (mTextureID > 0)
			GLES20.glDeleteTextures(1, m_texture_id, 0);		

		if (m_shader_info != null)
		{
			m_shader_info.release();
			m_shader_info = null;
		}

		return 0;
	}

	// Any change of the style value rebuilds the program, even between two non-zero styles that
	// select the same 2D shader; a non-negative result means the program is ready.
	private int changeFragmentShader(int shader_style)
	{
		if (m_shader_style == shader_style)
			return 0;
		else
		{
			m_shader_style = shader_style;
			GLES20.glDeleteProgram(mProgram);
			return ConfigParam();
		}
	}
}
