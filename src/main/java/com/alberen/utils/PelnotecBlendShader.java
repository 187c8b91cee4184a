/*
 * Blends a camera image over a background in OpenGL ES 2.0, using a mask whose edges are softened
 * by a color-guided 5x5 filter. init sets the coordinate matrices, then compiles the program that
 * m_back_style selects and caches its attribute and uniform locations. draw binds the three
 * textures to units 0 to 2, uploads the matrices and renders a four-vertex triangle strip.
 * set_back_style rebuilds the program when the background texture kind changes, and release frees
 * the vertex helper and the program. These methods issue GL commands, so the GL context must be
 * current, and init must run before draw.
 */
package com.alberen.utils;

import android.annotation.SuppressLint;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.welsatix.utils.MTColor;
import com.renroza.GlUtil;

import java.nio.FloatBuffer;

@SuppressLint("NewApi")
public class PelnotecBlendShader {
	private static final String TAG = "PelnotecBlendShader";
    
	/**
	 * Every vertex is placed by uMVPMatrix, and three texture coordinates are derived from the
	 * same aCoordv, each through its own matrix, so each input can be flipped or moved on its own.
	 */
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
		"}\n"
	;
	public void updateParams(MTColor kcolor, MTColor hlcolor ,boolean h,int thresh ,boolean isFull){
		
	}
		/**
		 * Builds alpha from the mask (inputImageTexture3) sampled on a 5x5 grid around the camera
		 * coordinate. Each sample is weighted by exp(-50 * squared RGB distance) from the center
		 * camera color, so mask values from similar colors count most. A distance of 0.02 gives
		 * exp(-1), about 0.37. The center sample idx[12] equals in1, so its weight is exactly 1
		 * and dev is never below 1. The grid steps are 0.00625 in x and about 0.0111 in y. The
		 * smoothed value is then remapped: above 0.8 it becomes 1, below 0.4 it becomes 0, and in
		 * between (acc - 0.4) * 2.5, so 0.6 gives 0.5.
		 */
		private static final String mPelnotecFragmentShaderOES = 
		    "#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vCameraCoord;\n" +
			"varying vec2 vBackgroundCoord;\n" +
			"varying vec2 vMaskCoord;\n" +
			"uniform sampler2D inputImageTexture;\n" +          //input camera -> v_camera_coord
			"uniform samplerExternalOES inputImageTexture2;\n" +    //input background -> v_background_coord
			"uniform sampler2D inputImageTexture3;\n" +            //input mask
			"void main() \n" +
			"{\n" +
			"	vec4 in1 = texture2D(inputImageTexture, vCameraCoord); \n" +
			"	vec4 in3 = texture2D(inputImageTexture2, vBackgroundCoord); \n" +
  			"	float rx = 2.0 / 320.0; \n" +
  			"	float ry = 2.0 / 180.0; \n" +
  			"	vec2 idx[25]; \n" +
  			"	idx[0] = vCameraCoord + vec2(-2.0 * rx, -2.0 * ry); \n" +
  			"	idx[1] = vCameraCoord + vec2(-1.0 * rx, -2.0 * ry); \n" +
  			"	idx[2] = vCameraCoord + vec2(0.0 * rx, -2.0 * ry); \n" +
  			"	idx[3] = vCameraCoord + vec2(1.0 * rx, -2.0 * ry); \n" +
  			"	idx[4] = vCameraCoord + vec2(2.0 * rx, -2.0 * ry); \n" +
  			"	idx[5] = vCameraCoord + vec2(-2.0 * rx, -1.0 * ry); \n" +
  			"	idx[6] = vCameraCoord + vec2(-1.0 * rx, -1.0 * ry); \n" +
  			"	idx[7] = vCameraCoord + vec2(0.0 * rx, -1.0 * ry); \n" +
  			"	idx[8] = vCameraCoord + vec2(1.0 * rx, -1.0 * ry); \n" +
  			"	idx[9] = vCameraCoord + vec2(2.0 * rx, -1.0 * ry); \n" +
  			"	idx[10] = vCameraCoord + vec2(-2.0 * rx, 0.0 * ry);\n" +
  			"	idx[11] = vCameraCoord + vec2(-1.0 * rx, 0.0 * ry); \n" +
  			"	idx[12] = vCameraCoord + vec2(0.0 * rx, 0.0 * ry); \n" +
  			"	idx[13] = vCameraCoord + vec2(1.0 * rx, 0.0 * ry); \n" +
  			"	idx[14] = vCameraCoord + vec2(2.0 * rx, 0.0 * ry); \n" +
  			"	idx[15] = vCameraCoord + vec2(-2.0 * rx, 1.0 * ry); \n" +
  			"	idx[16] = vCameraCoord + vec2(-1.0 * rx, 1.0 * ry); \n" +
  			"	idx[17] = vCameraCoord + vec2(0.0 * rx, 1.0 * ry); \n" +
  			"	idx[18] = vCameraCoord + vec2(1.0 * rx, 1.0 * ry); \n" +
  			"	idx[19] = vCameraCoord + vec2(2.0 * rx, 1.0 * ry); \n" +
  			"	idx[20] = vCameraCoord + vec2(-2.0 * rx, 2.0 * ry); \n" +
  			"	idx[21] = vCameraCoord + vec2(-1.0 * rx, 2.0 * ry); \n" +
  			"	idx[22] = vCameraCoord + vec2(0.0 * rx, 2.0 * ry); \n" +
  			"	idx[23] = vCameraCoord + vec2(1.0 * rx, 2.0 * ry); \n" +
  			"	idx[24] = vCameraCoord + vec2(2.0 * rx, 2.0 * ry); \n" +
  			"	float acc = 0.0; \n" +
  			"	float dev = 0.0; \n" +
  			"	for (int i = 0; i < 25; i++) \n" +
  			"	{ \n" +
  			"	vec4 ccolor = texture2D(inputImageTexture, idx[i]); \n" +
  			"	float cdis = -1.0 * ((ccolor.g - in1.g) * (ccolor.g - in1.g) + (ccolor.r - in1.r) * (ccolor.r - in1.r) + (ccolor.b - in1.b) * (ccolor.b - in1.b)) * 50.0; \n" +
  			"	float weight = exp(cdis); \n" +
  			"	acc += texture2D(inputImageTexture3, idx[i]).r * weight; \n" +
  			"	dev += weight; \n" +
  			"	} \n" +
  			"	acc /= dev; \n" +
  			"	if (acc > 0.8) \n" +
  			"	{ \n" +
  			"	acc = 1.0; \n" +
  			"	} \n" +
  			"	else if (acc < 0.4) \n" +
  			"	{ \n" +
  			"	acc = 0.0; \n" +
  			"	} \n" +
  			"	else \n" +
  			"	{ \n" +
  			"	acc = (acc - 0.4) * 2.5;\n" +
  			"	} \n" +
			"	gl_FragColor = in1 * acc + in3 * (1.0 - acc); \n" +
			"}\n"
		;
		
