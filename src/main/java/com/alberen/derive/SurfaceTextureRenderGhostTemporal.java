/*
 * Draws SurfaceTexture frames to the destination. While a pulse period runs, it also keeps recent
 * frames in buffers and blends them as fading ghost layers. On each ready frame drawDst_child
 * builds two copy shaders, one for the SurfaceTexture's own texture and one for the cached
 * buffers' textures, plus a free pool and a used pool of buffers. drawFrameCache then renders the
 * live frame into a pooled buffer, and drawDst either blends the cached buffers or draws the live
 * frame directly. Both listeners read m_cur_alpha and m_bIsUpdateTime from the outer object, so
 * each draw sets them first. The pulse's reset callback empties the used pool after the next
 * cached draw.
 */
package com.alberen.derive;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.nativecore.utils.LogDebug;
import com.alberen.utils.CopyShaderEx;
import com.alberen.utils.PulsePeriod;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;
import com.utils.array.FBOItemArray;

public class SurfaceTextureRenderGhostTemporal extends SurfaceTextureBaseRender
{
    private static final String TAG   = "SurfaceTextureRenderGhostTemporal";

    private int m_coord_style = 1;
    private int m_copy_style  = 6;

    private ShaderShowGhostListen m_shader_cb_2d = null;
    private ShaderShowGhostListen m_shader_cb_oes = null;
    /**
     * Shared with both listeners: each draw sets it just before calling a shader's draw, which
     * uploads it as the alpha uniform.
     */
    private float m_cur_alpha = 0.0f;
    /**
     * Alpha step between ghost layers; it is set back to 0.2 at the start of every cached draw.
     */
    private float m_alpha_val = 0.2f;

	private CopyShaderEx m_copy_shader2D = null;
	private CopyShaderEx m_copy_shaderOES = null;
    private float[] mSTMatrix = new float[16];

    private int m_nSrcWidth  = 0;
    private int m_nSrcHeight = 0;

    private boolean m_bIsUpdateTime = false;
    private int m_nCircle = 16;
    private int m_nLooper = 1;
    private PulsePeriod m_pulse_proc = null;

    private FBOItemArray m_used_array = null;
    private FBOItemArray m_free_array = null;

    /**
     * Set by the pulse callback and consumed by resetArray, which moves all cached buffers back to
     * the free pool after the current cached draw.
     */
    private boolean m_isReset = false;

    private PulsePeriod.pulse_listen m_pulse_listen = new PulsePeriod.pulse_listen()
    {
        @Override
        public void onReset()
        {
            m_isReset = true;
        }
    };

    /**
     * Frame counter stamped on each cached buffer and written to the logs; it advances only on
     * frames where the pulse reports a cache update.
     */
    private int m_idx = 0;

    private static final int GHOST_CNT = 5;

    public SurfaceTextureRenderGhostTemporal( int nWorkMode )
    {
		super(nWorkMode);

        m_shader_cb_2d = new ShaderShowGhostListen(1);
        m_shader_cb_oes = new ShaderShowGhostListen(0);

        m_pulse_proc = new PulsePeriod(m_nCircle, m_nLooper);
        m_pulse_proc.setPulseCb(m_pulse_listen);
	}

    /**
     * Pops exactly as many items as the used pool held at the start, so the used pool ends empty
     * and the next run starts with no ghosts.
     */
    private void resetArray()
    {
        if(m_isReset == true)
        {
            m_isReset = false;

            if(m_free_array != null && m_used_array != null)
            {
                int nSize = m_used_array.getSize();
                for(int i = 0; i < nSize; i++)
                {
                    m_free_array.push(m_used_array.pop());
                }
                LogDebug.i(TAG, "reset size " + nSize);
            }
        }
    }

	/**
	 * Stores the source size that init_shader passes to the free pool, so it must be called before
	 * the first drawn frame; later calls do not resize buffers already made.
	 */
	public void setSearchScale(int srcw, int srch, int dstw, int dsth, int rotate) 
	{
        m_nSrcWidth  = srcw;
        m_nSrcHeight = srch;
    }
	
