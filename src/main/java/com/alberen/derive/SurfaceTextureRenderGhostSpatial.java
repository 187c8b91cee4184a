/*
 * Draws each ready SurfaceTexture frame into the destination viewport through one copy shader,
 * with an alpha value that pulses while a pulse period runs. drawDst_child builds the shader on
 * first use, derives the alpha from the pulse time and passes the texture transform to the shader.
 * The inner listener uploads that alpha as the alpha uniform and then advances the pulse.
 * m_cur_alpha and m_bIsUpdateTime are shared between the draw path and the listener, so they are
 * set before each draw.
 */
package com.alberen.derive;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.nativecore.utils.LogDebug;
import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.PulsePeriod;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class SurfaceTextureRenderGhostSpatial extends SurfaceTextureBaseRender
{
    private static final String TAG   = "SurfaceTextureRenderGhostSpatial";
    private static final int SHADER_STYLE = 0;

    private int m_coord_style = 1;
    private int m_copy_style  = 1;

    private ShaderShowGhostListen m_shader_cb = null;
    private float m_cur_alpha = 1.0f;

	private CopyShaderEx m_copy_shader = null;
    private float[] mSTMatrix = new float[16];

    private int m_nSrcWidth  = 0;
    private int m_nSrcHeight = 0;

    private boolean m_bIsUpdateTime = false;
    private int m_nCircle = 64;
    private int m_nLooper = 1;
    /**
     * Built in a field initializer, and these run in textual order after m_nCircle and m_nLooper
     * above are set, so it receives 64 and 1; placed above them it would receive zeros.
     */
    private PulsePeriod m_pulse_proc = new PulsePeriod(m_nCircle, m_nLooper);

    private static final int GHOST_CNT = 3;

    public SurfaceTextureRenderGhostSpatial( int nWorkMode )
    {
		super(nWorkMode);

        m_shader_cb = new ShaderShowGhostListen();
	}

	/**
	 * Only the source size is kept; the destination size and rotation are not used here.
	 */
	public void setSearchScale(int srcw, int srch, int dstw, int dsth, int rotate) 
	{
        m_nSrcWidth  = srcw;
        m_nSrcHeight = srch;
    }
	
	/**
	 * Builds the copy shader once and attaches the listener before calling init; later calls
	 * return 0 without doing anything.
	 */
	private int init_shader()
	{
		int iRet = 0;
		if(m_copy_shader == null)
		{
			m_copy_shader = new CopyShaderEx( m_coord_style ); 
			m_copy_shader.setShaderListener(m_shader_cb);
			iRet = m_copy_shader.init(SHADER_STYLE, m_copy_style);
		}
		return iRet;
	}

	@Override
	public int drawDst_child() 
	{
        int iRet = 0;
        if(IsFrameReady())
        {
        	init_shader();

            GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);

            SurfaceTexture objTex = super.getSurfaceTexture();
            if(objTex == null)
            {
                return -1;
            }

            if(m_pulse_proc.is_running())
            {
                m_bIsUpdateTime = true;
                int nTime = m_pulse_proc.get_time();
                // Triangle ramp with a peak of 0.1: with m_nCircle 64 the half is 32, so nTime 0
                // gives 1*0.1/32 = 0.003125, nTime 31 and 32 both give 0.1, and nTime 63 drops
                // back to 0.003125.
                m_cur_alpha = ((nTime < m_nCircle/2)?(nTime + 1):(m_nCircle - nTime)) * (0.1f) / (m_nCircle/2);
            }
            else
            {
                // With no pulse running the alpha is 0, and the listener leaves the pulse time
                // alone.
                m_bIsUpdateTime = false;
                m_cur_alpha = 0.0f;
            }

            // Read every frame because a SurfaceTexture can change its transform with each new
            // image.
            objTex.getTransformMatrix(mSTMatrix);

            m_copy_shader.setTextureMat(mSTMatrix);

            iRet = m_copy_shader.draw( super.getTextureId() );
        }

		return iRet;
	}

	@Override
	public void release_child()
	{
		if (m_copy_shader != null) 
		{
			m_copy_shader.release();
			m_copy_shader = null;
		}

        super.release_child();
	}

    public void setFragementShader(String strShader)
    {
        if(m_shader_cb != null)
        {
            m_shader_cb.setFragementShader(strShader);
        }
    }

    public void set_pluse()
    {
        m_pulse_proc.set_pluse();
    }

    public void setIsUpdate(boolean bIsUpdate)
    {
        m_pulse_proc.setIsUpdate(bIsUpdate);
    }

    class ShaderShowGhostListen implements ShaderCb
    {
        private static final String TAG   = "ShaderListen";

        private String m_fragmentShader = "";

        private int mAlphaHandle = 0;

        public void setFragementShader(String str)
        {
            m_fragmentShader = str;
        }

        @Override
        public String getVertexShader() 
        {
            return "";
        }

        @Override
        public String getFragmentShader(int shader_type)
        {
            return m_fragmentShader;
        }

        @Override
        public int init_additional_parame(int mProgram)
        {
            int iRet = 0;

            // Looks up the alpha uniform once per built program and returns the GL check result.
            mAlphaHandle = GLES20.glGetUniformLocation(mProgram, "alpha");
            iRet = GlUtil.checkGlError("mAlphaHandle err");

            return iRet;
        }

        @Override
        public int set_additional_parame()
        {
            int iRet = 0;

            // The pulse advances only after a successful upload and only on frames marked by
            // drawDst_child, so a failed GL call does not move the time.
            GLES20.glUniform1f(mAlphaHandle, m_cur_alpha);
            iRet = GlUtil.checkGlError("mAlphaHandle");
            if(iRet < 0)
            {
                LogDebug.e(TAG, "mAlphaHandle err");
            }
            else
            {
                if(m_bIsUpdateTime)
                {
                    m_pulse_proc.just();

                    m_pulse_proc.update();
                }
            }

            return iRet;
        };

        @Override
        public int draw_end()
        {
            int iRet = 0;

            return iRet;
        }
    }
}
