/*
 * Draws one textured quad over whatever is already in the current GL context, blending it by
 * source alpha. init picks the fragment shader by style: style 0 samples an external-OES texture
 * with no alpha uniform, and any other style samples a 2D texture whose alpha is multiplied by a
 * caller-given factor. init also looks up every shader location and creates the texture through
 * BaseShaderData. proc then binds the program, texture, vertices and matrices, uploads a Bitmap
 * into the bound 2D texture, draws, and restores GL state. init must come before proc, release
 * frees the GL objects, and each int result below zero means failure.
 */
package com.renroza;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;

import java.nio.FloatBuffer;

@SuppressLint({"InlinedApi", "NewApi"})
public class FadeMixShader {
	private static final String TAG = "FadeMixShader";

	private static final String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
					"uniform mat4 uSTMatrix;\n" +
					"attribute vec4 aPosition;\n" +
					"attribute vec4 aTextureCoord;\n" +
					"varying vec2 vTextureCoord;\n" +
					"void main() {\n" +
					"  gl_Position = uMVPMatrix * aPosition;\n" +
					"  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
					"}\n";

	private static final String FRAGMENT_OES_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
					"precision mediump float;\n" +
					"varying vec2 vTextureCoord;\n" +
					"uniform samplerExternalOES sTexture;\n" +
					"void main() {\n" +
					"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
					"}\n";

	private static final String FRAGMENT_2D_SHADER =
			"precision mediump float;\n" +
					"varying vec2 vTextureCoord;\n" +
					"uniform sampler2D sTexture;\n" +
					"uniform float alpha;\n" +
					"void main() {\n" +
					"  mediump vec4 piximg = vec4(0.0);\n" +
					"  piximg = texture2D(sTexture, vTextureCoord).rgba;\n" +
					"  piximg.a = piximg.a * alpha;\n" +
					"  gl_FragColor = piximg;\n" +
					"}\n";

    //shader type:oes or non;
    private int m_shader_style = 0;
	// Filled by m_shader_info.get_buffer on each proc call, then uploaded to uMVPMatrix.
	private float[] mMVPMatrix = new float[16];
	// Set to identity by createVertex, then replaced by the SurfaceTexture transform on every proc
	// call.
	private float[] mSTMatrix = new float[16];
	private int mProgram = 0;
	// Receives the texture name from gen_texture_id and is the array that release passes to
	// glDeleteTextures.
	private int [] m_texture_id = new int[1];

    // Texture handle created in init().
	private int mTextureID  = -12345;
    private int muMVPMatrixHandle = 0;
    private int muSTMatrixHandle = 0;
    private int maPositionHandle = 0;
    private int mCoodHandle = 0;
	private int mTextureHandle = 0;
	private BaseShaderData m_shader_info = null;
    private int m_alpha_handle = 0;
	
	
	public FadeMixShader(){
		m_shader_info = new BaseShaderData();
	}
	
	private int createVertex(){
		Matrix.setIdentityM(mSTMatrix, 0);
		return 0;
	}
	
	// The do/while(false) lets each lookup stop at the first failure with ai_result still
	// negative. A location of -1, meaning the name is not an active variable in the linked
	// program, is turned into -1. On success the result is the last checkGlError value.
	private int ConfigParam(){
		int ai_result = -1;
		// Style 0 selects the OES shader and any other value selects the 2D shader with alpha.
		mProgram  = GlUtil.createProgram(VERTEX_SHADER, (m_shader_style==0)?FRAGMENT_OES_SHADER : FRAGMENT_2D_SHADER);
		do{
			if(mProgram <= 0)
				break;
			maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
			ai_result = GlUtil.checkGlError("glGetAttribLocation aPosition");
			if(ai_result < 0)
				break;
			if(maPositionHandle == -1){
				ai_result = -1;
				break;
			}
			
			mCoodHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
			ai_result = GlUtil.checkGlError("glGetAttribLocation aTextureCoord");
			if(ai_result < 0)
				break;
			if(mCoodHandle == -1){
				ai_result = -1;
				break;
			}

			muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
			ai_result = GlUtil.checkGlError("glGetUniformLocation uMVPMatrix");
			if(ai_result < 0)
				break;
			if(muMVPMatrixHandle == -1){
				ai_result = -1;
				break;
			}
			
			muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
			ai_result = GlUtil.checkGlError("glGetUniformLocation uSTMatrix");
			if(ai_result < 0)
				break;
			if(muSTMatrixHandle == -1){
				ai_result = -1;
				break;
			}
			
			mTextureHandle = GLES20.glGetUniformLocation(mProgram, "sTexture");
			ai_result = GlUtil.checkGlError("glGetUniformLocation sTexture");
			if(ai_result < 0)
				break;
			if(mTextureHandle == -1){
				ai_result = -1;
				break;
			}
            m_alpha_handle = GLES20.glGetUniformLocation(mProgram,"alpha");
            ai_result = GlUtil.checkGlError("glGetAttribLocation m_alpha_handle");
            if(ai_result < 0)
                break;
            // The OES shader declares no alpha uniform, so a -1 location is accepted only for
            // style 0. glUniform1f later ignores location -1.
            if(m_alpha_handle == -1 && m_shader_style != 0){
                ai_result = -1;
                break;
            }
		}while(false);
		return ai_result;
	}
	
