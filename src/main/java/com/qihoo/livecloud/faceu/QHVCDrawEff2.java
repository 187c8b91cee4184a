package com.qihoo.livecloud.faceu;

import android.content.Context;
import android.graphics.PointF;

import com.qihoo.faceapi.util.QhFaceInfo;

import com.qihoo.livecloud.hc.HCSprite2d;
import com.qihoo.livecloud.hc.HCTexture2dProgram;

import java.io.File;
import java.util.Stack;

/**
 * Plain stand-in for the live-cloud SDK's face-effect drawer (a renderer part, not rebuilt): it
 * keeps the detected face points and the effect state; drawEffect draws nothing.
 */
public class QHVCDrawEff2 {
    public final Object stack_lock = new Object();
    public final Stack<PointF[]> stack_faces = new Stack<>();
    public float[] points;

    private boolean mUseEff;
    private boolean mUseFacePoint;
    private boolean mUseEffMask;
    private int mCacheNum;
    private int mPlayTimes;
    private QhTracker mQhTracker;

    /** Face tracker of the effect drawer. */
    public static class QhTracker {
        private final Context mContext;

        QhTracker(Context context) {
            mContext = context;
        }

        /** The face detection engine is not rebuilt: no face is found. */
        public QhFaceInfo detectedFace(byte[] data, int width, int height, boolean isFrontCamera) {
            return null;
        }
    }

    /** 1 for an effect resource folder, 0 otherwise. */
    public static int TypeOfRes(String path) {
        return path != null && new File(path).isDirectory() ? 1 : 0;
    }

    public QhTracker getQhTracker(Context context) {
        if (mQhTracker == null) {
            mQhTracker = new QhTracker(context);
        }
        return mQhTracker;
    }

    public boolean getUseEff() {
        return mUseEff;
    }

    public void setUseEff(boolean useEff) {
        mUseEff = useEff;
    }

    public void setUseFacePoint(boolean useFacePoint) {
        mUseFacePoint = useFacePoint;
    }

    public boolean getUseFacePoint() {
        return mUseFacePoint;
    }

    public void setUseEffMask(boolean useEffMask) {
        mUseEffMask = useEffMask;
    }

    public void SetCacheNum(int cacheNum) {
        mCacheNum = cacheNum;
    }

    public void setPalyTimes(int playTimes) {
        mPlayTimes = playTimes;
    }

    public void clearCache() {
        mCacheNum = 0;
    }

    public void drawEffect(PointF[] points, int srcWidth, int srcHeight, int width, int height, float[] projectionMatrix,
                           int scaleX, int scaleY, QHVCEffectManager effectManager, HCTexture2dProgram program,
                           HCSprite2d rect, boolean isEncoder, boolean mirror, boolean useQhFace) {
    }
}
