/*
 * Renders a chroma-key pass over the first source surface, using an ARChromaKeyFilter when a
 * face-info listener was given at construction and a plain ChromaKeyFilter otherwise.
 * onConfigGLResource installs that filter in the group, and later methods fetch it back as the
 * group's main filter. sourceSurfaceSizeChanged and the public setters cast it to ChromaKeyFilter
 * to forward the source size and keying parameters. Before each target draw, when a listener
 * exists, the listener is asked for face data and the horizontal face span, scaled to target
 * pixels, is passed to the filter. Every setter must run on the work thread and returns -1
 * otherwise.
 */
package com.bribenor;

import android.graphics.PointF;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.ARChromaKeyFilter;
import com.bribenor.BaseFilter.ChromaKeyFilter;

public class ChromaKeyBaseRender extends SquareTexturesBaseRender {
    private static final String TAG = "BaseRender.ChromaKeyBaseRender";

    /**
     * Only one face slot exists, and preDrawTargetSurface reads only index 0.
     */
    private static final int MAX_FACE_NUMBER = 1; // 最大人脸数

    /**
     * Slots are allocated only when a listener is supplied; without one they stay null, and every
     * read of them sits behind a mListener != null check.
     */
    private FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfos = new FaceUBaseSurface.FaceUFaceInfo[MAX_FACE_NUMBER];
    private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;

    /**
     * Preallocates each face info and every entry of its point array, so the objects exist before
     * the first onGetFaceInfo call.
     */
    public ChromaKeyBaseRender(FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
        mListener = listener;
        if (mListener != null) {
            FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo;
            PointF pointF;
            for (int i = 0; i < mFaceUFaceInfos.length; i++) {
                faceUFaceInfo = new FaceUBaseSurface.FaceUFaceInfo();

                for (int j = 0; j < faceUFaceInfo.mFacePoints.length; j++) {
                    pointF = new PointF();
                    faceUFaceInfo.mFacePoints[j] = pointF;
                }

                mFaceUFaceInfos[i] = faceUFaceInfo;
            }
        }
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {
        // Only sources[0] is used, and its texture type is passed into whichever filter is built.
        if (sources == null || sources.length < 1 || sources[0] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length < 1 || sources[0] == null)");
            return -1;
        }

        // The filter type is fixed here, and preDrawTargetSurface relies on the same listener
        // check when it casts the main filter to ARChromaKeyFilter.
        if (mListener != null) {
            mBaseFilterGroup.addBaseFilter(new ARChromaKeyFilter(sources[0].getTextureType()));
        } else {
            mBaseFilterGroup.addBaseFilter(new ChromaKeyFilter(sources[0].getTextureType()));
        }

        // Adding the filter before delegating means it is already in the group when the parent
        // configuration runs.
        return super.onConfigGLResource(sources);
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceSurface) {
        // The filter is given the source surface's size, not the target's.
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setSourceSize(sourceSurface.getSurfaceWidth(), sourceSurface.getSurfaceHeight());
    }