		/**
		 * Same blend as the OES variant, but inputImageTexture2 is a plain sampler2D and no
		 * extension line is needed; the two strings must be changed together so both background
		 * styles behave alike.
		 */
		private static final String mPelnotecFragmentShader2D = 
		    "precision mediump float;\n" +
		    "varying vec2 vCameraCoord;\n" +
			"varying vec2 vBackgroundCoord;\n" +
			"varying vec2 vMaskCoord;\n" +
			"uniform sampler2D inputImageTexture;\n" +    //input camera -> v_camera_coord
			"uniform sampler2D inputImageTexture2;\n" +    //input background -> v_background_coord
			"uniform sampler2D inputImageTexture3;\n" +    //input mask
			"void main() \n" +
			"{\n" +
			"	vec4 in1 = texture2D(inputImageTexture, vCameraCoord); \n" +
			"	vec4 in3 = texture2D(inputImageTexture2, vBackgroundCoord); \n" +
  			"	float rx = 2.0 / 320.0; \n" +
  			"	float ry = 2.0 / 180.0; \n" +
  			"	vec2 idx[25]; \n" +
  			"	idx[0] = vCameraCoord + vec2(-2.0 * rx, -2.0 * ry); \n" +
  			"	idx[1] = vCameraCoord + vec2(-1.0 * rx, -2.0 * ry); \n" +
  			"	idx[2] = vCameraCoord + vec2(0.0 * rx, -2.0 * ry); \n" +
  			"	idx[3] = vCameraCoord + vec2(1.0 * rx, -2.0 * ry); \n" +
  			"	idx[4] = vCameraCoord + vec2(2.0 * rx, -2.0 * ry); \n" +
  			"	idx[5] = vCameraCoord + vec2(-2.0 * rx, -1.0 * ry); \n" +
  			"	idx[6] = vCameraCoord + vec2(-1.0 * rx, -1.0 * ry); \n" +
  			"	idx[7] = vCameraCoord + vec2(0.0 * rx, -1.0 * ry); \n" +
  			"	idx[8] = vCameraCoord + vec2(1.0 * rx, -1.0 * ry); \n" +
  			"	idx[9] = vCameraCoord + vec2(2.0 * rx, -1.0 * ry); \n" +
  			"	idx[10] = vCameraCoord + vec2(-2.0 * rx, 0.0 * ry);\n" +
  			"	idx[11] = vCameraCoord + vec2(-1.0 * rx, 0.0 * ry); \n" +
  			"	idx[12] = vCameraCoord + vec2(0.0 * rx, 0.0 * ry); \n" +
  			"	idx[13] = vCameraCoord + vec2(1.0 * rx, 0.0 * ry); \n" +
  			"	idx[14] = vCameraCoord + vec2(2.0 * rx, 0.0 * ry); \n" +
  			"	idx[15] = vCameraCoord + vec2(-2.0 * rx, 1.0 * ry); \n" +
  			"	idx[16] = vCameraCoord + vec2(-1.0 * rx, 1.0 * ry); \n" +
  			"	idx[17] = vCameraCoord + vec2(0.0 * rx, 1.0 * ry); \n" +
  			"	idx[18] = vCameraCoord + vec2(1.0 * rx, 1.0 * ry); \n" +
  			"	idx[19] = vCameraCoord + vec2(2.0 * rx, 1.0 * ry); \n" +
  			"	idx[20] = vCameraCoord + vec2(-2.0 * rx, 2.0 * ry); \n" +
  			"	idx[21] = vCameraCoord + vec2(-1.0 * rx, 2.0 * ry); \n" +
  			"	idx[22] = vCameraCoord + vec2(0.0 * rx, 2.0 * ry); \n" +
  			"	idx[23] = vCameraCoord + vec2(1.0 * rx, 2.0 * ry); \n" +
  			"	idx[24] = vCameraCoord + vec2(2.0 * rx, 2.0 * ry); \n" +
  			"	float acc = 0.0; \n" +
  			"	float dev = 0.0; \n" +
  			"	for (int i = 0; i < 25; i++) \n" +
  			"	{ \n" +
  			"	vec4 ccolor = texture2D(inputImageTexture, idx[i]); \n" +
  			"	float cdis = -1.0 * ((ccolor.g - in1.g) * (ccolor.g - in1.g) + (ccolor.r - in1.r) * (ccolor.r - in1.r) + (ccolor.b - in1.b) * (ccolor.b - in1.b)) * 50.0; \n" +
  			"	float weight = exp(cdis); \n" +
  			"	acc += texture2D(inputImageTexture3, idx[i]).r * weight; \n" +
  			"	dev += weight; \n" +
  			"	} \n" +
  			"	acc /= dev; \n" +
  			"	if (acc > 0.8) \n" +
  			"	{ \n" +
  			"	acc = 1.0; \n" +
  			"	} \n" +
  			"	else if (acc < 0.4) \n" +
  			"	{ \n" +
  			"	acc = 0.0; \n" +
  			"	} \n" +
  			"	else \n" +
  			"	{ \n" +
  			"	acc = (acc - 0.4) * 2.5;\n" +
  			"	} \n" +
			"	gl_FragColor = in1 * acc + in3 * (1.0 - acc); \n" +
			"}\n"
		;
		
