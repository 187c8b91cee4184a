/*
 * Draws the tracked face's 95 landmarks as 7-pixel points, all in one fixed color. Each frame,
 * onDrawTargetSurface asks the listener to fill the preallocated face record and skips drawing
 * when no face is detected. It maps each landmark from detection-image pixels to clip space and
 * uploads them to a reused direct buffer. The color buffer is filled once in the constructor and
 * only rewound per frame.
 */
package com.bribenor;

import android.graphics.PointF;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 使用点画的特效
 */

public class FaceUPointBaseRender extends BaseRender {
    private static final String VERTEX_SHADER =
            "attribute vec4 a_Position;\n" +
            "attribute vec4 a_Color;\n" +
            "varying vec4 v_Color;\n" +
            "void main() {\n" +
            "    gl_Position = a_Position;\n" +
            "    gl_PointSize = 7.0;\n" +
            "    v_Color = a_Color;\n" +
            "}";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec4 v_Color;\n" +
            "void main() {\n" +
            "    gl_FragColor = v_Color;\n" +
            "}";
    private static final int MAX_FACE_NUMBER = 1; // 最多支持1张人脸
    /**
     * The draw reads this many landmarks, so each face record must hold at least 95 points.
     */
    private static final int FACE_POINTS = 95;

    private int mProgram;
    private int mPositionLocation;
    private int mColorLocation;
    private FloatBuffer mPoints;
    private FloatBuffer mColors;
    private FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfos = new FaceUBaseSurface.FaceUFaceInfo[MAX_FACE_NUMBER];
    /**
     * Advances by one on every drawn frame, cycling from 1 to 95 and then back to 1.
     */
    private int mDrawPoints = 1;
    private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;

    public FaceUPointBaseRender(float[] color, FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
        for (int i = 0; i < mFaceUFaceInfos.length; i++) {
            FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = new FaceUBaseSurface.FaceUFaceInfo();
            for (int j = 0; j < faceUFaceInfo.mFacePoints.length; j++) {
                faceUFaceInfo.mFacePoints[j] = new PointF();
            }
            mFaceUFaceInfos[i] = faceUFaceInfo;
        }

        // Direct native-order storage for 95 (x, y) float pairs, which is 760 bytes, overwritten
        // each frame.
        mPoints = ByteBuffer.allocateDirect(2 * 4 * FACE_POINTS).order(ByteOrder.nativeOrder()).asFloatBuffer();
        float[] colors = new float[4 * FACE_POINTS];
        // color must hold at least four entries in RGBA order. It is copied into every point, so
        // all landmarks share one color.
        for (int i = 0; i < FACE_POINTS; i++) {
            colors[i * 4 + 0] = color[0];
            colors[i * 4 + 1] = color[1];
            colors[i * 4 + 2] = color[2];
            colors[i * 4 + 3] = color[3];
        }
        mColors = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mColors.put(colors)).position(0);
        mListener = listener;
    }

    @Override
    protected void onInitGLResource() {
        if (mProgram == 0) {
            mProgram = BaseGLUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mPositionLocation = BaseGLUtils.getAttribLocation(mProgram, "a_Position");
            mColorLocation = BaseGLUtils.getAttribLocation(mProgram, "a_Color");
        }
    }

    @Override
    protected void onReleaseGLResource() {
        if (mProgram != 0) {
            BaseGLUtils.deleteProgram(mProgram);
            mProgram = 0;
        }
    }

    @Override
    protected boolean isGLResourceInited() {
        return mProgram != 0;
    }

    @Override
    protected void preDrawTargetSurface() {

    }

    @Override
    protected void onDrawTargetSurface() {
        if (mListener != null && mListener.onGetFaceInfo(mFaceUFaceInfos) >= 0) {
            if (!mFaceUFaceInfos[0].mDetected) {
                return;
            }
        } else {
            return;
        }

        float points[] = new float[FACE_POINTS * 2];

        for (int i = 0; i < FACE_POINTS; i++) {
            // Maps pixels to clip space as 2·x/width − 1. For example, x=120 on a 480-wide
            // detection gives −0.5.
            points[i * 2 + 0] =
                    2.0f * mFaceUFaceInfos[0].mFacePoints[i].x / mFaceUFaceInfos[0].mFaceDetWidth
                            - 1.0f;
            // Without the flip, y is inverted so image rows grow downward on screen: y=90 on a
            // 360-high image gives 1 − 0.5 = 0.5. With the flip the raw mapping gives −0.5.
            if (isVerticalFlip()) {
                points[i * 2 + 1] =
                        2.0f * mFaceUFaceInfos[0].mFacePoints[i].y / mFaceUFaceInfos[0].mFaceDetHeight
                                - 1.0f;
            } else {
                points[i * 2 + 1] =
                        1.0f - 2.0f * mFaceUFaceInfos[0].mFacePoints[i].y / mFaceUFaceInfos[0].mFaceDetHeight;
            }
        }

        ((Buffer) mPoints.put(points)).position(0);

        BaseGLUtils.useProgram(mProgram);
        BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, mPoints);
        ((Buffer) mColors).position(0);
        BaseGLUtils.vertexAttribPointer(mColorLocation, 4, mColors);
        BaseGLUtils.drawArrays(0, 0, FACE_POINTS);

        // Wraps once it passes 95, so it stays between 1 and 95.
        mDrawPoints++;
        if (mDrawPoints > FACE_POINTS) {
            mDrawPoints = 1;
        }
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sourceSurfaces) {
        return 0;
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceSurface) {

    }
}
