/*
 * Draws one textured quad into the current GL target with a program built either from
 * callback-supplied shader sources or from the built-in copy shaders. When a face-shape fragment
 * shader is set, it also feeds twelve normalized face anchor points and a height-to-width ratio as
 * uniforms. init or reloadLiquifyShader compiles the program through ConfigParam and caches its
 * attribute and uniform locations. draw then reuses those handles, the ShaderUtils vertex buffer
 * and the matrix arrays on each frame. The optional ShaderCb is asked for sources and extra
 * uniforms when the program is built, and is called before and after each draw call.
 */
package com.alberen.utils;

import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.nativecore.utils.LogDebug;
import com.renroza.GlUtil;

import java.nio.FloatBuffer;

public class FaceShapeFatShader
{
    private static final String TAG = "FaceShapeFatShader";
    /**
     * Passes positions through the MVP matrix and transforms texture coordinates by uSTMatrix;
     * ConfigParam uses it whenever the callback yields no vertex source.
     */
    private static final String COPY_VERTEX_SHADER =
        "uniform mat4 uMVPMatrix;\n" +
        "uniform mat4 uSTMatrix;\n" +
        "attribute vec4 aPosition;\n" +
        "attribute vec4 aTextureCoord;\n" +
        "varying vec2 textureCoordinate;\n" +
        "void main() {\n" +
        "  gl_Position = uMVPMatrix * aPosition;\n" +
        "  textureCoordinate = (uSTMatrix * aTextureCoord).xy;\n" +
        "}\n";
    
    /**
     * Plain sampler2D copy, used as the fragment source whenever no face-shape shader is set and
     * the callback yields none; its uniform and varying names match those ConfigParam looks up.
     */
    private static final String COPY_FRAGMENT_2D_SHADER = 
                    "precision mediump float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}\n";

    private String m_face_shader = null;
    /**
     * Turns on the face-point and aspect-ratio uniforms in ConfigParam and draw; it is true only
     * while a non-empty custom fragment shader is set.
     */
    private boolean m_bUseFaceShape = false;
    private ShaderUtils m_shader_info;
    

    /**
     * Bit flags for init's copy_style. COPY_BLEND must be present for either blend-function flag
     * to matter: 2|4 = 6 gives SRC_ALPHA/ONE_MINUS_SRC_ALPHA, and 2|8 = 10 gives
     * ONE/ONE_MINUS_SRC_ALPHA, while 4 alone or COPY_DIRECT leaves blending off.
     */
    public static final int COPY_DIRECT = 1;
    public static final int COPY_BLEND = 2;
    public static final int COPY_BLEND_SRC_ONEMINUSSRC = 4;//dst.rgb = src.rgb * src.a + dst.rgb * ( 1 - src.a )
    public static final int COPY_BLEND_ONE_ONEMINUSSRC = 8;//dst.rgb = src.rgb + dst.rgb * ( 1 - src.a )    

    

    /**
     * Length of both mFaceLocationHandle and mFacePatPoints, and the number of locationN uniforms
     * queried, location0 through location11.
     */
    public static final int S_SHADER_FACE_POINT_CNT = 12;
    
    
    private float[] mMVPMatrix;
    private float[] mSTMatrix;
    /**
     * These are the matrices actually uploaded in draw; init points them at the owned identity
     * matrices, and the setters replace them with caller arrays by reference.
     */
    private float[] mTmpVertaxMat = null;
    private float[] mTmpTextureMat = null;
    private ShaderCb m_shader_cb = null;

    private int m_copy_style = COPY_DIRECT;
    private int m_shader_style = 0;