	/**
	 * Supplies the vertex buffer and sets the attribute pointers for draw; release nulls it, so
	 * draw needs it to be non-null.
	 */
	private ShaderUtils              m_shader_info = null;
    private float[] mMVPMatrix = new float[16];
    private float[] mCameraMatrix = new float[16];
    private float[] mBackgroundMatrix = new float[16];
    private float[] mMaskMatrix = new float[16];
	
	/**
	 * 0 selects the external-OES background shader and bind target; any other value selects the 2D
	 * ones. It starts at 1, so the 2D path is used until set_back_style says otherwise.
	 */
	private int m_back_style = 1;
	
    private int mProgram = 0;
    private int maPositionHandle = 0;
    private int maCoordHandle = 0;
    private int muMVPMatrixHandle = 0;
    private int mCameraMatrixHandle = 0;
    private int mBackgroundMatrixHandle = 0;
    private int mMaskMatrixHandle = 0;
    /**
     * Uniform locations: mTextureHandler is the camera sampler (unit 0), mTextureHandler1 the
     * background sampler (unit 2), and mTextureHandler2 the mask sampler (unit 1).
     */
    private int mTextureHandler = 0;
    private int mTextureHandler1 = 0;
    private int mTextureHandler2 = 0;
    
	public PelnotecBlendShader(int style)
	{
		// The style goes only to the vertex helper; m_back_style keeps its initial value.
		m_shader_info = new ShaderUtils(style);
	}
		
