package com.mivono.matrix;

/** Moves a camera along its view axis, to a distance from the origin. */
public class Zoom {
    private final float[] mZoomView = new float[16];

    /** A copy of cameraMat (a view matrix) with the eye at distance from the origin. */
    public float[] getZoomViewMat(float[] cameraMat, float distance) {
        System.arraycopy(cameraMat, 0, mZoomView, 0, 16);
        mZoomView[14] = -distance;
        return mZoomView;
    }
}
