/*
 * Extends the transform shader so a mask texture is drawn before each pass, and gives the base
 * rect shader a pass-through fragment shader. init creates and initializes the mask shader once
 * and installs the draw callback that draws it. It then sets the shader-source listener and
 * delegates to the parent init. release frees the mask shader before the parent's resources and
 * returns 0 whatever the parent returns.
 */
package com.alberen.shader;

import com.alberen.utils.ShaderCb;

/**
 * Transform shader that draws an optional mask texture before each pass.
 */
public class TransformRectShader extends TransformBaseShader {
    private static final String TAG = "TransformRectShader";

    private BaseRectShader m_maskShader;
    /**
     * Stays -1 until setMaskTextureId is called. The value is passed to the mask draw unchanged.
     */
    private int m_maskTextureId = -1;

    public void setMaskTextureId(int maskTextureId) {
        this.m_maskTextureId = maskTextureId;
    }

    @Override
    public int release() {
        // Nulling the mask shader lets a later init create it again.
        if (this.m_maskShader != null) {
            this.m_maskShader.release();
            this.m_maskShader = null;
        }

        super.release();
        return 0;
    }

    @Override
    public int init(int width, int height, int bufferCount) {
        int retCode = 0;
        // Guarded so repeated init calls do not create a second mask shader or draw callback.
        if (this.m_maskShader == null) {
            this.m_maskShader = new BaseRectShader(1);

            retCode = this.m_maskShader.init(1);
            // On failure the mask shader is freed and nulled, so the next init retries. The parent
            // init is not run.
            if (retCode < 0) {
                this.m_maskShader.release();
                this.m_maskShader = null;
                return retCode;
            }

            super.setDrawCall(new BaseRectShaderFBO.DrawCall() {
                @Override
                public void drawBefore() {
                    // Checked because release can null the mask shader while the callback object
                    // is still installed.
                    if (m_maskShader != null) {
                        m_maskShader.draw(m_maskTextureId);
                    }
                }

                @Override
                public void drawEnd() {

                }
            });
        }

        // Installed on every init call, before the parent init runs.
        super.getBaseRectShader().setShaderListener(new ShaderCb() {
            @Override
            public int init_additional_parame(int para) {
                return 0;
            }

            @Override
            public int set_additional_parame() {
                return 0;
            }

            @Override
            public String getVertexShader() {
                return COPY_VERTEX_SHADER;
            }

            @Override
            public String getFragmentShader(int flag) {
                // Returns the same fragment shader whatever the flag.
                return COPY_FRAGMENT_2D_SHADER;
            }

            @Override
            public int draw_end() {
                return 0;
            }
        });

        retCode = super.init(width, height, bufferCount);

        return retCode;
    }

    @Override
    public int render(int flag) {
        // Adds no work of its own. The mask draw happens through the drawBefore callback installed
        // in init.
        return super.render(flag);
    }

    private static final String COPY_VERTEX_SHADER = "";

    /**
     * Samples the bound texture and writes the texel unchanged.
     */
    private static final String COPY_FRAGMENT_2D_SHADER =
            "precision mediump float;\n" +
                    "varying vec2 vTextureCoord;\n" +
                    "uniform sampler2D sTexture;\n" +
                    "void main() {\n" +
                    "  vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                    "  gl_FragColor.rgba = color;\n" +
                    "}\n";
}
