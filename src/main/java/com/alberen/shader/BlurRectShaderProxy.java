/*
 * Runs a single blur draw into the base class's framebuffer, using a fragment shader source
 * supplied from outside. The caller must call initBefore with the source before init, because the
 * installed listener returns that stored string. The only uniform handled is uStride, derived from
 * the stride and frame size.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;

/**
 * 单次模糊渲染，片段着色器由外部传入
 */
public class BlurRectShaderProxy  extends BaseRectShaderFBO {
	private static final String TAG = "BlurRectShaderProxy";
	private int m_width = 0;
	private int m_height = 0;
	
	private int m_stride = 1;
	private int mStrideHandle = 0;
	
	private String m_fragmentShader = "";
	
	public BlurRectShaderProxy()
	{}
	
	/**
	 * Only stores the source. Calling it after init has no effect unless the program is built
	 * again.
	 */
	public void initBefore(String fs)
	{
		m_fragmentShader = fs;	
	}
	
	public int release()
	{
		super.release();
		
		return 0;
	}
	
	public int init(int textureType, int width, int height)
	{
		m_width = width;
		m_height = height;
		
		super.getBaseRectShader().setShaderListener(new ShaderCb()
		{
			@Override
			public String getVertexShader()
			{
				return "";
			}
			@Override
			public String getFragmentShader(int program)
			{
				return m_fragmentShader;
			}

			@Override
			public int init_additional_parame(int mProgram)
			{
				mStrideHandle = GLES20.glGetUniformLocation(mProgram, "uStride");
				return 0;
			}
			@Override
			public int set_additional_parame()
			{
				// Example: stride 5 on a 1280x720 frame sends (0.00390625, 0.0069444), one step of
				// 5 pixels on each axis.
				GLES20.glUniform2f(mStrideHandle, (float)(m_stride)/m_width,(float)(m_stride)/m_height);
				return 0;
			}
			@Override
			public int draw_end()
			{
				return 0;
			}
		});
		return super.init(textureType, width, height);
	}
	
	public void setStride(int stride)
	{ m_stride = stride;}

	public int render(int texId)
	{
		return super.render(texId);
	}
}
