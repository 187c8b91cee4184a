/*
 * Draws a caller-supplied external OES (style 0) or 2D texture as a full square from two buffer
 * objects, one holding interleaved positions and texture coordinates and one holding six indices,
 * with optional clearing, SurfaceTexture transform, rotation and mirroring. init() needs a current
 * GL context. It builds the program and, inside ConfigParam, uploads both buffers, then has
 * BaseShaderData create a texture. Each draw goes through changeFragmentShader, which rebuilds the
 * program and buffers when the style changes. The draw takes only the MVP matrix from
 * BaseShaderData, binds the buffers and the caller's texture and issues an indexed draw. release()
 * frees the texture, program, buffers and helper.
 */
package com.renroza;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

@SuppressLint({ "InlinedApi", "NewApi" })
public class BaseVBOShader
{
	private final static String TAG = "BaseVBOShader";

	// 0: external OES texture, otherwise a plain 2D texture
	private int m_shader_style = 0;
	// Used for texture creation and for the MVP matrix; its vertex buffer is not used here. It is
	// null after release(), so no call may follow release().
	private BaseShaderData m_shader_info = null;

	private float[] mMVPMatrix = new float[16];
	private float[] mSTMatrix = new float[16];

	private int mProgram = 0;
	private int[] m_texture_id = new int[1];
	// Starts negative so release() skips texture deletion unless init() stored a positive name.
	private int mTextureID = -12345;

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

	// Client-side copies built in ConfigParam only as the source for glBufferData; draws read the
	// GPU buffers.
	private FloatBuffer mTriangle_0 = null;
	private ShortBuffer mIndix_0 = null;

	//size of a float (in bytes)
	public int FLOAT_SIZE_BYTES = 4;
	//bytes per vertex: X, Y, Z, U, V
	public int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
	//offset of the position within a vertex
	public int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
	//offset of the u, v texture coordinates within a vertex
	public int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;

	//size of an index, an unsigned short (in bytes)
	private int INI_SIZE_BYTES = 2;

	// The four corners of the clip-space square, with u and v running from 0 to 1. Each vertex is
	// 5 floats, or 20 bytes, and u,v start at float 3, which is byte 12.
	private static final float mTriangleVerticesData[] =
	{
		//X, Y, Z, U, V
		-1.0f, -1.0f, 0, 0.f, 0.f,
		1.0f, -1.0f, 0, 1.f, 0.f,
		-1.0f,  1.0f, 0, 0.f, 1.f,
		1.0f,  1.0f, 0, 1.f, 1.f,
	};

	//使用 GL_ELEMENT_ARRAY_BUFFER 的索引数组
	private static final int mIndix[] = {
		0, 1, 2, 2, 1, 3,
	};


	//第一个vboId 用于存 vertex数据，第二个vboId用于存 vertex索引 那个数组
	//创建一个有两个元素的数组，等于要存两个segment
	private int[] vbo_id = new int[2];

	// When true, each draw first clears colour and depth with set_clear_color's values, which
	// default to transparent black.
	private boolean m_bIsClear = true;

	// red
	private float m_r = 0.0f;

	// green
	private float m_g = 0.0f;

	// blue
	private float m_b = 0.0f;

	// alpha
	private float m_alpha = 0.0f;

	// Read only by proc_mirror.
	private boolean m_bIsMirror = true;

	private int createVertex()
	{	
		Matrix.setIdentityM(mSTMatrix, 0);
		return 0;
	}

	// Compiles the program for m_shader_style and looks up its five handles. Only when all of them
	// succeed does it build the direct buffers and upload them into two fresh buffer objects; it
	// returns a negative value at the first failure.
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
			if (mProgram <= 0)
				break;

			maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
			iRet = GlUtil.checkGlError("glGetAttribLocation aPosition");
			if (iRet < 0)
				break;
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

