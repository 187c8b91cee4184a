/*
 * Static helpers that rebuild a 21-point hand pose in a palm-based frame and apply 4x4
 * column-major matrices to packed xyz points. normalizePose corrects aspect and measures the palm
 * from landmarks 0, 5 and 17. It builds translate, rotate and scale matrices in a shared static
 * scratch array, then transforms every point in place through transformPoint. Vector3 is a small
 * mutable helper used only for that construction.
 */
package com.zalnenix;

import android.opengl.Matrix;

public class MPLandmarksNormalization {
    private static class Vector3 {
        float x;
        float y;
        float z;

        Vector3() {
            this.x = 0.0f;
            this.y = 0.0f;
            this.z = 0.0f;
        }

        Vector3(float[] coords, int offset) {
            x = coords[offset];
            y = coords[offset + 1];
            z = coords[offset + 2];
        }

        void setMidpoint(Vector3 a, Vector3 b) {
            x = (a.x + b.x) / 2.0f;
            y = (a.y + b.y) / 2.0f;
            z = (a.z + b.z) / 2.0f;
        }

        void setDifference(Vector3 a, Vector3 b) {
            x = a.x - b.x;
            y = a.y - b.y;
            z = a.z - b.z;
        }

        /**
         * Results go to temporaries first, so the receiver may also be one of the arguments.
         */
        void setCross(Vector3 v1, Vector3 v2) {
            float crossX = v1.y * v2.z - v1.z * v2.y;
            float crossY = v1.z * v2.x - v1.x * v2.z;
            float crossZ = v1.x * v2.y - v1.y * v2.x;
            x = crossX;
            y = crossY;
            z = crossZ;
        }

        /**
         * A zero-length vector stays zero.
         */
        void normalize() {
            float len = length();
            if (len != 0.0f) {
                this.x /= len;
                this.y /= len;
                this.z /= len;
            } else {
                this.x = 0.0f;
                this.y = 0.0f;
                this.z = 0.0f;
            }
        }

        float length() {
            return (float) Math.sqrt(x * x + y * y + z * z);
        }
    }
    /**
     * Three 4x4 slots at offsets 0, 16 and 32; normalizePose holds this array's lock while using
     * them because the array is static and shared by all callers.
     */
    private static final float[] scratchMatrices = new float[4 * 4 * 3];

    // Moves the palm center to the origin, aligns the pose to the palm axes and scales it
    protected static void normalizePose(int hands, float[] pose, float width, float height) {
        // y is scaled by height/width so x and y share one unit before axes and lengths are
        // measured; the last loop scales it back.
        for (int i = 0; i < 21; i++) {
            int off = i * 3 + 1;
            pose[off] = (pose[off] * height) / width;
        }
        Vector3 wrist = new Vector3(pose, 0 * 3);
        Vector3 indexMcp = new Vector3(pose, 5 * 3);
        Vector3 littleMcp = new Vector3(pose, 17 * 3);
        synchronized (scratchMatrices) {
            Vector3 palmCenter = new Vector3();
            // Slot 0 becomes a translation that takes the midpoint of landmarks 5 and 17 to the
            // origin.
            palmCenter.setMidpoint(indexMcp, littleMcp);

            Matrix.setIdentityM(scratchMatrices, 0);
            Matrix.translateM(scratchMatrices, 0, -palmCenter.x, -palmCenter.y, -palmCenter.z);

            Vector3 xAxis = new Vector3();
            Vector3 yAxis = new Vector3();
            Vector3 zAxis = new Vector3();
            Vector3 unusedAxis = new Vector3();

            // hands == 1 and any other value give mirrored x axes, with y measured from the
            // opposite point, 17 or 5.
            if (hands == 1) {
                xAxis.setDifference(indexMcp, littleMcp);
                yAxis.setDifference(wrist, littleMcp);
                unusedAxis.setDifference(wrist, indexMcp);
            } else {
                xAxis.setDifference(littleMcp, indexMcp);
                yAxis.setDifference(wrist, indexMcp);
                unusedAxis.setDifference(wrist, littleMcp);
            }

            float widthRatio = xAxis.length();
            // Palm height is the mean of the wrist's distances to points 5 and 17.
            float heightRatio = (yAxis.length() + unusedAxis.length()) / 2.0f;
            zAxis.setCross(yAxis, xAxis);
            // z is perpendicular to both measured axes, and y is rebuilt from z and x, so all
            // three are mutually perpendicular before normalizing.
            yAxis.setCross(zAxis, xAxis);

            xAxis.normalize();
            yAxis.normalize();
            zAxis.normalize();

            // Slot 1 holds the rotation, and slot 2 rotation × translation.
            fillMatrix(scratchMatrices, 4 * 4, xAxis, yAxis, zAxis);
            Matrix.multiplyMM(scratchMatrices, 4 * 4 * 2, scratchMatrices, 4 * 4, scratchMatrices, 4 * 4 * 0);
            Matrix.setIdentityM(scratchMatrices, 4 * 4 * 1);
            // Scale maps palm width to 0.5 and mean palm height to 0.6: with widthRatio 0.2,
            // points 5 and 17 sit at x ±0.1 after rotation and end at ±0.25.
            Matrix.scaleM(scratchMatrices, 4 * 4 * 1, 0.5f / widthRatio, 0.6f / heightRatio, 0.5f / widthRatio);
            // Slot 0 = scale × rotation × translation, applied to each point in place.
            Matrix.multiplyMM(scratchMatrices, 4 * 4 * 0, scratchMatrices, 4 * 4 * 1, scratchMatrices, 4 * 4 * 2);

            for (int i = 0; i < 21; i++) {
                int off = i * 3;
                transformPoint(pose, off, scratchMatrices, 4 * 4 * 0, pose, off);
                pose[off + 1] = (pose[off + 1] * width) / height;
            }
        }
    }

