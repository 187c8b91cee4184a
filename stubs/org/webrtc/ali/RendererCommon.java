// Stand-in for the Alibaba WebRTC fork (not served by any registry here): texture matrix helpers (4x4, column-major, texture coordinates in [0,1]).
package org.webrtc.ali;

import android.opengl.Matrix;

public class RendererCommon {

    public static float[] multiplyMatrices(float[] left, float[] right) {
        float[] product = new float[16];
        Matrix.multiplyMM(product, 0, left, 0, right, 0);
        return product;
    }

    /** Mirrors texture coordinates left to right: x becomes 1 - x. */
    public static float[] horizontalFlipMatrix() {
        return new float[] {
                -1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                1, 0, 0, 1};
    }

    /** The texture matrix followed by a rotation of the coordinates about the texture's centre. */
    public static float[] rotateTextureMatrix(float[] textureMatrix, float rotationDegree) {
        float[] rotation = new float[16];
        Matrix.setIdentityM(rotation, 0);
        Matrix.translateM(rotation, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(rotation, 0, rotationDegree, 0, 0, 1);
        Matrix.translateM(rotation, 0, -0.5f, -0.5f, 0);
        return multiplyMatrices(textureMatrix, rotation);
    }
}
