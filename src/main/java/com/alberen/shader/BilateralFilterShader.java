/*
 * Smooths an image with an edge-preserving bilateral filter on the GPU, rendering into the
 * framebuffer that the base class manages. init stores the frame size and installs a ShaderCb
 * listener before delegating to super.init. That listener supplies the fragment shader, looks up
 * the uStride, SIGMA and BSIGMA uniforms, and uploads them from the current fields. Because the
 * setters only change fields, a new stride or sigma reaches the shader at the next upload through
 * set_additional_parame.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;

public class BilateralFilterShader extends BaseRectShaderFBO {
	private static final String TAG = "BilateralFilterShader";
	
	/**
	 * Each fragment samples a 15x15 window (kSize 7, so 225 reads). Each sample's weight is a
	 * spatial Gaussian kernel[kSize+i]*kernel[kSize+j] times a colour Gaussian of its difference
	 * from the centre. The colour term is scaled by bZ so that an identical colour weighs 1. The
	 * sum is divided by Z, the total weight, and alpha is forced to 1. The centre texel always
	 * adds a positive weight to Z.
	 */
	private static final String FRAGMENT_2D_SHADER = 
		"precision mediump float;\n"+
		"varying vec2 vTextureCoord;\n"+
		"uniform sampler2D sTexture;\n"+		
		"uniform vec2 uStride;\n"+
		//parameter 
		"uniform float SIGMA; \n"+
		"uniform float BSIGMA; \n"+
		
		"#define MSIZE 15 \n"+
		
		"float normpdf(float x, float sigma)\n"+
		"{\n"+
			"\treturn 0.39894*exp(-0.5*x*x/(sigma*sigma))/sigma;\n"+
		"}\n"+
		"float normpdf3(vec3 v, float sigma)\n"+
		"{\n"+
			"\treturn 0.39894*exp(-0.5*dot(v,v)/(sigma*sigma))/sigma;\n"+
		"}\n"+
		
		"void main()\n"+
		"{\n"+

			"\tvec3 c = texture2D(sTexture, vTextureCoord).rgb;\n"+

		//declare stuff
			"\tconst int kSize = (MSIZE-1)/2;\n"+
			"\tfloat kernel[MSIZE];\n"+
			"\tvec3 final_colour = vec3(0.0);\n"+

		//create the 1-D kernel
		"\tfloat Z = 0.0;\n"+
		"\tfor (int j = 0; j <= kSize; ++j)\n"+
		"\t{\n"+
			"\t\tkernel[kSize+j] = kernel[kSize-j] = normpdf(float(j), SIGMA);\n"+
		"\t}\n"+		
		"\tvec3 cc;\n"+
		"\tfloat factor;\n"+

		"\tfloat bZ = 1.0/normpdf(0.0, BSIGMA);\n"+
		
		//read out the texels
		"\tfor (int i=-kSize; i <= kSize; ++i)\n"+
		"\t{\n"+
			"\t\tfor (int j=-kSize; j <= kSize; ++j)\n"+
			"\t\t{\n"+
				"\t\t\tcc = texture2D(sTexture, vTextureCoord + uStride * vec2(float(i),float(j))).rgb;\n"+
				"\t\t\tfactor = normpdf3(cc-c, BSIGMA)*bZ*kernel[kSize+j]*kernel[kSize+i];\n"+
				"\t\t\tZ += factor;\n"+
				"\t\t\tfinal_colour += factor*cc;\n"+
			"\t\t}\n"+
		"\t}\t\n"+		
		"\tgl_FragColor = vec4(final_colour/Z, 1.0);\n"+

		"}\n";

	
	private int m_width = 0;
	private int m_height = 0;
	
	/**
	 * Spacing in pixels between neighbouring samples; it is converted to texture units in
	 * set_additional_parame.
	 */
	private int m_stride = 1;
	private int mStrideHandle = 0;
	
	private float m_sigma = 10.0f;
	private float m_bsigma = 0.4f;	
	private int mSigmaHandle = 0;
	private int mBSigmaHandle = 0;

	public BilateralFilterShader()
	{}
	
	public int release()
	{
		super.release();
		
		return 0;
	}
	
	//设置各种参数
	public void setSigma(float sigma)
	{m_sigma = sigma;}
	
	public void setBSigma(float bsigma)
	{m_bsigma = bsigma;	}
	
	public void setStride(int stride)
	{
		m_stride = stride;
	}
	
	/**
	 * width and height must be nonzero before rendering, because set_additional_parame divides the
	 * stride by them. The listener is installed before super.init, and the base class's return
	 * value is passed straight back.
	 */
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
				return FRAGMENT_2D_SHADER;
			}

			@Override
			public int init_additional_parame(int mProgram)
			{
				mStrideHandle = GLES20.glGetUniformLocation(mProgram, "uStride");
				mSigmaHandle = GLES20.glGetUniformLocation(mProgram, "SIGMA");
				mBSigmaHandle = GLES20.glGetUniformLocation(mProgram, "BSIGMA");			
				return 0;
			}
			@Override
			public int set_additional_parame()
			{
				// Stride is turned into a texture-space step: stride 2 on a 640x480 frame gives
				// (0.003125, 0.0041667), so the window spans 14*2 = 28 pixels per axis.
				GLES20.glUniform2f(mStrideHandle, (float)(m_stride)/m_width,(float)(m_stride)/m_height);
				GLES20.glUniform1f(mSigmaHandle, m_sigma);
				GLES20.glUniform1f(mBSigmaHandle, m_bsigma);	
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

	public int render(int texId)
	{
		return super.render(texId);
	}
}
