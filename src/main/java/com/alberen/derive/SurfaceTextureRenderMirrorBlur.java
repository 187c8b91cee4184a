/*
 * Drives a blur effect on the base SurfaceTexture renderer: the inner listener is registered with
 * the base class and supplies the shader text and four uniforms. Public setters forward to the
 * listener. set_pluse starts a short run during which the isBlur uniform is 1 and iGlobalTime
 * counts up from 0; after circle_cnt counted frames the run ends and both go back to 0. Frames are
 * counted only while setIsUpdate(true) is in effect. Inside set_additional_parame the order
 * matters: blur state first, then time, then the counter step.
 */
package com.alberen.derive;

import android.opengl.GLES20;

import com.nativecore.utils.LogDebug;
import com.alberen.utils.ShaderCb;
import com.renroza.GlUtil;

public class SurfaceTextureRenderMirrorBlur extends SurfaceTextureBaseRender
{
    private static final String TAG   = "SurfaceTextureRenderMirrorBlur";

    private ShaderMirrorBlurListen m_shader_cb = null;

    public SurfaceTextureRenderMirrorBlur( int nWorkMode )
    {
		super(nWorkMode);

        m_shader_cb = new ShaderMirrorBlurListen();
        // The base renderer gets this listener, so all shader setup for this effect goes through
        // it.
        super.setShaderListener(m_shader_cb);
	}

    public void setIsUpdate(boolean bIsUpdate)
    {
        if(m_shader_cb != null)
        {
            m_shader_cb.setIsUpdate(bIsUpdate);
        }
    }

    public void setFragementShader(String strShader)
    {
        if(m_shader_cb != null)
        {
            m_shader_cb.setFragementShader(strShader);
        }
    }

    public void setSearchScale(int srcw, int srch, int dstw, int dsth, int rotate)
    {
        if(m_shader_cb != null)
        {
            m_shader_cb.setSearchScale(srcw, srch, dstw, dsth, rotate);
        }
    }

    /**
     * The listener's return value, 3 when a run is already in progress, is dropped here, so a
     * repeated call during a run has no effect.
     */
    public void set_pluse()
    {
        if(m_shader_cb != null)
        {
            m_shader_cb.set_pluse();
        }
    }

	class ShaderMirrorBlurListen implements ShaderCb
    {
        private static final String TAG = "ShaderListen";

        private String m_vertexShader = "";
        private String m_fragmentShader = "";

        private int mWidthHandle = 0;
        private int mHeightHandle = 0;
        private int mTimeHandle = 0;
        private int mIsBlurHandle = 0;

        private float mViewWidth  = 0;
        private float mViewHeight = 0;

        private boolean m_bIsUpdate = false;

        private static final int m_nCircle = 8;
        private static final int m_nLooper = 1;
        private static final int internal_time = 1;

        /**
         * 8 / 1 = 8 counted frames per run.
         */
        private static final int circle_cnt = m_nCircle / internal_time;

        private static final int STATE_IDLE = 0;
        private static final int STATE_RUN  = 1;

        private int m_state = STATE_IDLE;
        private float m_time = 0;

        public void setIsUpdate(boolean bIsUpdate)
        {
            m_bIsUpdate = bIsUpdate;
        }

        public void setVertexShader(String str)
        {
            m_vertexShader = str;
        }

        public void setFragementShader(String str)
        {
            m_fragmentShader = str;
        }

        public void setSearchScale(int srcw, int srch, int dstw, int dsth, int rotate)
        {
            // A non-positive size is only logged; the previous view size, initially 0, stays in
            // use.
            if(srcw <= 0 || srch <= 0 || dstw <= 0 || dsth <= 0)
            {
                LogDebug.e(TAG, "input param err w " + dstw + " h " + dsth);
            }
            else
            {
                mViewWidth = dstw;
                mViewHeight = dsth;
                // A quarter turn swaps the view axes: 1280 x 720 at rotate 90 uploads width 720
                // and height 1280. Only exactly 90 or 270 swaps, so -90 keeps the unrotated order.
                if(rotate == 90 || rotate == 270)
                {
                    float tmp = mViewWidth;
                    mViewWidth = mViewHeight;
                    mViewHeight = tmp;
                }

                LogDebug.e(TAG, " srcw " + srcw + " srch " + srch + " dstw " + dstw + " dsth " + dsth
                                + " rotate " + rotate);
            }
        }