	/**
	 * Camera and mask matrices stay identity; the background matrix maps v to 1 - v, so v = 0.25
	 * samples at 0.75. Always returns 0.
	 */
	private int createVertex()
	{
		Matrix.setIdentityM(mMVPMatrix, 0);
	  	Matrix.setIdentityM(mCameraMatrix, 0);
	  	
	  	// background coordinates are flipped vertically
	  	Matrix.setIdentityM(mBackgroundMatrix, 0);
	  	// Column-major layout: element 5 scales y by -1 and element 13 is the y translation of +1.
	  	mBackgroundMatrix[5] = -1.0f;
	  	mBackgroundMatrix[13] = 1.0f;
	  	
	  	Matrix.setIdentityM(mMaskMatrix, 0);
    
    	return 0;
	}	

	/**
	 * Returns 0 when the style is unchanged, with no GL work; otherwise it returns the result of
	 * rebuilding the program.
	 */
	public int set_back_style(int style)
	{
		int nRet = -1;
		
		if (m_back_style != style)
		{
			// Stored before the rebuild because ConfigParam reads m_back_style to pick the
			// fragment shader.
			m_back_style = style;
			// The old program is deleted before ConfigParam replaces mProgram and every cached
			// location with values from the new program.
			GLES20.glDeleteProgram(mProgram);
			
			nRet = ConfigParam();
		}
		else
		{
			nRet = 0;
		}

		return nRet;
	}

	/**
	 * Returns 0 on success or the first negative result from ConfigParam.
	 */
	public int init()
	{
		int nRet = -1;
		
		nRet = createVertex();
		if (nRet < 0)
			return nRet;
		
	
    	mProgram = 0;

		nRet = ConfigParam();
		if (nRet <0)
    		return nRet;
       
        GlUtil.checkGlError("glBindTexture");
		
		return nRet;
	}	
	
	/**
	 * textureID1 is the camera image, textureID2 the mask and textureID3 the background. Returns 0
	 * after drawing, or the first negative GL check result.
	 */
	public int draw(int textureID1, int textureID2, int textureID3)
	{
		int nRet = -1;
		
		// The program must be current before the glUniform1i calls below, since they set sampler
		// units on the current program.
		GLES20.glUseProgram(mProgram);
        nRet = GlUtil.checkGlError("glUseProgram");
        if (nRet < 0)
        	return nRet;
        
	    GLES20.glUniform1i(mTextureHandler1, 2);
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
	    // The target must match the sampler type compiled for the current m_back_style: external
	    // OES for style 0, GL_TEXTURE_2D otherwise.
	    GLES20.glBindTexture((m_back_style == 0)?GLES11Ext.GL_TEXTURE_EXTERNAL_OES:GLES20.GL_TEXTURE_2D, textureID3);
        nRet = GlUtil.checkGlError("glBindTexture");
        if (nRet < 0)
        	return nRet;
        
	    GLES20.glUniform1i(mTextureHandler, 0);
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID1);
        nRet = GlUtil.checkGlError("glBindTexture");
        if (nRet < 0)
        	return nRet;
        
