/*
 * Draws an overlay texture masked by the inverse alpha of the input. Before each draw, the shader
 * listener binds the texture given to setTexture to unit 1. The fragment shader samples that
 * overlay with a flipped y coordinate and scales its alpha by one minus the input's alpha. It also
 * premultiplies the overlay's colour by that same factor. Where the input is opaque the output is
 * transparent, and where the input's alpha is 0 the overlay shows in full. Call setTexture before
 * render, since the id is read at draw time.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class TextureBlendShader extends BaseRectShaderFBO {

    private static final String TAG = "TextureBlendShader";

    private int        mSampleHandle = 0;


    /**
     * Stays -1 until setTexture is called; it is read on every draw, so it can change between
     * frames.
     */
    private int m_TextureName = -1;

    public TextureBlendShader() {

    }

    public  int release() {



        super.release();

        return 0;
    }


    @Override
    public int init(int style, int width, int height) {



        super.getBaseRectShader().setShaderListener(new ShaderCb() {

            @Override
            public int init_additional_parame(int mProgramID) {

                // Only the overlay sampler is looked up here; sTexture is not queried in this
                // class.
                mSampleHandle = GLES20.glGetUniformLocation(mProgramID, "sCurTexture");

                int nRet =  GlUtil.checkGlError("glGetUniformLocation mSampleHandle");

                return nRet;
            }



            @Override
            public int set_additional_parame() {

                int nRet = 0;

                // Unit 1 is where the overlay is bound just below.
                GLES20.glUniform1i(mSampleHandle, 1);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                nRet = GlUtil.checkGlError("glActiveTexture");
                if(nRet < 0) {
                    return nRet;
                }

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureName);
                nRet = GlUtil.checkGlError("glBindTexture");

                return nRet;
            }

            @Override
            public int draw_end() {


                return 0;
            }

            @Override
            public String getFragmentShader(int style) {
                // Example: an input alpha of 0.25 with an overlay of (1,1,1,1) gives a factor of
                // 0.75, so the output rgb is 0.75 and the alpha is 0.75.
                final String COPY_FRAGMENT_2D_SHADER =
                        "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n"+
                                "uniform sampler2D sTexture;\n" +
                                "uniform sampler2D sCurTexture;\n"+
                                "void main() {\n"+
                                "  float alpha = 1.0 - texture2D(sTexture, vTextureCoord).a;\n"+
                                "  vec4 color = texture2D(sCurTexture, vec2(vTextureCoord.x, 1.0 - vTextureCoord.y));\n"+
                                "  color.a *= alpha;\n"+
                                "  gl_FragColor.rgb = color.rgb * vec3(alpha);\n"+
                                "  gl_FragColor.a = color.a;\n"+
                                "}\n";
                return  COPY_FRAGMENT_2D_SHADER;
            }

            @Override
            public String getVertexShader() {

                final  String COPY_VERTEX_SHADER =
                        "";

                return COPY_VERTEX_SHADER;
            }
        });


        // Returns whatever super.init reports.
        int nRet = super.init(style, width, height);


        return nRet;
    }

    public void setTexture(int name) {
        m_TextureName = name;
    }

    public  int render(int in_texId) {

        int texId = 0;

        texId = super.render(in_texId);

        return texId;
    }



}