        // returns 3 if a pulse is already running, 0 when a new one is started
        public int set_pluse()
        {
            int    iRet = 0;

            if(STATE_RUN == m_state)
            {
                LogDebug.i(TAG, "this state is run, return direct");
                iRet = 3;
            }
            else
            {
                reset_begin();
            }

            return iRet;
        }

        private void reset_begin()
        {
            m_state = STATE_RUN;
            m_time = 0;
        }

        private void reset_end()
        {
            m_state = STATE_IDLE;
            m_time = 0;
        }

        private boolean is_running()
        {
            return m_state == STATE_RUN;
        }

        /**
         * Returns 1 while the run's counter is below circle_cnt. The first call that finds it at
         * circle_cnt ends the run and returns 0, so with updates every frame a run blurs for
         * exactly 8 frames, counter 0 through 7.
         */
        private float just_blur()
        {
            if(is_running())
            {
                if(m_time < circle_cnt)
                {
                    return 1.0f;
                }
                else
                {
                    // end
                    reset_end();
                }
            }

            return 0.0f;
        }

        private float get_time()
        {
            if(!is_running())
            {
                return 0.0f;
            }

            // When called after just_blur, as in set_additional_parame, m_time is below
            // circle_cnt, so the modulo leaves it unchanged.
            return m_time % circle_cnt;
        }

        private void updateEnd()
        {
            if(is_running())
            {
                // Without setIsUpdate(true) the counter stays put, and a started run keeps
                // blurring at the same time value.
                if(m_bIsUpdate)
                    m_time += 1;
            }
        }

        @Override
        public String getVertexShader()
        {
            return m_vertexShader;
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

            // Looks up the four uniforms in order and stops at the first GL error; handles after
            // it keep their previous values, and the error code is returned.
            mWidthHandle = GLES20.glGetUniformLocation(mProgram, "width");
            iRet = GlUtil.checkGlError("mWidthHandle err");
            if(iRet >= 0)
            {
                mHeightHandle = GLES20.glGetUniformLocation(mProgram, "height");
                iRet = GlUtil.checkGlError("mHeightHandle err");
                if(iRet >= 0)
                {
                    mTimeHandle = GLES20.glGetUniformLocation(mProgram, "iGlobalTime");
                    iRet = GlUtil.checkGlError("mTimeHandle err");
                    if(iRet >= 0)
                    {
                        mIsBlurHandle = GLES20.glGetUniformLocation(mProgram, "isBlur");
                        iRet = GlUtil.checkGlError("mIsEdgeHandle err");
                    }
                }
            }

            return iRet;
        }

        @Override
        public int set_additional_parame()
        {
            int iRet = 0;

            GLES20.glUniform1f(mWidthHandle, mViewWidth);
            iRet = GlUtil.checkGlError("mWidthHandle");
            if (iRet < 0)
            {
                LogDebug.e(TAG, "mWidthHandle err");
            }
            else
            {
                GLES20.glUniform1f(mHeightHandle, mViewHeight);
                iRet = GlUtil.checkGlError("mHeightHandle");
                if (iRet >= 0)
                {
                    // Must come before get_time: on the frame that ends the run, just_blur
                    // switches the state to idle, so get_time then also reports 0.
                    float isBlur = just_blur();

                    GLES20.glUniform1f(mIsBlurHandle, isBlur);
                    iRet = GlUtil.checkGlError("mIsBlurHandle");
                    if (iRet >= 0)
                    {
                        float time = get_time();

                        GLES20.glUniform1f(mTimeHandle, time);
                        iRet = GlUtil.checkGlError("mTimeHandle");
                        if (iRet >= 0)
                        {
                            LogDebug.i(TAG, "isBlur " + isBlur + " time " + time);

                            // Advanced after the uploads, so the time a frame receives is the
                            // count before this frame's step.
                            updateEnd();
                        }
                    }
                }
            }

            return iRet;
        }

        ;

        @Override
        public int draw_end()
        {
            int iRet = 0;

            return iRet;
        }
    }
}