	/**
	 * Builds the shaders in order and stops at the first failure; the pools are made only after
	 * both shaders init, and the free pool is initialised with GHOST_CNT and the stored source
	 * size.
	 */
	private int init_shader()
	{
		int iRet = 0;
		if(m_copy_shader2D == null || m_copy_shaderOES == null)
		{
			m_copy_shader2D = new CopyShaderEx( m_coord_style );
			m_copy_shader2D.setShaderListener(m_shader_cb_2d);
			iRet = m_copy_shader2D.init(1, m_copy_style);

			if(iRet >= 0)
            {
                m_copy_shaderOES = new CopyShaderEx( m_coord_style );
                m_copy_shaderOES.setShaderListener(m_shader_cb_oes);
                iRet = m_copy_shaderOES.init(0, m_copy_style);
                if(iRet >= 0)
                {
                    m_used_array = new FBOItemArray();
                    m_free_array = new FBOItemArray();
                    m_free_array.init(GHOST_CNT, m_nSrcWidth, m_nSrcHeight);
                }
            }
		}
		return iRet;
	}

    /**
     * Takes a free buffer while one is left; once the free pool is empty it takes one back from
     * the used pool, so the cache reuses its buffers instead of growing.
     */
    private FBOBaseRender get_fbo()
    {
        FBOBaseRender fboRender = null;

        if(!m_free_array.isEmpty())
        {
            fboRender = m_free_array.pop();
        }
        else
        {
            fboRender = m_used_array.pop();
        }

        return fboRender;
    }

    private int drawFrameCache(SurfaceTexture objTex)
    {
        int iRet = 0;

        // A frame is cached only while the pulse runs and reports a cache update; on other frames
        // nothing is drawn into a buffer and 0 is returned.
        if(m_pulse_proc.is_running() && m_pulse_proc.IsUpdateCache())
        {
            do
            {
                FBOBaseRender fboRender = get_fbo();
                if(fboRender == null)
                {
                    iRet = -1;
                    break;
                }

                objTex.getTransformMatrix(mSTMatrix);

                fboRender.draw_bind_child();

                iRet = draw_oes_texture(objTex);
                if(iRet < 0)
                {
                    break;
                }

                // The tag is the frame counter at capture time, read back only in the logs of
                // drawDstFromCache.
                fboRender.set_magic(m_idx);

                fboRender.draw_unbind_child();

                m_used_array.push(fboRender);

                LogDebug.i(TAG, "drawFrameCache enter fbo idx " + m_idx);
            }
            while(false);
        }

        return iRet;
    }

    private int drawDstFromCache()
    {
        int iRet = 0;

        m_alpha_val = 0.2f;

        do
        {
            GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);

            // With an empty used pool nSize is -1, the loop does not run, and 0 is returned
            // without drawing.
            int nSize = m_used_array.getSize() - 1;
            LogDebug.e(TAG, "drawDstFromCache " + (nSize + 1) + " idx " + m_idx);
            for(int i = nSize; i >= 0; i--)
            {
                // Layers are drawn from the highest index down, with alpha falling by 0.2 each
                // time: with 5 cached buffers nSize is 4, so index 4 gets 1.0, 3 gets 0.8, 2 gets
                // 0.6, 1 gets 0.4, and index 0, drawn last, gets 0.2.
                m_cur_alpha = 1.0f - (nSize - i) * m_alpha_val;
                // Only the first layer drawn lets the listener advance the pulse, so time moves
                // once per frame however many layers are blended.
                m_bIsUpdateTime = (i == nSize);

                FBOBaseRender fboRender = m_used_array.get(i);
                if(fboRender == null)
                {
                    LogDebug.e(TAG, "drawDstFromCache err item null used size " + (nSize + 1) + " i " + i);
                    // Returns before resetArray, so a pending reset waits for a later cached draw.
                    return -1;
                }
                LogDebug.i(TAG, "drawDstFromCache get magic idx " + fboRender.get_magic() + " m_cur_alpha " + m_cur_alpha + " texture id " + fboRender.getTextureId() + " array idx " + i + " m_cur_alpha " + m_cur_alpha + " m_bIsUpdateTime " + m_bIsUpdateTime);
                iRet = m_copy_shader2D.draw(fboRender.getTextureId());
                if(iRet < 0)
                {
                    break;
                }
            }
        }
        while(false);

        // Runs after compositing, so the buffers drawn this frame go back to the free pool only
        // after they have been shown.
        resetArray();

