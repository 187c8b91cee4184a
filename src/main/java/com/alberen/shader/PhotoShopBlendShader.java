/*
 * Blends a front texture over the base image with one of six blend modes, scaled by an opacity.
 * init installs a ShaderCb on the base rect shader that looks up sFrontTexture, opaque and mode
 * after the program is built. Before each draw it binds the texture from setTextureName to unit 1
 * and uploads the current opacity and mode. setEffectMode and setOpaque only store values, which
 * take effect at the next draw. The base colour comes from sTexture, and its alpha is kept in the
 * output.
 */
package com.alberen.shader;

import android.opengl.GLES20;

import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class PhotoShopBlendShader extends BaseRectShaderFBO {
    private static final String TAG = "PhotoShopBlendShader";
    private static final String TEXTURE_OES = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "uniform samplerExternalOES sFrontTexture;\n";

    /**
     * getFragmentShader prepends this declaration, which supplies sFrontTexture as a 2D sampler;
     * the main shader source uses sFrontTexture without declaring it.
     */
    private static final String TEXTURE_2D = "" +
            "uniform sampler2D sFrontTexture;\n";

    private static final String COPY_VERTEX_SHADER = "" +
            "";

    /**
     * For each pixel, alpha is the front alpha times opaque. A front pixel with exactly zero RGB
     * darkens the base by 1 - alpha, so alpha 0.4 leaves 0.6 of the base. Otherwise, if the front
     * alpha is positive, the front colour is divided by its alpha (0.3 at alpha 0.6 becomes 0.5),
     * passed with the base through effect, and mixed into the base by alpha. A zero front alpha
     * leaves the base unchanged.
     */
    private static final String COPY_FRAGMENT_SHADER_2D = "" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform float opaque;\n"+
            "uniform int mode;\n"+
            "float hardlight(float blend, float base)\n"+
            "{\n"+
            "   float val = 0.0; \n"+
            "\tif (blend > 0.5){val = (1.0-base) * (1.0 - (blend - 0.5) * 2.0); val = min(1.0-val, 1.0);}\n"+
            "\telse{val = base * blend * 2.0; val = min(val, 1.0);}\n"+
            "\treturn val; \n"+
            "}\n"+
            "float softlight(float blend, float base)\n"+
            "{\n"+
            "   float val = 0.0; \n"+
            "\tfloat multiply = base * blend; \n"+
            "\tfloat screen   = 1.0 - (1.0 - base) * (1.0 - blend); \n"+
            "\tval = (1.0 - base) * multiply + base * screen; \n"+
            "\treturn val; \n" +
            "}\n" +
            "float screen(float blend, float base)\n"+
            "{\n"+
            "\treturn 1.0 - (1.0 - blend) * (1.0 - base); \n"+
            "}\n" +
            "float multiple(float blend, float base)\n"+
            "{\n"+
            "\treturn blend * base; \n"+
            "}\n" +
            "float overlay(float blend, float base)\n"+
            "{\n"+
            "   float val = 0.0; \n"+
            "\tif (base < 0.5){val = base * blend * 2.0;}\n"+
            "\telse{val = 1.0 - 2.0 * (1.0 - blend) * (1.0 - base);}\n"+
            "\treturn val; \n"+
            "}\n"+
            "vec3 effect(vec3 blend, vec3 base, int mode)\n"+
            "{\n"+
            "\tvec3 val = vec3(0.0); \n"+
            "\tif (mode == 0){ \n" +
            "val = blend; \n"+
            "\t} else if (mode == 1){ \n" +
            "val = vec3(hardlight(blend.r, base.r),hardlight(blend.g, base.g),hardlight(blend.b, base.b)); \n"+
            "\t} else if (mode == 2){ \n" +
            "val = vec3(softlight(blend.r, base.r),softlight(blend.g, base.g),softlight(blend.b, base.b)); \n"+
            "\t} else if (mode == 3){ \n" +
            "val = vec3(screen(blend.r, base.r),screen(blend.g, base.g),screen(blend.b, base.b)); \n"+
            "\t} else if (mode == 4){ \n" +
            "val = vec3(multiple(blend.r, base.r),multiple(blend.g, base.g),multiple(blend.b, base.b)); \n"+
            "\t} else if (mode == 5){ \n" +
            "val = vec3(overlay(blend.r, base.r),overlay(blend.g, base.g),overlay(blend.b, base.b)); \n"+
            "\t} " +
            " \n"+
            "\treturn val; \n"+
            "}\n" +
            "void main() {\n" +
            "  vec4 baseColor = texture2D(sTexture, vTextureCoord); \n"+
            "  vec4 blendColor = texture2D(sFrontTexture, vTextureCoord);\n"+
            "  gl_FragColor.rgb = baseColor.rgb; \n"+
            "  float alpha = blendColor.a * opaque; \n"+
            "  if (blendColor.r==0.0 && blendColor.g==0.0 && blendColor.b == 0.0) \n"+
            "  {gl_FragColor.rgb = baseColor.rgb * vec3(1.0 - alpha);}\n"+
            "  else if (blendColor.a > 0.0) {\n"+
            "  \t\tvec3 blend = blendColor.rgb / blendColor.a; \n"+
            "  \t\tvec3 base = baseColor.rgb; \n"+
            "  \t\tvec3 val = effect(blend, base, mode); \n"+
            "  \t\tgl_FragColor.rgb = mix(base, val, alpha);\n"+
            "  } \n"+
            "  gl_FragColor.a = baseColor.a;\n"+
            "}\n";

    /**
     * Values for the shader's mode uniform, as matched in effect; a value outside 0–5 leaves the
     * effect result at black, which is then mixed in by alpha. For example, hard light with front
     * 0.75 over base 0.4 gives 1 - (0.6 × 0.5) = 0.7, and screen of 0.5 and 0.4 gives 1 - 0.5 ×
     * 0.6 = 0.7.
     */
    public static final int EFFECT_BLEND_DIRECT = 0;
    public static final int EFFECT_BLEND_HARD_LIGHT = 1;
    public static final int EFFECT_BLEND_SOFT_LIGHT = 2;
    public static final int EFFECT_BLEND_SCREEN = 3;
    public static final int EFFECT_BLEND_MULTIPLE = 4;
    public static final int EFFECT_BLEND_OVERLAY = 5;

    /**
     * Soft light is used until setEffectMode is called, and the value is passed to the shader
     * unchecked.
     */
    private int m_effectMode = EFFECT_BLEND_SOFT_LIGHT;

    private int mSampleHandle = 0;
    private int mTextureId = -1;
    private int mOpaqueHandle = 0;
    private float m_opaqueRatio = 1.0f; //值越小,前景叠加越弱
    private int mEffectModeHandle = 0;

    public void setEffectMode(int mode){
        m_effectMode = mode;
    }

    public void setOpaque(float opaqueRatio){
        m_opaqueRatio = opaqueRatio;
    }

    @Override
    public int init(int width, int height, int depth){
        super.getBaseRectShader().setShaderListener(new ShaderCb() {
            @Override
            public int init_additional_parame(int program){
                int ret = 0;
                mSampleHandle = GLES20.glGetUniformLocation(program, "sFrontTexture");
                ret = GlUtil.checkGlError("glGetUniformLocation mSampleHandle");
                // Each later lookup runs only if the previous one passed the error check, so the
                // first failure is the value init_additional_parame returns.
                if(ret>=0) {
                    mOpaqueHandle = GLES20.glGetUniformLocation(program, "opaque");
                    ret = GlUtil.checkGlError("glGetUniformLocation mOpaqueHandle");

                    if(ret>=0){
                        mEffectModeHandle = GLES20.glGetUniformLocation(program, "mode");
                        ret = GlUtil.checkGlError("glGetUniformLocation mEffectMode");
                    }
                }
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
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
                ret = GlUtil.checkGlError("glBindTexture");

                // Opacity and mode are uploaded only when the bind succeeded, and each one only if
                // its uniform was found. glGetUniformLocation gives -1 for a uniform the program
                // does not have.
                if(ret >=0){
                    if(mOpaqueHandle>=0){
                        GLES20.glUniform1f(mOpaqueHandle, m_opaqueRatio);
                    }
                    if(mEffectModeHandle>=0){
                        GLES20.glUniform1i(mEffectModeHandle, m_effectMode);
                    }
                }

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
            public String getFragmentShader(int textype){
                // The textype argument is ignored, and the front texture is always declared as a
                // 2D sampler.
                return TEXTURE_2D+COPY_FRAGMENT_SHADER_2D;
            }
        });
        return super.init(width, height, depth);
    }


    public void setTextureName(int texture_id){
        mTextureId = texture_id;
    }

}
