/*
 * Applies a fill-light effect through AwLightingApi to this render's texture, drawing into
 * whichever framebuffer is bound when drawDst_child runs. initAwLightingApi must succeed before
 * drawing has any effect, and setLevel sets the strength.
 */
package com.alberen.derive;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.syronix.awlighting.AwLightingApi;
import com.nativecore.utils.LogDebug;
import com.alberen.utils.CopyShaderEx;

import java.util.Arrays;

public class FBORenderFillLight extends FBOBaseRender {
    private static final String TAG = "FBORenderFillLight";
    private final float[] mMatrix = new float[16];

    private AwLightingApi mAwLightingApi;
    private byte[] mMask;
    private float mLevel;
    /**
     * Side length of the square mask, so the mask holds 112 by 112 bytes.
     */
    private final static int LOW_PRECISION = 112;
    private CopyShaderEx m_shaderTest = null;

  public int create(int nTextureIndex) {
        int nRet = super.create(nTextureIndex);
        if (nRet < 0) {
            return nRet;
        } 
        return nRet;
    } 

    /**
     * 直接绘制到当前绑定的帧缓冲
     */
    @Override
    public int drawDst_child() {
        if (mAwLightingApi != null) {
            mAwLightingApi.setLevel(mLevel);
            mAwLightingApi.setMask(mMask, LOW_PRECISION, LOW_PRECISION);
            int[] prevBuffer = new int[1];
            // Reads the framebuffer bound on entry so the effect writes its output back into that
            // same target.
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, prevBuffer, 0);
            mAwLightingApi.drawFrame(getTextureId(), mMatrix, getWidth(), getHeight(),
                    getWidth(), getHeight(), prevBuffer[0],false);

        }
        return 0;
    }
    
    /**
     * 释放效果资源
     */
    @Override
    public void release_child() {
        if (mAwLightingApi != null) {
            mAwLightingApi.destroy();
            mAwLightingApi = null;
        }
        mMask = null;

        if (m_shaderTest != null) {
            m_shaderTest.release();
            m_shaderTest = null;
        }
        super.release_child();
    }

    /**
     * 初始化补光效果参数
     */
    public int initAwLightingApi() {
        if (mAwLightingApi == null) {
            mAwLightingApi = new AwLightingApi();
            int result = mAwLightingApi.init();
            if (result != 0) {
                LogDebug.e(TAG, "initAwLightingApi() error!  mAwLightingApi.init() = " + result);
                // Dropping the failed instance lets a later call attempt initialization again.
                mAwLightingApi = null;
                return -1;
            }

            Matrix.setIdentityM(mMatrix, 0);
            // The 0xFF-filled mask is built once here and sent unchanged on every frame.
            mMask = new byte[LOW_PRECISION * LOW_PRECISION];
            Arrays.fill(mMask, (byte) 0xFF);
            mLevel = 0;
        }
        return 0;
    }

    /**
     * 设置补光level，范围[0.0,1.0]
     */
    public void setLevel(float level) {
        // Clamps into [0, 1]: 1.3 becomes 1.0 and -0.2 becomes 0.0.
        mLevel =  Math.min(1.0f, Math.max(0.0f, level));
    }
}
