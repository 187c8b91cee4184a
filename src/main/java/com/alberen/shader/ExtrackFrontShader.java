/*
 * Cuts the foreground out of a colour texture using a mask. init registers a ShaderCb on the base
 * rect shader that looks up the sCurTexture uniform and, on each draw, binds the texture given to
 * setTextureName to unit 1. The shader reads the mask from sTexture. Pixels where the mask is at
 * least 0.5 keep their colour and become opaque, and all other pixels become transparent black.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

/**
 *
 * 保留前景，背景透明。
 */
public class ExtrackFrontShader extends BaseRectShaderFBO{
    private static final String TAG = "ExtrackFrontShader";
    private static final String COPY_VERTEX_SHADER = "" +
            "";

    /**
     * The mask's red channel is snapped to 0 or 1 at 0.5, so a mask of 0.49 gives colour 0 and
     * alpha 0, while 0.5 gives the full colour with alpha 1. The output colour is therefore
     * premultiplied by alpha.
     */
    private static final String COPY_FRAGMENT_2D_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D sCurTexture;\n" +
            "void main() {\n" +
            "  float mask = texture2D(sTexture, vec2(vTextureCoord.x,vTextureCoord.y)).r;\n" +
            "  if (mask < 0.5){mask = 0.0;}else{mask = 1.0;}\n" +
            "  vec3 color = texture2D(sCurTexture, vec2(vTextureCoord.x,vTextureCoord.y)).rgb; \n"+
            "  gl_FragColor.rgb = color * vec3(mask);\n"+
            "  gl_FragColor.a = mask;\n"+
            "}\n";


    private int mSampleHandle = 0;
    /**
     * Texture sampled as sCurTexture. It stays -1 until setTextureName is called, and it is read
     * at every draw, so it can change between renders.
     */
    private int mTexutreId = -1;

    @Override
    public int release(){
        super.release();
        return 0;
    }
    @Override
    public int init(final int type_id, int width, int height){
        super.getBaseRectShader().setShaderListener(new ShaderCb() {
            @Override
            public int init_additional_parame(int program){
                int ret = 0;
                mSampleHandle = GLES20.glGetUniformLocation(program, "sCurTexture");
                ret = GlUtil.checkGlError("glGetUniformLocation mSampleHandle");
                return ret;
            };
            @Override
            public int set_additional_parame(){
                int ret = 0;
                GLES20.glUniform1i(mSampleHandle, 1);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
                ret = GlUtil.checkGlError("glActiveTexture");
                if(ret<0)
                    return ret;
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexutreId);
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
    public void setTextureName(int texture_id){
        mTexutreId = texture_id;
    }
    @Override
    public int render(int texture){return super.render(texture);}
}
