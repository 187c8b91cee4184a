package com.mivono.matrix;

import android.opengl.Matrix;

/**
 * The camera used when none is configured: a 60 degree perspective looking down -z at the
 * origin from the distance at which a plane of the view's size (in pixels) fills the view.
 */
public class DefaultCamera {
    public static final float FOVY = 60.0f;

    private final float[] mView = new float[16];
    private final float[] mProj = new float[16];

    /** 0, or -1 for an empty size. */
    public int init(int width, int height) {
        if (width <= 0 || height <= 0) {
            return -1;
        }
        float distance = (float) (height / 2.0 / Math.tan(Math.toRadians(FOVY / 2)));
        Matrix.setLookAtM(mView, 0, 0, 0, distance, 0, 0, 0, 0, 1, 0);
        Matrix.perspectiveM(mProj, 0, FOVY, (float) width / height, distance / 10, distance * 10);
        return 0;
    }

    public float[] getOriginCamera() {
        return mView;
    }

    public float[] getPerspectiveProj() {
        return mProj;
    }
}