    private int maPositionHandle = 0;
    private int maTextureHandle = 0;
    private int mSampleHandle = 0;
    private int muMVPMatrixHandle = 0;
    private int muSTMatrixHandle = 0;
    /**
     * Sent to uAspRationY; it keeps its last value whenever draw receives a non-positive buffer
     * width.
     */
    private float mAspRatio = 1.7778f;
    private int muAspRatioHandle = 0;
    private int mProgram = 0;
    /**
     * A value of -1 marks a uniform that is absent from the program; draw skips those, so a face
     * shader may declare only some of the twelve locations.
     */
    private int[] mFaceLocationHandle = new int[S_SHADER_FACE_POINT_CNT];
    /**
     * Reused on every draw, so getNormalFacePoint returns the same array each call and overwrites
     * its contents per frame.
     */
    private float[][] mFacePatPoints;
    public FaceShapeFatShader(int bufferSize)
    {

        // Starts with the plain copy shader until setFaceShapeShader supplies another one.
        m_face_shader = COPY_FRAGMENT_2D_SHADER;
        m_shader_info = new ShaderUtils(bufferSize);        
        mMVPMatrix = new float[16];
        mSTMatrix = new float[16];
        mFacePatPoints = new float[S_SHADER_FACE_POINT_CNT][2];
    }

    private boolean priIsFaceShapeOpend()
    {
        return m_bUseFaceShape;
    }

    /**
     * Takes effect on the next ConfigParam run (init or reloadLiquifyShader); null or empty
     * reverts to the copy shader and turns the face uniforms off.
     */
    public void setFaceShapeShader(String face_shader)
    {
        if((face_shader != null)&&(!face_shader.equals("")))
        {
            m_face_shader = face_shader;
            m_bUseFaceShape = true;
        }
        else
        {
            m_face_shader = COPY_FRAGMENT_2D_SHADER;
            m_bUseFaceShape = false;
        }
    }

    public void setShaderListener(ShaderCb shader_cb)
    {
        m_shader_cb = shader_cb;
    }

