package com.mivono.matrix;

import android.opengl.Matrix;

/** 4x4 column-major matrix helpers (android.opengl.Matrix layout). */
public class TransMatrix {
    private static final float[] sTmp = new float[16];

    private TransMatrix() {
    }

    /** out = lhs * rhs; out may be lhs or rhs. */
    public static void multiple(float[] out, float[] lhs, float[] rhs) {
        synchronized (sTmp) {
            Matrix.multiplyMM(sTmp, 0, lhs, 0, rhs, 0);
            System.arraycopy(sTmp, 0, out, 0, 16);
        }
    }

    public static float[] scale(float x, float y, float z) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.scaleM(m, 0, x, y, z);
        return m;
    }

    public static void copy(float[] dst, float[] src) {
        System.arraycopy(src, 0, dst, 0, 16);
    }
}