    /**
     * Multiplies the column-major matrix at matrixOffset by (landmark xyz, 1) and writes xyz to
     * rotatedBbox, with no divide by w. All three results are computed before writing, so source
     * and destination may be the same array and offset.
     */
    protected static void transformPoint(float[] rotatedBbox, int dstOffset, float[] matrix, int matrixOffset, float[] landmark, int srcOffset) {
        float x = matrix[matrixOffset + 0 * 4 + 0] * landmark[srcOffset + 0] +
                matrix[matrixOffset + 1 * 4 + 0] * landmark[srcOffset + 1] +
                matrix[matrixOffset + 2 * 4 + 0] * landmark[srcOffset + 2] +
                matrix[matrixOffset + 3 * 4 + 0] * 1.0f;
        float y = matrix[matrixOffset + 0 * 4 + 1] * landmark[srcOffset + 0] +
                matrix[matrixOffset + 1 * 4 + 1] * landmark[srcOffset + 1] +
                matrix[matrixOffset + 2 * 4 + 1] * landmark[srcOffset + 2] +
                matrix[matrixOffset + 3 * 4 + 1] * 1.0f;
        float z = matrix[matrixOffset + 0 * 4 + 2] * landmark[srcOffset + 0] +
                matrix[matrixOffset + 1 * 4 + 2] * landmark[srcOffset + 1] +
                matrix[matrixOffset + 2 * 4 + 2] * landmark[srcOffset + 2] +
                matrix[matrixOffset + 3 * 4 + 2] * 1.0f;

        rotatedBbox[dstOffset + 0] = x;
        rotatedBbox[dstOffset + 1] = y;
        rotatedBbox[dstOffset + 2] = z;
    }

    /**
     * Writes the axes as the rows of the upper 3x3 of a column-major matrix, so multiplying a
     * point gives its components along xAxis, yAxis and zAxis.
     */
    private static void fillMatrix(float[] matrix, int offset, Vector3 xAxis, Vector3 yAxis, Vector3 zAxis) {
        matrix[offset + 0 * 4 + 0] = xAxis.x;
        matrix[offset + 0 * 4 + 1] = yAxis.x;
        matrix[offset + 0 * 4 + 2] = zAxis.x;
        matrix[offset + 0 * 4 + 3] = 0.0f;

        matrix[offset + 1 * 4 + 0] = xAxis.y;
        matrix[offset + 1 * 4 + 1] = yAxis.y;
        matrix[offset + 1 * 4 + 2] = zAxis.y;
        matrix[offset + 1 * 4 + 3] = 0.0f;

        matrix[offset + 2 * 4 + 0] = xAxis.z;
        matrix[offset + 2 * 4 + 1] = yAxis.z;
        matrix[offset + 2 * 4 + 2] = zAxis.z;
        matrix[offset + 2 * 4 + 3] = 0.0f;

        matrix[offset + 3 * 4 + 0] = 0.0f;
        matrix[offset + 3 * 4 + 1] = 0.0f;
        matrix[offset + 3 * 4 + 2] = 0.0f;
        matrix[offset + 3 * 4 + 3] = 1.0f;
    }
}