	    // The mask texture goes on unit 1, which feeds inputImageTexture3 through
	    // mTextureHandler2.
	    GLES20.glUniform1i(mTextureHandler2, 1);
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID2);
        nRet = GlUtil.checkGlError("glBindTexture");
        if (nRet < 0)
        	return nRet;
        
        FloatBuffer vertw = m_shader_info.get_buffer();
		
		// Points aPosition and aCoordv at the helper's buffer; a negative result stops the draw
		// before any uniforms are uploaded.
		nRet = m_shader_info.setPointer(vertw, maPositionHandle, maCoordHandle);
		if (nRet < 0)
        	return nRet;

		// Matrices are uploaded on every draw, so changes to these arrays take effect on the next
		// frame.
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mCameraMatrixHandle, 1, false, mCameraMatrix, 0);
		GLES20.glUniformMatrix4fv(mBackgroundMatrixHandle, 1, false, mBackgroundMatrix, 0);
		GLES20.glUniformMatrix4fv(mMaskMatrixHandle, 1, false, mMaskMatrix, 0);
		
    	// Four vertices as a triangle strip form one quad covering the target.
    	GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        nRet = GlUtil.checkGlError("glDrawArrays");
        if (nRet < 0)
        	return nRet;
    	
    	GLES20.glFlush();
    	
    	GLES20.glDisableVertexAttribArray(maPositionHandle);
		GLES20.glDisableVertexAttribArray(maCoordHandle);
		
	    // The active unit was last set to GL_TEXTURE1, so these unbinds apply to that unit.
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	    if (m_back_style == 0)
	    	GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);   	
    	GLES20.glUseProgram(0);

		
		return nRet;
	}
	
	/**
	 * The vertex helper and the GL program are released. draw cannot run afterwards because it
	 * reads its buffer from that helper.
	 */
	public int release()
	{	
		if (m_shader_info != null)
		{
			m_shader_info.release();
			m_shader_info = null;
		}
		
		// Resetting to 0 means a repeated release does not delete the same program twice.
		if (mProgram != 0)
		{
			GLES20.glDeleteProgram(mProgram);
			mProgram = 0;
		}
		
		return 0;
	}
	
	private int ConfigParam()
	{
		int nRet = -1;
		
        // The fragment shader is chosen by m_back_style at build time, so a style change needs a
        // new program, which set_back_style provides.
        mProgram = GlUtil.createProgram(mPelnotecVertexShader, (m_back_style == 0)?mPelnotecFragmentShaderOES:mPelnotecFragmentShader2D);
        // A failed build returns -1 before any location lookups, leaving the earlier handles in
        // place.
        if (mProgram <= 0)
        {
            return -1;
        }

        // Each lookup is followed by a GL error check, and the first negative check ends the setup
        // with that value.
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        nRet = GlUtil.checkGlError("glGetAttribLocation maPositionHandle");
        if (nRet <0)
        	return nRet;
        
        maCoordHandle = GLES20.glGetAttribLocation(mProgram, "aCoordv");
        nRet = GlUtil.checkGlError("glGetAttribLocation maCoordHandle");
        if (nRet <0)
        	return nRet;
        
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        nRet = GlUtil.checkGlError("glGetUniformLocation muMVPMatrixHandle");
        if (nRet <0)
        	return nRet;
        
        mCameraMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uCameraMatrix");
        nRet = GlUtil.checkGlError("glGetUniformLocation mCameraMatrixHandle");
        if (nRet <0)
        	return nRet;
        
        mBackgroundMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uBackgroundMatrix");
        nRet = GlUtil.checkGlError("glGetUniformLocation mBackgroundMatrixHandle");
        if (nRet <0)
        	return nRet;
        
        mMaskMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMaskMatrix");
        nRet = GlUtil.checkGlError("glGetUniformLocation mMaskMatrixHandle");
        if (nRet <0)
        	return nRet;

        mTextureHandler = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
        nRet = GlUtil.checkGlError("glGetUniformLocation mTextureHandler");
        if (nRet <0)
        	return nRet;
        
        mTextureHandler1 = GLES20.glGetUniformLocation(mProgram, "inputImageTexture2");  
        nRet = GlUtil.checkGlError("glGetUniformLocation mTextureHandler1");
        if (nRet <0)
        	return nRet;
       
        mTextureHandler2 = GLES20.glGetUniformLocation(mProgram, "inputImageTexture3");
        nRet = GlUtil.checkGlError("glGetUniformLocation mTextureHandler2");
        if (nRet <0)
        	return nRet;

        return nRet;
	}
}