	// The steps run in order: identity texture matrix, program and locations, then texture
	// creation and parameters. If ConfigParam fails, no texture is made and mTextureID stays at
	// its initial value.
	public int init(int ai_style) {
		int ai_result = -1;
		m_shader_style = ai_style;
		// Resets mSTMatrix to identity.
		ai_result = createVertex();
		if(ai_result < 0)
			return ai_result;
		ai_result = ConfigParam();
		if(ai_result < 0)
			return ai_result;
		do{
			mTextureID = m_shader_info.gen_texture_id(m_shader_style,m_texture_id);
			if(mTextureID < 0){
				ai_result = -1;
				break;
			}
			ai_result = m_shader_info.setTexParameter(m_shader_style);
			if(ai_result < 0){
				break;
			}
			LogDebug.i(TAG,"fade mix shader scale mTextureID " +mTextureID);
		}while(false);
		return ai_result;
	}
	
	public int set_single_img_pos(int left,int top,int width,int height,int all_width,int all_height){
		// GL viewports start at the bottom-left, so a top-left rectangle is flipped. For example,
		// all_height 1280, top 100 and height 200 give y = 1280 - 300 = 980.
		GLES20.glViewport(left,all_height - (top + height),width,height); 
		return 0;
	}
	
	
	// Checks for a pending GL error, then selects the program, copies the SurfaceTexture
	// transform, enables blending, binds the texture to unit 0, sets vertex pointers, and uploads
	// both matrices and alpha. Once blending is enabled, each later failure disables it before
	// returning.
	private int pri_begin_proc(SurfaceTexture st,int scale_type,boolean is_z_order,int camera_type,float alpha){
		int ai_result = -1;

        ai_result = GlUtil.checkGlError("draw start");
		if(ai_result < 0)
			return ai_result;
		// Select the program.
		GLES20.glUseProgram(mProgram);
        ai_result = GlUtil.checkGlError("glUseProgram");
		if(ai_result < 0)
			return ai_result;
		// st is dereferenced here, so a null st throws.
		st.getTransformMatrix(mSTMatrix);
		GLES20.glEnable(GLES20.GL_BLEND);
		ai_result = GlUtil.checkGlError("glEnable");
		if(ai_result < 0)
			return ai_result;

		// The output is src*a + dst*(1-a). A texel alpha of 1.0 with alpha 0.5 gives a = 0.5, so
		// an even mix of quad and background.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        ai_result = GlUtil.checkGlError("glBlendFunc");
		if(ai_result < 0)
			return ai_result;

		// camera_type 0 selects the hex target and any other value selects GL_TEXTURE_2D. GL
		// rejects binding a texture to a target other than the one it was first bound with.
		int ai_type = ((camera_type==0)?(0x8D65):GLES20.GL_TEXTURE_2D);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				ai_result = GlUtil.checkGlError("glActiveTexture");
		if(ai_result < 0)
		{
			GLES20.glDisable(GLES20.GL_BLEND);		
			return ai_result;
		}
		GLES20.glBindTexture(ai_type, mTextureID);
		ai_result = GlUtil.checkGlError("glBindTexture");
		if(ai_result < 0)
		{
			GLES20.glDisable(GLES20.GL_BLEND);		
			return ai_result;
		}
		// Buffer layout and mMVPMatrix depend on scale_type and is_z_order, with both scales fixed
		// at 1.0. setPointer attaches the buffer to the two attribute locations.
		FloatBuffer ai_buf = m_shader_info.get_buffer(scale_type, is_z_order, 1.0f, 1.0f, mMVPMatrix);
		ai_result = m_shader_info.setPointer(ai_buf, maPositionHandle ,mCoodHandle);
		if(ai_result < 0)
		{
			GLES20.glDisable(GLES20.GL_BLEND);		
			return ai_result;
		}
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
        GLES20.glUniform1f(m_alpha_handle, alpha);
		return ai_result;
	}
	
	private int pri_end_proc(int camera_type){
		int ai_result = 0;
		// Four strip vertices form two triangles that cover one quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        ai_result = GlUtil.checkGlError("glDrawArrays");
		
		// State is restored only after a clean draw. On a draw error, blending, attributes,
		// binding and program stay as pri_begin_proc left them.
		if(ai_result >= 0) {
			GLES20.glFlush();
			GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glDisableVertexAttribArray(maPositionHandle);
			GLES20.glDisableVertexAttribArray(mCoodHandle);

			int ai_type = ((camera_type==0)?(0x8D65):GLES20.GL_TEXTURE_2D);
			GLES20.glBindTexture(ai_type, 0);
			GLES20.glUseProgram(0);
		}
		
		return ai_result;
	}

	private int pri_proc_png(Bitmap bmp){
		// Uploads into whatever is bound to GL_TEXTURE_2D on unit 0, at mip level 0. It runs
		// between begin and end, so the quad shows the bitmap passed in this call.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		return 0;
	}

	// Stops at the first negative result, so a failed begin skips both the upload and the draw.
	public int proc(SurfaceTexture st,int scale_type,boolean is_z_order,int camera_type ,Bitmap bmp,float alpha){
		int ai_result = -1;
		do{
			ai_result = pri_begin_proc(st,scale_type,is_z_order,camera_type,alpha);
			if(ai_result < 0)
				break;
			ai_result = pri_proc_png(bmp);
			if(ai_result < 0)
				break;
			ai_result = pri_end_proc(camera_type);
		}while(false);
		return ai_result;
	}

	public int release(){
		// Only a positive name is deleted. The program and helper are cleared, so a second call
		// skips them.
		if(mTextureID > 0)
			GLES20.glDeleteTextures(1, m_texture_id, 0);
		if(mProgram > 0){
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
		if(m_shader_info != null){
			m_shader_info.release();
			m_shader_info = null;
		}
		return 0;
	}
}
