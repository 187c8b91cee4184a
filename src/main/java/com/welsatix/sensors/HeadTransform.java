package com.welsatix.sensors;

import android.opengl.Matrix;

/**
 * A head pose held as its head view (4x4 column-major rotation, see HeadTracker), read as a
 * quaternion (x, y, z, w) or as Euler angles (pitch, yaw, roll in radians).
 */
public class HeadTransform {

    private final float[] headView = new float[16];

    public HeadTransform() {
        Matrix.setIdentityM(headView, 0);
    }

    /** The matrix itself, for the tracker to write into. */
    public float[] getHeadView() {
        return headView;
    }

    public void getQuaternion(float[] quaternion, int offset) {
        // m[row][col] of the column-major matrix is headView[col * 4 + row].
        float m00 = headView[0], m11 = headView[5], m22 = headView[10];
        float m01 = headView[4], m10 = headView[1];
        float m02 = headView[8], m20 = headView[2];
        float m12 = headView[9], m21 = headView[6];
        float x, y, z, w;
        float trace = m00 + m11 + m22;
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1f) * 2f;
            w = 0.25f * s;
            x = (m21 - m12) / s;
            y = (m02 - m20) / s;
            z = (m10 - m01) / s;
        } else if (m00 > m11 && m00 > m22) {
            float s = (float) Math.sqrt(1f + m00 - m11 - m22) * 2f;
            w = (m21 - m12) / s;
            x = 0.25f * s;
            y = (m01 + m10) / s;
            z = (m02 + m20) / s;
        } else if (m11 > m22) {
            float s = (float) Math.sqrt(1f + m11 - m00 - m22) * 2f;
            w = (m02 - m20) / s;
            x = (m01 + m10) / s;
            y = 0.25f * s;
            z = (m12 + m21) / s;
        } else {
            float s = (float) Math.sqrt(1f + m22 - m00 - m11) * 2f;
            w = (m10 - m01) / s;
            x = (m02 + m20) / s;
            y = (m12 + m21) / s;
            z = 0.25f * s;
        }
        quaternion[offset] = x;
        quaternion[offset + 1] = y;
        quaternion[offset + 2] = z;
        quaternion[offset + 3] = w;
    }

    /** Pitch about x, yaw about y and roll about z, in radians. */
    public void getEulerAngles(float[] eulerAngles, int offset) {
        float m12 = headView[9];
        float pitch = (float) Math.asin(Math.max(-1f, Math.min(1f, -m12)));
        float yaw, roll;
        if (Math.abs(m12) < 0.9999f) {
            yaw = (float) Math.atan2(headView[8], headView[10]);
            roll = (float) Math.atan2(headView[1], headView[5]);
        } else {
            yaw = (float) Math.atan2(-headView[2], headView[0]);
            roll = 0f;
        }
        eulerAngles[offset] = pitch;
        eulerAngles[offset + 1] = yaw;
        eulerAngles[offset + 2] = roll;
    }
}