        return iRet;
    }

    private int draw_oes_texture(SurfaceTexture objTex)
    {
        int iRet = 0;

        // Live frames are drawn fully opaque, both into a cache buffer and straight to the
        // destination.
        m_cur_alpha = 1.0f;

        objTex.getTransformMatrix(mSTMatrix);

        m_copy_shaderOES.setTextureMat(mSTMatrix);

        iRet = m_copy_shaderOES.draw( super.getTextureId() );

        return iRet;
    }

    private int drawDstFromTexture(SurfaceTexture objTex)
    {
        int iRet = 0;

        do
        {
            GLES20.glViewport(m_dst_offx, m_dst_offy, m_dst_width, m_dst_height);

            iRet = draw_oes_texture(objTex);

            LogDebug.i(TAG, "drawDstFromTexture idx " + m_idx);
        }
        while (false);

        return iRet;
    }

    public int drawDst(SurfaceTexture objTex)
    {
        int iRet = 0;

        // While the pulse runs, the destination shows only the cached layers, and these include a
        // frame captured this pass; otherwise the live texture is drawn.
        if(m_pulse_proc.is_running())
        {
            iRet = drawDstFromCache();
        }
        else
        {
            iRet = drawDstFromTexture(objTex);
        }

        return iRet;
    }

	@Override
	public void release_child()
	{
        // Pools and shaders are released and set to null, so init_shader builds all of them again
        // on the next drawn frame.
        if (m_used_array != null)
        {
            m_used_array.release();
            m_used_array = null;
        }

        if (m_free_array != null)
        {
            m_free_array.release();
            m_free_array = null;
        }

		if (m_copy_shader2D != null)
		{
			m_copy_shader2D.release();
            m_copy_shader2D = null;
		}

		if (m_copy_shaderOES != null)
		{
			m_copy_shaderOES.release();
			m_copy_shaderOES = null;
		}

        super.release_child();
	}

	@Override
	public int drawDst_child()
	{
        int iRet = 0;

		do
        {
			if(!IsFrameReady())
            {
				break;
			}

			// A program that failed to build leaves the FBO pools unmade, and it is not built
			// again while it is set, so the pools are checked on every frame.
			if(init_shader() < 0 || m_free_array == null)
			{
				iRet = -1;
				break;
			}

            SurfaceTexture objTex = super.getSurfaceTexture();
            if(objTex == null)
            {
                iRet = -1;
                break;
            }

            do
            {
                LogDebug.i(TAG, "begine draw idx " + m_idx);

                // Capture runs before drawDst, so a frame cached now is already among the layers
                // blended below.
                iRet = drawFrameCache(objTex);
                if(iRet < 0)
                {
                    LogDebug.e(TAG, "drawFrameCache err");
                    break;
                }

                iRet = drawDst(objTex);
                if(iRet < 0)
                {
                    LogDebug.e(TAG, "drawDst err");
                    break;
                }
                else
                {
                    // The counter moves only on frames where the pulse reports a cache update
                    // after drawing.
                    if(m_pulse_proc.IsUpdateCache())
                    {
                        m_idx++;
                    }
                }
            }
            while (false);
        }
		while(false);

		return iRet;
	}

	/**
	 * Each listener keeps the text only when shader_style matches its own style, 1 for the
	 * cached-buffer shader and 0 for the live-texture shader, so one call sets one of the two.
	 */
	public void setFragementShader(int shader_style, String strShader)
	{
		if(m_shader_cb_2d != null)
		{
			m_shader_cb_2d.setFragementShader(shader_style, strShader);
		}

		if(m_shader_cb_oes != null)
		{
			m_shader_cb_oes.setFragementShader(shader_style, strShader);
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
        private static final String TAG = "ShaderListen";

        private String m_fragmentShader = "";

        private int mAlphaHandle = 0;
		private int m_shaderStyle = 0;

		public ShaderShowGhostListen(int iShaderStyle)
		{
			m_shaderStyle = iShaderStyle;
		}

        public void setFragementShader(int shaderStyle, String str)
        {
			if(shaderStyle == m_shaderStyle)
			{
				m_fragmentShader = str;
			}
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

            mAlphaHandle = GLES20.glGetUniformLocation(mProgram, "alpha");
            iRet = GlUtil.checkGlError("mAlphaHandle err");

            return iRet;
        }

        @Override
        public int set_additional_parame()
        {
            int iRet = 0;

            // The pulse advances only after a successful upload and only when m_bIsUpdateTime is
            // set, which the cached draw sets for the first layer of each frame.
            GLES20.glUniform1f(mAlphaHandle, m_cur_alpha);
            iRet = GlUtil.checkGlError("mAlphaHandle");
            if (iRet < 0)
            {
                LogDebug.e(TAG, "mAlphaHandle err");
            }
            else
            {
                if (m_bIsUpdateTime)
                {
                    m_pulse_proc.just();

                    m_pulse_proc.update();
                }
            }

            return iRet;
        }

        ;

        @Override
        public int draw_end() {
            int iRet = 0;

            return iRet;
        }
    }
}
