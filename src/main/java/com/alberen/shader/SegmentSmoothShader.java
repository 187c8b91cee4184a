/*
 * Smooths a mask over time by blending each new frame's red channel with a stored earlier result
 * in a fragment shader. On the first render the input is saved into a private FBO and returned
 * unchanged. Later calls draw the blend, then save either the blended output or the raw input,
 * chosen by the accumulate flag, for the next call. Before each draw the shader listener binds the
 * saved texture to unit 1 and uploads the mix ratio. init must run before render, since the saving
 * FBO takes its size from init.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

/**
 * 本函数 下一帧是依赖 上一帧的数据(非上一帧 而是 此函数上次保存的结果)
 * 此函数会修改 上一帧的数据
 */

public class SegmentSmoothShader extends BaseRectShaderFBO {

    private static final String TAG = "SegmentSmoothShader";

    /**
     * Uniform locations fetched when the program is set up and used by set_additional_parame on
     * every draw.
     */
    private int mPreHandle = 0;
    private int mCombineRatioHandle = 0;

    /**
     * Weight of the new frame in mix. For example, with 0.65, a previous value of 1.0 and a new
     * value of 0.0 blend to 0.35.
     */
    private float m_combineRatio = 0.65f;

    //是否是累积效果 true 本次新帧效果 累积到上次帧上
    //false 则 本次新帧效果 叠加在本次新帧上
    private boolean m_bUseAccu = false;

    private int m_width = 0;
    private int m_height = 0;


    private BaseRectShaderFBO m_preFBO;
    /**
     * A value of -1 means nothing is saved yet; render uses it to detect the first frame.
     */
    private int m_preTexId = -1;

    public SegmentSmoothShader() {

    }

    public  int release() {

        if(m_preFBO != null) {
            m_preFBO.release();
            m_preFBO = null;
        }
        // Resetting the id makes the next render treat its input as a first frame again.
        m_preTexId = -1;


        super.release();

        return 0;
    }

    @Override
    public  int init(int style, int width, int height) {


        m_width = width;
        m_height = height;


        super.getBaseRectShader().setShaderListener(new ShaderCb() {

            @Override
            public int init_additional_parame(int mProgramID) {

                // Only the saved-frame sampler is looked up here; sTexture is not queried in this
                // class.
                mPreHandle = GLES20.glGetUniformLocation(mProgramID, "sPreTexture");

                int nRet = GlUtil.checkGlError("glGetUniformLocation sPreTexture");

                if(nRet < 0) {
                    return nRet;
                }

                mCombineRatioHandle = GLES20.glGetUniformLocation(mProgramID, "combine_with_previous_ratio");

                nRet = GlUtil.checkGlError("glGetUniformLocation mCombineRatioHandle");

                return nRet;
            }

            @Override
            public int set_additional_parame() {

                int nRet  = 0;


                // Points the sampler at unit 1, where the saved texture is bound next.
                GLES20.glUniform1i(mPreHandle, 1);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

                nRet = GlUtil.checkGlError("glActiveTexture");

                if(nRet < 0) {
                    return nRet;
                }

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_preTexId);

                nRet = GlUtil.checkGlError("glBindTexture");

                if(nRet < 0) {
                    return nRet;
                }

                // A location of -1 means the program has no such active uniform, so the upload is
                // skipped.
                if(mCombineRatioHandle >= 0) {
                    GLES20.glUniform1f(mCombineRatioHandle, m_combineRatio);
                }

                return nRet;
            }

            @Override
            public int draw_end() {

                return 0;
            }

            @Override
            public String getFragmentShader(int style) {

                // Only the red channel carries the mask, and the blended value is written to both
                // red and alpha.
                final String COPY_FRAGMENT_2D_SHADER =
                        "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n"+
                                "uniform sampler2D sTexture;\n" +
                                "uniform sampler2D sPreTexture;\n" +

                                "uniform float combine_with_previous_ratio;\n"+

                                "void main() {\n" +


                                "float new_mask_value = texture2D(sTexture, vTextureCoord).r;\n"+
                                "float prev_mask_value = texture2D(sPreTexture, vTextureCoord).r;\n"+
                                //temporal smoothness
                                // Incorporate knowledge of previous frame
                                "const float c1 = 5.68842;\n"+
                                "const float c2 = -0.748699;\n"+
                                "const float c3 = -57.8051;\n"+
                                "const float c4 = 291.309;\n"+
                                "const float c5 = -624.717;\n"+
                                "float t = new_mask_value - 0.5;\n"+
                                "float x = t * t;\n"+
                                "float uncertainty = 1.0 - min(1.0, x * (c1 + x * (c2 + x * (c3 + x * (c4 + x * c5)))));\n"+

                                "new_mask_value = mix(prev_mask_value, new_mask_value, combine_with_previous_ratio);\n"+
                                "gl_FragColor = vec4(new_mask_value, 0.0, 0.0, new_mask_value);\n"+
                        "}\n";

                return COPY_FRAGMENT_2D_SHADER;
            }

            @Override
            public String getVertexShader() {

                final  String COPY_VERTEX_SHADER =
                        "";

                return COPY_VERTEX_SHADER;
            }
        });

        return super.init(style, width, height);
    }

    public void setCombineRatio(float combineRatio) {
        this.m_combineRatio = combineRatio;
    }

    public void setUseAccu(boolean bUsevAccu) {
        this.m_bUseAccu = bUsevAccu;
    }

    public  int render(int in_texId) {

        // On the first call no earlier result exists, so this input is stored and passed through
        // unblended.
        if(m_preTexId < 0) {
            //第一次保存
            priSave(in_texId);
            return in_texId;
        }
        else {

            int texId = super.render(in_texId);

            // With accumulation the blended output is stored, so each result feeds the next;
            // otherwise the raw input is stored and only one previous frame is blended in.
            if(m_bUseAccu == true) {
                priSave(texId);
            }
            else {
                priSave(in_texId);
            }

            return texId;
        }

    }

    private void priSave(int in_texId) {

        // Created on the first save, using the size captured in init.
        if(m_preFBO == null) {
            m_preFBO = new BaseRectShaderFBO();
            m_preFBO.init(1, m_width, m_height);
        }

        // The saved id is the copy FBO's output texture, not the input id.
        m_preTexId = m_preFBO.render(in_texId);

    }


}
