package com.qihoo.livecloud.hc;

import android.content.Context;

import java.nio.FloatBuffer;

/**
 * Plain stand-in for the live-cloud SDK's GL beauty filter (a renderer part, not rebuilt): it
 * keeps its levels and draws nothing.
 */
public class HCGPUImageFilterQhSoften {
    private final Context mContext;
    private float mSoftenLevel;
    private float mMeibaiLevel;
    private float mShouLianLevel;
    private float mDayanLevel;

    public HCGPUImageFilterQhSoften(Context context) {
        mContext = context;
    }

    /** The stand-in measures no face and gives 0. */
    public static float getEyesRatio(float[] points, int width) {
        return 0;
    }

    public void setSoftenLevel(float level) {
        mSoftenLevel = level;
    }

    public void setMeibaiLevel(float level) {
        mMeibaiLevel = level;
    }

    public void setShouLianLevel(float level) {
        mShouLianLevel = level;
    }

    public void setDayanLevel(float level) {
        mDayanLevel = level;
    }

    public int _onDraw(int textureId, int width, int height, int rotType, int mirror, int isOES, int outWidth,
                       int outHeight, FloatBuffer vertexArray, FloatBuffer texCoordArray, int mode, float[] points,
                       float[] transformMatrix, float eyesScale) {
        return textureId;
    }

    public void onDestroy() {
    }
}