    /**
     * Frees the vertex buffer holder and the GL program; init can rebuild the program but not the
     * buffer holder, which is only created in the constructor.
     */
    public int release()
    {
        if(m_shader_info != null)
        {
            m_shader_info.release();
            m_shader_info = null;
        }
        if(mProgram > 0)
        {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        return 0;
    }

    /**
     * Stores the array reference, so later edits by the caller reach the next draw; init
     * overwrites this field, so call the setter after init.
     */
    public void setVertexMat(float[] vertexMat)
    {
        mTmpVertaxMat = vertexMat;
    }
    public void setTextureMat(float[] textureMat)
    {
        mTmpTextureMat = textureMat;
    }
    /**
     * shader_style is also passed to the callback's getFragmentShader, and copy_style holds the
     * COPY_* bits. Handles and matrices are reset before the rebuild, so nothing from a previous
     * program carries over; the return value is ConfigParam's status, negative on failure.
     */
    public int init(int shader_style, int copy_style)
    {
        for(int i = 0; i < mFaceLocationHandle.length; i++)
        {
            mFaceLocationHandle[i] = -1;
        }
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.setIdentityM(mSTMatrix, 0);
        mTmpVertaxMat = mMVPMatrix;
        mTmpTextureMat = mSTMatrix;
        this.m_copy_style = copy_style;
        this.m_shader_style = shader_style;
        if(mProgram > 0)
        {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        return ConfigParam();
    }

    /**
     * Swaps in the new fragment shader and rebuilds the program with the current shader and copy
     * styles, keeping any matrices set earlier.
     */
    public int reloadLiquifyShader(String face_shader)
    {
        setFaceShapeShader(face_shader);
        // delete exist program
        GLES20.glDeleteProgram(mProgram);

        return ConfigParam();
    }

    /**
     * Builds the program and caches its locations. Sources come from the callback first: an empty
     * vertex source falls back to COPY_VERTEX_SHADER, and an empty fragment source falls back to
     * m_face_shader. The program must expose aPosition, aTextureCoord, uMVPMatrix, uSTMatrix and
     * inputImageTexture, plus uAspRationY when face shape is on; otherwise -1 is returned.
     */
    private int ConfigParam()
    {            
        String vertex_shader = "";
        String fragment_shader = "";
        if(m_shader_cb != null)
        {
            vertex_shader = m_shader_cb.getVertexShader();
            fragment_shader = m_shader_cb.getFragmentShader(m_shader_style);                
        }
        if(vertex_shader.equals("")){
            vertex_shader= COPY_VERTEX_SHADER;
        }
        if(fragment_shader.equals(""))
            fragment_shader = m_face_shader;
        mProgram = GlUtil.createProgram(vertex_shader, fragment_shader);
        if (mProgram <= 0) {
            LogDebug.e(TAG, "faceshader create program error");
            return -1;
        }

        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");    
        // Each lookup is followed by a GL error check and a -1 check, so the first missing name
        // stops configuration with its own log line.
        int result = GlUtil.checkGlError("glGetAttribLocation aPosition");
        if(result < 0)
        {
            LogDebug.e(TAG, "glGetAttribLocation error");
            return result;
        }
        if (maPositionHandle == -1) {
            LogDebug.e(TAG, "maPositionHandle error");
            return -1;
        }

        maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        result = GlUtil.checkGlError("glGetAttribLocation aTextureCoord");
        if(result < 0)
        {
            LogDebug.e(TAG, "aTextureCoord error");
            return result;
        }
        if (maTextureHandle == -1) {
            LogDebug.e(TAG, "maTextureHandle error");
            return -1;
        }


        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        result = GlUtil.checkGlError("glGetUniformLocation uMVPMatrix");
        if(result < 0)
        {
            LogDebug.e(TAG, "uMVPMatrix error");
            return result;
        }
        if (muMVPMatrixHandle == -1) {
            LogDebug.e(TAG, "muMVPMatrixHandle error");
            return -1;
        }


        muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
        result = GlUtil.checkGlError("glGetUniformLocation uSTMatrix");
        if(result < 0)
        {
            LogDebug.e(TAG, "uSTMatrix error");
            return result;
        }
        if (muSTMatrixHandle == -1) {
            LogDebug.e(TAG, "muSTMatrixHandle error");
            return -1;
        }

        mSampleHandle = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
        result = GlUtil.checkGlError("glGetUniformLocation mSampleHandle");
        if(result < 0)
        {
            LogDebug.e(TAG, "inputImageTexture error");
            return result;
        }
        if (mSampleHandle == -1) {
            LogDebug.e(TAG, "mSampleHandle error");
            return -1;
        }

        
        // The location uniforms are optional: a -1 location is kept, and only a GL error aborts.
        // The aspect-ratio uniform below is different and must exist.
        if(priIsFaceShapeOpend())
        {
            String tmp_str = "";
            for(int i = 0; i < mFaceLocationHandle.length; i++)
            {
                tmp_str = "location" + i;
                mFaceLocationHandle[i] = GLES20.glGetUniformLocation(mProgram, tmp_str);
                int location_result = GlUtil.checkGlError("glGetUniformLocation mFaceLocationHandle");
                if(location_result < 0)
                {
                    LogDebug.e(TAG, "location error");
                    return location_result;
                }
            }

            muAspRatioHandle = GLES20.glGetUniformLocation(mProgram, "uAspRationY");
            result = GlUtil.checkGlError("glGetUniformLocation uAspRationY");
            if(result < 0)
            {
                LogDebug.e(TAG, "uAspRationY error");
                return result;
            }
            if (muAspRatioHandle == -1) {
                LogDebug.e(TAG, "muAspRatioHandle error");
                return -1;
            }

        }
        if(m_shader_cb != null)
        {
            // A negative callback result is logged and returned; without a callback, the method
            // returns the last non-negative check status.
            result = m_shader_cb.init_additional_parame(mProgram);
            if(result < 0)
            {
                LogDebug.e(TAG, "init_additional_parame error");
            }
        }
        return result;
    }

    /**
     * Maps pixel landmarks to 0..1 coordinates by dividing by the buffer size, averaging pairs or
     * quads of landmarks for some slots, then inverts y. eventpoint needs at least 82 entries,
     * since index 81 is read; a null array zeroes all twelve points instead.
     */
    private float[][] getNormalFacePoint(PointF[] eventpoint, float buffwidth, float buffheight)
    {
        
        if(eventpoint != null)
        {
            // bottom of right eycal point, 4, 9, 14
            mFacePatPoints[0][0] = eventpoint[4].x/buffwidth;
            mFacePatPoints[0][1] = eventpoint[4].y/buffheight;

            mFacePatPoints[1][0] = eventpoint[9].x/buffwidth;
            mFacePatPoints[1][1] = eventpoint[9].y/buffheight;

            mFacePatPoints[2][0] = eventpoint[14].x/buffwidth;
            mFacePatPoints[2][1] = eventpoint[14].y/buffheight;

            //nasion 67,70
            mFacePatPoints[3][0] = (eventpoint[67].x + eventpoint[70].x)/(2*buffwidth);
            // Averaging example: x values 300 and 340 in a 640-wide buffer give (300 + 340) / 1280
            // = 0.5.
            mFacePatPoints[3][1] = (eventpoint[67].y + eventpoint[70].y)/(2*buffheight);
            //mouse left and right 42 ,48
            mFacePatPoints[4][0] = (eventpoint[42].x + eventpoint[48].x)/(2*buffwidth);
            mFacePatPoints[4][1] = (eventpoint[42].y + eventpoint[48].y)/(2*buffheight);
            //nosewing left and right 54 ,60
            mFacePatPoints[5][0] = (eventpoint[54].x + eventpoint[60].x)/(2*buffwidth);
            mFacePatPoints[5][1] = (eventpoint[54].y + eventpoint[60].y)/(2*buffheight);
            //jowl left, 75, jowl right, 81
            mFacePatPoints[6][0] = eventpoint[75].x/buffwidth;
            mFacePatPoints[6][1] = eventpoint[75].y/buffheight;

            mFacePatPoints[7][0] = eventpoint[81].x/buffwidth;
            mFacePatPoints[7][1] = eventpoint[81].y/buffheight;
            
            // eyebrow external endpoint left Brow_Left = 3, right, Brow_Right = 15
            mFacePatPoints[8][0] = eventpoint[3].x/buffwidth;
            mFacePatPoints[8][1] = eventpoint[3].y/buffheight;

            mFacePatPoints[9][0] = eventpoint[15].x/buffwidth;
            mFacePatPoints[9][1] = eventpoint[15].y/buffheight;

            // four corners of eyes
            mFacePatPoints[10][0] = (eventpoint[21].x + eventpoint[22].x+eventpoint[26].x+eventpoint[27].x)/(4*buffwidth);
            mFacePatPoints[10][1] = (eventpoint[21].y + eventpoint[22].y+eventpoint[26].y+eventpoint[27].y)/(4*buffheight);

            mFacePatPoints[11][0] = (eventpoint[31].x + eventpoint[32].x+eventpoint[36].x+eventpoint[37].x)/(4*buffwidth);
            mFacePatPoints[11][1] = (eventpoint[31].y + eventpoint[32].y+eventpoint[36].y+eventpoint[37].y)/(4*buffheight);

            // Inverts y for every slot: a point at y = 320 in a 1280-high buffer first gives 0.25,
            // then 0.75.
            for(int i = 0; i < mFacePatPoints.length; i++)
            {
                mFacePatPoints[i][1] = 1.0f - mFacePatPoints[i][1];
            }
            
        }
        else
        {
            for(int i = 0; i < mFacePatPoints.length; i++)
            {
                mFacePatPoints[i][0] = mFacePatPoints[i][1] = 0.0f;
            }

        }
        
        return mFacePatPoints;
    }

    /**
     * Renders one frame: binds the program, texture and vertex data, uploads the matrices and face
     * uniforms, draws a four-vertex strip, then undoes the bindings. face_point may be null, in
     * which case all points become zero. Any GL or callback failure returns its negative code at
     * once.
     */
    public int draw(int textureIn, PointF[] face_point, float face_buffwidth, float face_buffheight)
    {

        GLES20.glUseProgram(mProgram);
        int result = GlUtil.checkGlError("glUseProgram");
        if(result < 0)
            return result;

        // Blending is set up on each call and switched off again after a successful draw.
        if((m_copy_style & COPY_BLEND) != 0 )
        {
            GLES20.glEnable(GLES20.GL_BLEND);
            result = GlUtil.checkGlError("glEnable");
            if(result < 0)
                return result;
            
            // The SRC_ALPHA flag wins when both blend-function flags are set; with neither,
            // ZERO/ZERO writes zero to the target.
            if((m_copy_style & COPY_BLEND_SRC_ONEMINUSSRC) != 0)
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            else if((m_copy_style & COPY_BLEND_ONE_ONEMINUSSRC) != 0)
            {
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
            else
                GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ZERO);

        }
        
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        result = GlUtil.checkGlError("glActiveTexture");
        if(result < 0)
            return result;
        
        // shader style 0: OES texture, 1: 2D texture, 2: cube map
        int type_textue = 0;
        if(0 == m_shader_style)
            type_textue = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        else if(1 == m_shader_style)
            type_textue = GLES20.GL_TEXTURE_2D;
        else if(2 == m_shader_style)
            type_textue = GLES20.GL_TEXTURE_CUBE_MAP;
        
        GLES20.glBindTexture(type_textue, textureIn);
        result = GlUtil.checkGlError("glBindTexture");
        if(result < 0)
            return result;
                      
        // Hands the shared buffer and both attribute locations to setPointer; the two attribute
        // arrays are disabled again at the end of draw.
        FloatBuffer buf = m_shader_info.get_buffer();    
        result = m_shader_info.setPointer(buf, maPositionHandle, maTextureHandle);
        if(result < 0)
            return result;
        
        GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mTmpVertaxMat, 0);
        GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mTmpTextureMat, 0);

        //set faceshape parame
        if(priIsFaceShapeOpend())
        {           
            
            // The returned array is mFacePatPoints itself, so tmpFacepoint is never null here.
            float[][] tmpFacepoint = getNormalFacePoint(face_point, face_buffwidth, face_buffheight);
            if(tmpFacepoint != null)
            {
                for(int i = 0; i < mFaceLocationHandle.length; i++)
                {
                    if(-1 != mFaceLocationHandle[i])
                        GLES20.glUniform2fv(mFaceLocationHandle[i], 1, tmpFacepoint[i], 0);
                }
            }


            if(-1 != muAspRatioHandle)
            {
                // Example: a 640x480 face buffer gives 480 / 640 = 0.75, while a zero width keeps
                // the previous ratio.
                if(face_buffwidth > 0 )
                    mAspRatio = face_buffheight/face_buffwidth;
                
                GLES20.glUniform1f(muAspRatioHandle, mAspRatio);
            }
            
        }
        if(m_shader_cb != null)
        {
            result = m_shader_cb.set_additional_parame();
            if(result < 0)
                return result;
        }

        // Four vertices drawn as a triangle strip form one quad from the shared buffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        result = GlUtil.checkGlError("glDrawArrays");
        if(result < 0)
            return result;
        
        GLES20.glFlush();

        if((m_copy_style & COPY_BLEND) != 0)
        {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        
        // draw_end runs after the flush and the blend reset, but before the attribute arrays,
        // texture and program are unbound.
        if(m_shader_cb != null)
            m_shader_cb.draw_end();
        
        GLES20.glDisableVertexAttribArray(maPositionHandle);
        GLES20.glDisableVertexAttribArray(maTextureHandle);
        GLES20.glBindTexture(type_textue, 0);
        GLES20.glUseProgram(0);

        return result;
    }

}
