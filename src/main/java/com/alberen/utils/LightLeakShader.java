/*
 * Composites an image texture with a mask texture in one draw, using a fixed pass-through vertex
 * shader and a fragment shader that only the ShaderCb callback can provide. init sets both
 * matrices to identity and builds the program through ConfigParam. draw binds the image on unit 0
 * and the mask on unit 1, uploads the matrices and draws a four-vertex strip from the ShaderUtils
 * buffer. Each GL step is checked, and the first negative status is returned.
 */
package com.alberen.utils;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renroza.GlUtil;

import java.nio.FloatBuffer;

@SuppressLint("NewApi")
public class LightLeakShader {

    private static final String TAG = "LightLeakShader";

    /**
     * Declares aPosition, aCoordv, uMVPMatrix and uImgMatrix, the names ConfigParam looks up;
     * ConfigParam also asks the fragment shader for imgTexture and maskTexture.
     */
    private static final String mLightLeakVertexShader =
        "uniform mat4 uMVPMatrix;\n" +
        "uniform mat4 uImgMatrix;\n" +
        "attribute vec4 aPosition;\n" +
        "attribute vec4 aCoordv;\n" +
        "varying vec2 vImgCoord;\n" +
        "void main() {\n" +
        "  gl_Position = uMVPMatrix * aPosition;\n" +
        "  vImgCoord  = (uImgMatrix * aCoordv).xy;\n" +
        "}\n";

    private ShaderUtils m_shader_info = null;
    private ShaderCb m_shader_cb = null;

    /**
     * Both matrices stay identity after init; no method here changes them.
     */
    private float[] mMVPMatrix = new float[16];
 
    private float[] mImgMatrix = new float[16];

    private int mProgram = 0;
    private int maPositionHandle = 0;
    private int maCoordHandle = 0;
    private int muMVPMatrixHandle = 0;
    private int mImgMatrixHandle = 0;
    private int mImgTexHandler = 0;
    private int mMaskTexHandler = 0;

    
    public LightLeakShader(int bufferSize)
    {
        m_shader_info = new ShaderUtils(bufferSize);
    }
    
    public void setShaderListener(ShaderCb shader_cb)
    {
        m_shader_cb = shader_cb;
    }

    private int createVertex()
    {
        
        Matrix.setIdentityM(mMVPMatrix, 0);
        
        Matrix.setIdentityM(mImgMatrix, 0);
        return 0;
    }

    /**
     * The do-while(false) lets any failed step break straight to the return. The status of the
     * last GL check is ignored, so the result is ConfigParam's.
     */
    public int init(){
        int result = 0;

        do
        {
            result = createVertex();
            if(result < 0)
                break;

            mProgram = 0;
            result = ConfigParam();
            if(result < 0)
                break;

            GlUtil.checkGlError("glBindTexture");            
            
        }while(false);
        
        return result;
    }

    /**
     * textureIn and textureMask are both bound as GL_TEXTURE_2D. Returns 0, or the first negative
     * status.
     */
    public int draw(int textureIn, int textureMask){
        int result = 0;

        do
        {
            
            GLES20.glUseProgram(mProgram);
            result = GlUtil.checkGlError("glUseProgram");
            if(result < 0)
                break;        
            
            // Sampler uniforms hold texture unit numbers, not texture names: imgTexture reads unit
            // 0 and maskTexture reads unit 1, matching the units activated next.
            GLES20.glUniform1i(mImgTexHandler, 0);
            
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);           
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIn);        
            result = GlUtil.checkGlError("glBindTexture");
            if(result < 0)
                break;

            GLES20.glUniform1i(mMaskTexHandler, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureMask);
            result = GlUtil.checkGlError("glBindTexture");
            if(result < 0)
                break;

            
           
            FloatBuffer buf = m_shader_info.get_buffer();
            result = m_shader_info.setPointer(buf, maPositionHandle, maCoordHandle);
            if(result < 0)
                break;

            GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);           
            GLES20.glUniformMatrix4fv(mImgMatrixHandle, 1, false, mImgMatrix, 0);                      
           
            if(m_shader_cb != null)
            {
                result = m_shader_cb.set_additional_parame();
                if(result < 0)
                    break;
            }
            
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            result = GlUtil.checkGlError("glDrawArrays");
            if(result < 0)
                break;
            
            GLES20.glFlush();
                              
            GLES20.glDisableVertexAttribArray(maPositionHandle);
            GLES20.glDisableVertexAttribArray(maCoordHandle);
            // Unit 1 is still active, so this clears the mask binding; the image stays bound on
            // unit 0, and unit 1 remains the active unit afterwards.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            
            GLES20.glUseProgram(0);
            
        }while(false);
        
        
        return result;
    }


    public int release(){
        if(mProgram != 0)
        {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        if(m_shader_info != null)
        {
            m_shader_info.release();
            m_shader_info = null;
        }
        return 0;
    }

    /**
     * Requires a callback that returns a non-empty fragment source for style 1, else -1. Locations
     * are only checked for GL errors, so a name missing from the program leaves its handle at -1
     * without failing.
     */
    private int ConfigParam()
    {            
        String fragment_shader = "";
        if(m_shader_cb != null)
            fragment_shader = m_shader_cb.getFragmentShader(1);

        if(fragment_shader.equals(""))
            return -1;
        mProgram = GlUtil.createProgram(mLightLeakVertexShader, fragment_shader);
        if (mProgram > 0) {
            maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
            int result = GlUtil.checkGlError("glGetAttribLocation maPositionHandle");
            if(result < 0)
                return result;

            maCoordHandle = GLES20.glGetAttribLocation(mProgram, "aCoordv");
            result = GlUtil.checkGlError("glGetAttribLocation maCoordHandle");
            if(result < 0)
                 return result;

            muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
            result = GlUtil.checkGlError("glGetUniformLocation muMVPMatrixHandle");
            if(result < 0)
                 return result;

            mImgMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uImgMatrix");
            result = GlUtil.checkGlError("glGetUniformLocation mCameraMatrixHandle");
            if(result < 0)
                 return result;

            mImgTexHandler = GLES20.glGetUniformLocation(mProgram, "imgTexture");
            result = GlUtil.checkGlError("glGetUniformLocation mTextureHandler");
            if(result < 0)
                 return result;

            mMaskTexHandler = GLES20.glGetUniformLocation(mProgram, "maskTexture");
            result = GlUtil.checkGlError("glGetUniformLocation mTextureHandler1");
            if(result < 0)
                 return result;

            // Without a callback, the status of the last lookup check is returned.
            if(m_shader_cb != null)
                result = m_shader_cb.init_additional_parame(mProgram);
            
            return result;

        } else {
            return -1;
        }
    }


    

}
