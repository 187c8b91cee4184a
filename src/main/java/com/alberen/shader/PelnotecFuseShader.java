/*
 * Composites a front and a back texture through a mask. init installs a ShaderCb on the base rect
 * shader that looks up the two extra sampler uniforms in the program. On each draw it binds the
 * textures given to setTextureId to units 1 and 2, while the mask comes from sTexture. The output
 * takes the back colour where the mask is 0 and the front colour where it is 1, and it is always
 * opaque.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class PelnotecFuseShader extends BaseRectShaderFBO{
    private static final String TAG = "PelnotecBlendShader";
    private static final String COPY_VERTEX_SHADER = "" +
            "";

    /**
     * mix weights the two colours by the mask's red channel, so a mask of 0.25 yields 0.75 of the
     * back colour plus 0.25 of the front colour. The alpha of either input is ignored.
     */
    private static final String COPY_FRAGMENT_2D_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D sFrontTexture;\n" +
            "uniform sampler2D sBackTexture;\n" +
            "void main() {\n" +
            "  \tfloat mask = texture2D(sTexture, vTextureCoord).r;\n" +
            "  \tvec4 frontColor = texture2D(sFrontTexture, vTextureCoord); \n"+
            "  \tvec4 backColor = texture2D(sBackTexture, vTextureCoord); \n"+
            "\tgl_FragColor.rgb = mix(backColor.rgb,frontColor.rgb,vec3(mask));\n"+
            "  \tgl_FragColor.a = 1.0;\n"+
            "}\n";


    private int mFrontHandle = 0;
    private int mBackHandle = 0;
    private int mFrontTexture = -1;
    private int mBackTexture = -1;
    private int m_width = 0;
    private int m_height = 0;
    @Override
    public int release(){
        super.release();
        return 0;
    }
    @Override
    public int init(final int type_id, final int width, int height){
        m_width = width;
        m_height = height;
        super.getBaseRectShader().setShaderListener(new ShaderCb() {
            @Override
            public int init_additional_parame(int program){
                int ret = 0;
                mFrontHandle = GLES20.glGetUniformLocation(program, "sFrontTexture");
                ret = GlUtil.checkGlError("glGetUniformLocation sFrontTexture");
                // sBackTexture is looked up only if the first lookup passed the error check, and a
                // negative result from either step is returned as is.
                if(ret>=0) {
                    mBackHandle = GLES20.glGetUniformLocation(program, "sBackTexture");
                    ret = GlUtil.checkGlError("glGetUniformLocation sBackTexture");
                }
                return ret;
            };
            @Override
            public int set_additional_parame(){
                int ret = 0;
                GLES20.glUniform1i(mFrontHandle, 1);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
                ret = GlUtil.checkGlError("glActiveTexture");
                if(ret<0)
                    return ret;
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrontTexture);
                ret = GlUtil.checkGlError("glBindTexture");
                if(ret<0)
                    return ret;

                // The back texture goes to unit 2 so it does not replace the front texture on unit
                // 1. Each unit is activated before its bind because glBindTexture acts on the
                // active unit.
                GLES20.glUniform1i(mBackHandle, 2);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 2);
                ret = GlUtil.checkGlError("glActiveTexture");
                if(ret<0)
                    return ret;
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBackTexture);
                ret = GlUtil.checkGlError("glBindTexture");
                return ret;
            }
            @Override
            public int draw_end(){
                return 0;
            }
            @Override
            public String getVertexShader(){
                return COPY_VERTEX_SHADER;
            }
            @Override
            public String getFragmentShader(int index){
                return COPY_FRAGMENT_2D_SHADER;
            }
        });
        return super.init(type_id, width, height);
    }
    /**
     * Both ids are read at every draw, so they must be set before render and may change between
     * frames. Until then each id is -1.
     */
    public void setTextureId(int front, int back){
        mFrontTexture = front;
        mBackTexture = back;
    }
    @Override
    public int render(int texture){return super.render(texture);}
}
