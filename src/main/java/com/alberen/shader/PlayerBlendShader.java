/*
 * Draws a video frame whose left half carries alpha and whose right half carries colour, masked by
 * the texture passed to render. init creates a SurfaceTextureManagerPlayer once, takes its
 * external texture, and installs a ShaderCb that binds that texture to unit 1 as an OES sampler.
 * When the player is ready, each render latches the newest frame and its transform matrix, then
 * draws through the base class. release frees the player before the base shader.
 */
package com.alberen.shader;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.nativecore.utils.LogDebug;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class PlayerBlendShader extends BaseRectShaderFBO{
    private static final String TAG = "PlayerBlendShader";
    private static final String COPY_VERTEX_SHADER = "" +
            "";

    /**
     * For x in [0,1], colour is read at 0.5x + 0.5 and alpha from the red channel at 0.5x, so x =
     * 0.2 reads colour at 0.6 and alpha at 0.1. That alpha is scaled by one minus the alpha of
     * sTexture sampled with y flipped, and the colour is premultiplied by the result.
     */
    private static final String COPY_FRAGMENT_OES_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform samplerExternalOES sCurTexture;\n" +
            "void main() {\n" +
            "  float alpha = 1.0 - texture2D(sTexture, vec2(vTextureCoord.x,1.0-vTextureCoord.y)).a;\n" +
            "  vec4 color = vec4(0.0); \n"+
            "  color.rgb = texture2D(sCurTexture, vec2(0.5*vTextureCoord.x+0.5, vTextureCoord.y)).rgb; \n"+
            "  color.a = texture2D(sCurTexture, vec2(0.5*vTextureCoord.x, vTextureCoord.y)).r; \n"+
            "  color.a *= alpha;\n"+
            "  gl_FragColor.rgb = color.rgb * vec3(color.a);\n"+
            "  gl_FragColor.a = color.a;\n"+
            "}\n";


    private int mSampleHandle = 0;
    private int mTexutreId = -1;
    /**
     * Reused buffer for the SurfaceTexture's 4x4 transform, refilled on each render while the
     * player is ready.
     */
    private float[] mTextureMat = new float[16];
    private SurfaceTextureManagerPlayer m_player;
    @Override
    public int release(){

        if(m_player!=null){
            m_player.release();
            m_player = null;
        }
        super.release();
        return 0;
    }
    public int init(int type_id, int width, int height, String video){
        int ret = 0;

        // An existing player is kept, so a later init ignores its video argument. If the player
        // fails to initialise, it is released and its negative code is returned before any shader
        // setup.
        if(m_player==null){
            m_player = new SurfaceTextureManagerPlayer();
            ret = m_player.init(video);
            if(ret<0){
                m_player.release();
                m_player = null;
                return ret;
            }
            mTexutreId = m_player.getTextureId();
        }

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
                // The video texture is external, so it is bound to GL_TEXTURE_EXTERNAL_OES rather
                // than GL_TEXTURE_2D.
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexutreId);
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
                return COPY_FRAGMENT_OES_SHADER;
            }
        });
        ret = super.init(type_id, width, height);
        return ret;
    }

    public boolean IsReady(){
        if(m_player!=null){
            return m_player.IsReady();
        }
        return false;
    }
    @Override
    public int render(int texture){

            // updateTexImage latches the latest decoded frame into the texture. When the player is
            // not ready, the draw still runs with whatever the texture last held.
            if (m_player.IsReady()){
                m_player.getSurfaceTexture().updateTexImage();
                m_player.getSurfaceTexture().getTransformMatrix(mTextureMat);
                super.getBaseRectShader().setTextureMat(mTextureMat);
            }else{
                LogDebug.i(TAG, "player not ready");
            }

        return super.render(texture);
    }
}