    @Override
    protected void preDrawTargetSurface() {
        // The parent's pre-draw work runs before the face span is updated.
        super.preDrawTargetSurface();

        if (mListener != null) {
            ARChromaKeyFilter bgRemFilter = (ARChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();

            // A negative result from the listener or an undetected face falls through to the else
            // branch, which reports a span of 0 to 0.
            if (mListener.onGetFaceInfo(mFaceUFaceInfos) >= 0 && mFaceUFaceInfos[0].mDetected) {
                float xStart, xEnd;
                PointF[] pointFS = mFaceUFaceInfos[0].mFacePoints;
                // Points 0 and 18 are treated as the horizontal ends of the face and ordered so
                // that xStart is never greater than xEnd.
                if (pointFS[0].x > pointFS[18].x) {
                    xStart = pointFS[18].x;
                    xEnd = pointFS[0].x;
                } else {
                    xStart = pointFS[0].x;
                    xEnd = pointFS[18].x;
                }

                // Rescales from detection-frame width to target width; for example, x values 120
                // and 360 with mFaceDetWidth 480 and a 1080-wide target become 270 and 810.
                xStart *= mTargetBaseSurface.getSurfaceWidth();
                xStart /= mFaceUFaceInfos[0].mFaceDetWidth;
                xEnd *= mTargetBaseSurface.getSurfaceWidth();
                xEnd /= mFaceUFaceInfos[0].mFaceDetWidth;

                bgRemFilter.setFaceSize(xStart, xEnd);
            } else {
                bgRemFilter.setFaceSize(0, 0);
            }
        }
    }

    /**
     * 设置抠图（绿幕背景变透明）透明度
     *
     * @param opacity 抠图透明度
     * @return <0表示失败，其它值表示成功
     */
    public int setOpacity(int opacity) {
        // All setters share this guard, so GL-side filter state is only changed from the work
        // thread.
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setOpacity() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        // Opacity is forwarded unchanged; no range check happens at this level.
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setOpacity(opacity);

        return 0;
    }

    /**
     * 设置对比度
     *
     * @param contrast 对比度
     * @return <0表示失败，其它值表示成功
     */
    public int setContrast(float contrast) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setContrast() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        // Like the other setters, this assumes onConfigGLResource has already installed the main
        // filter.
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setContrast(contrast);

        return 0;
    }

    /**
     * 设置亮度
     *
     * @param brightness 亮度
     * @return <0表示失败，其它值表示成功
     */
    public int setBrightness(float brightness) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setBrightness() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setBrightness(brightness);

        return 0;
    }

    /**
     * 设置Gamma
     *
     * @param gamma Gamma
     * @return <0表示失败，其它值表示成功
     */
    public int setGamma(float gamma) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setGamma() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
        // The gamma value is passed straight through to the filter.
        chromaKeyFilter.setGamma(gamma);

        return 0;
    }

    /**
     * 设置抠图使用的预设绿色背景类型
     *
     * @param keyColorType 绿色类型
     * @return <0表示失败，其它值表示成功
     */
    public int setKeyColorType(String keyColorType) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setKeyColorType() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
        // The key color type string is passed through without validation here.
        chromaKeyFilter.setKeyColorType(keyColorType);

        return 0;
    }

    /**
     * 设置抠图使用的自定义绿色背景色值
     *
     * @param r 绿色R
     * @param g 绿色G
     * @param b 绿色B
     * @return <0表示失败，其它值表示成功
     */
    public int setKeyColor(int r, int g, int b) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setKeyColor() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
        // The r, g and b values are forwarded as given, with no clamping at this level.
        chromaKeyFilter.setKeyColor(r, g, b);

        return 0;
    }

    /**
     * 设置绿色相似度
     *
     * @param similarity 绿色相似度
     * @return <0表示失败，其它值表示成功
     */
    public int setSimilarity(int similarity) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setSimilarity() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
        // Similarity is forwarded as an int, unchanged.
        chromaKeyFilter.setSimilarity(similarity);

        return 0;
    }

    /**
     * 设置绿色透明过渡的平滑度
     *
     * @param smoothness 平滑度
     * @return <0表示失败，其它值表示成功
     */
    public int setSmoothness(int smoothness) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setSmoothness() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
        // Smoothness is forwarded as an int, unchanged.
        chromaKeyFilter.setSmoothness(smoothness);

        return 0;
    }

    /**
     * 设置抠图后边缘色值的减弱度
     *
     * @param colorSpillReduction 边缘色值的减弱度
     * @return <0表示失败，其它值表示成功
     */
    public int setColorSpillReduction(int colorSpillReduction) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setColorSpillReduction() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }

        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter) mBaseFilterGroup.getMainBaseFilter();
        // The return value is 0 whenever the thread check passes, whatever the filter does with
        // the value.
        chromaKeyFilter.setColorSpillReduction(colorSpillReduction);

        return 0;
    }
}