			// Native-order direct buffer of 20 floats * 4 = 80 bytes; position(0) rewinds it so
			// glBufferData reads from the start.
			mTriangle_0 = ByteBuffer.allocateDirect(mTriangleVerticesData.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
			((Buffer) mTriangle_0.put(mTriangleVerticesData)).position(0);

			// 6 indices * 2 bytes = 12 bytes, as unsigned shorts because core GLES 2.0 draws no
			// unsigned int indices, with the same byte order and rewind rule as the vertex data.
			mIndix_0 = ByteBuffer.allocateDirect(mIndix.length * INI_SIZE_BYTES).order(ByteOrder.nativeOrder()).asShortBuffer();
			for (int i = 0; i < mIndix.length; i++)
				mIndix_0.put((short) mIndix[i]);
			((Buffer) mIndix_0).position(0);

			// Frees the buffers of an earlier ConfigParam run before making new ones; on the first
			// run both names are 0, which glDeleteBuffers ignores.
			GLES20.glDeleteBuffers(2, vbo_id, 0);
			GLES20.glGenBuffers(2, vbo_id, 0);
			
			// GL_STATIC_DRAW fits because the data is uploaded once per program build and only
			// read afterwards.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo_id[0]);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mTriangleVerticesData.length * FLOAT_SIZE_BYTES, mTriangle_0, GLES20.GL_STATIC_DRAW);

			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo_id[1]);
			GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndix.length * INI_SIZE_BYTES, mIndix_0, GLES20.GL_STATIC_DRAW);

		} while (false);

		return iRet;
	}

	public BaseVBOShader()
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

	// Shared draw path for proc, proc_affine and proc_mirror; st is read only when needRotate is
	// true, and otherwise texture coordinates go through an identity transform.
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

			if (needRotate)
				st.getTransformMatrix(mSTMatrix);
			else
				Matrix.setIdentityM(mSTMatrix, 0);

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
			// selected.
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
			FloatBuffer mTriangle = mTriangle_0;

			// only fills mMVPMatrix; the vertex data comes from the VBOs
			m_shader_info.get_buffer(ROTATE_STYLE, bIsMirro, dis_w, dis_h, mMVPMatrix);

			// The attribute arrays are enabled here, before their pointers are set, and disabled
			// again after the draw.
			GLES20.glEnableVertexAttribArray(maPositionHandle);
			GLES20.glEnableVertexAttribArray(maTextureHandle);

			// While GL_ARRAY_BUFFER is bound, the last argument is a byte offset into vbo_id[0]
			// rather than a client pointer; positions start at byte 0.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo_id[0]);
			GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, 0);

			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vbo_id[1]);
			// Binding the element buffer leaves GL_ARRAY_BUFFER unchanged, so this pointer also
			// reads vbo_id[0], at byte 3 * 4 = 12 of each 20-byte vertex.
			GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, TRIANGLE_VERTICES_DATA_UV_OFFSET * FLOAT_SIZE_BYTES);

			GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
			GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);

			// Six unsigned-short indices from vbo_id[1], starting at offset 0, give triangles
			// 0-1-2 and 2-1-3, which together cover the square.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndix.length, GLES20.GL_UNSIGNED_SHORT, 0);

			GLES20.glFlush();

			// Unbinding both buffers keeps later client-array draws from having their pointers
			// read as offsets into these buffers.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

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

	// Always returns 0; zeroing vbo_id turns a later glDeleteBuffers on those names into a no-op.
	public int release()
	{
		if (mTextureID > 0)
			GLES20.glDeleteTextures(1, m_texture_id, 0);		

		if (mProgram > 0)
		{
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}

		GLES20.glDeleteBuffers(2, vbo_id, 0);
		vbo_id[0] = 0;
		vbo_id[1] = 0;

		if (m_shader_info != null)
		{
			m_shader_info.release();
			m_shader_info = null;
		}

		return 0;
	}

	// Any change of the style value rebuilds the program and re-uploads both buffers, even between
	// two non-zero styles that select the same 2D shader.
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
