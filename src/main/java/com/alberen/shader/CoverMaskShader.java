/*
 * Composites two textures into the base class's framebuffer, choosing per pixel from the red
 * channel of the input texture. setTextureId supplies the front and back texture ids. The listener
 * installed by init looks up their sampler uniforms once and binds them to texture units 1 and 2
 * whenever set_additional_parame runs. Each GL call is followed by GlUtil.checkGlError, and a
 * negative result ends that callback early with that value.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

//Mixes the front and back textures, using the input texture's red channel as the mask.
//output, 2D frame buffer texture 
public class CoverMaskShader extends BaseRectShaderFBO {
	@SuppressWarnings("unused")
	private static final String TAG = "CompositeShader";
	private static final String COPY_VERTEX_SHADER = "";
	
	/**
	 * Any mask value above 0.1 snaps to 1.0 and shows only the front colour. Lower values blend
	 * linearly: mask 0.05 gives 5% front and 95% back.
	 */
	private static final String COPY_FRAGMENT_2D_SHADER = 
		"precision mediump float;\n"+
		"varying vec2 vTextureCoord;\n"+
		"uniform sampler2D sTexture;\n"+
		"uniform sampler2D sFrontTexture;\n"+
		"uniform sampler2D sBackTexture;\n"+
		"void main() {\n"+
		"  float mask = texture2D(sTexture, vTextureCoord).r;\n"+
		"  if (mask > 0.1) {mask = 1.0;}\n"+
		"  vec4 frontColor = texture2D(sFrontTexture, vTextureCoord); \n"+
		"  vec4 backColor = texture2D(sBackTexture, vTextureCoord); \n"+
		"  gl_FragColor.rgb = mix(backColor.rgb,frontColor.rgb,vec3(mask));\n"+
		"  gl_FragColor.a = 1.0;\n"+
		"}\n";
	
	private int mFrontHandle = 0;	
	private int mBackHandle = 0;
	
	/**
	 * These start at -1 until setTextureId is called, and are bound as they stand at each
	 * set_additional_parame.
	 */
	private int mFrontTexture = -1;	
	private int mBackTexture = -1;

	private int m_width = 0;
	private int m_height = 0;

	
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
				return COPY_VERTEX_SHADER;
			}
			@Override
			public String getFragmentShader(int program)
			{
				return COPY_FRAGMENT_2D_SHADER;
			}
			
			@Override
			public int init_additional_parame(int mProgram)
			{
				//1. front texture
				mFrontHandle = GLES20.glGetUniformLocation(mProgram, "sFrontTexture");
				int res = GlUtil.checkGlError("glGetUniformLocation sFrontTexture");		 
				if (res < 0){ return res;} 
				
				//2. back texture
				mBackHandle = GLES20.glGetUniformLocation(mProgram, "sBackTexture");
				res = GlUtil.checkGlError("glGetUniformLocation sBackTexture");
				if (res < 0){ return res;} 
				return res;
			}
			@Override
			public int set_additional_parame()
			{
				// Each sampler uniform is set to its unit number, then that unit is made active
				// and the texture is bound to it. This leaves unit 2 active on return.
				int res = -1;
				
				//1. front texture
				GLES20.glUniform1i(mFrontHandle, 1); //sFrontTexture 
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				res = GlUtil.checkGlError("glActiveTexture");
				if (res < 0){ return res;} 
				
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrontTexture);
				res = GlUtil.checkGlError("glBindTexture");
				if (res < 0){ return res;} 
				
				//2. back texture
				GLES20.glUniform1i(mBackHandle, 2); //sBackTexture 
				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				res = GlUtil.checkGlError("glActiveTexture");
				if (res < 0){ return res;} 
				
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBackTexture);
				res = GlUtil.checkGlError("glBindTexture");
				if (res < 0){ return res;} 
				
				return res;
			}
			@Override
			public int draw_end()
			{
				return 0;
			}
		});
		return super.init(textureType, width, height);
	}
	
	//input, fbo texture Id(texture object 基础的纹理ID)
	public void setTextureId(int front, int back)
	{
		// Only the ids are stored here; they are bound during the next set_additional_parame call,
		// so set them before render.
		mFrontTexture = front;
		mBackTexture = back;
	}

	public int render(int texId)
	{
		return super.render(texId);
	}
}
