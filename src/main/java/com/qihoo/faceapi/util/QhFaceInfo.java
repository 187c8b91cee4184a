package com.qihoo.faceapi.util;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * One face found by the maker's face detector: its box, landmarks (x, y pairs), attributes and
 * 3D pose (radians). The -1 states mean unknown.
 */
public class QhFaceInfo {
    public int id;
    public Rect faceRect = new Rect();
    public int pointsNum;
    public float[] points = new float[0];
    public float probMale;
    public float probFemale;
    public int gender;
    public int age;
    public int glass;
    public int smile;
    public int look;
    public int isHeadLR = -1;
    public int isHeadUD = -1;
    public int isMouthOpen = -1;
    public int isEyebrowUp = -1;
    public int isEyeBlink = -1;
    public float[] attrs_3D = new float[6];
    public float QH3DPitch;
    public float QH3DYaw;
    public float QH3DRoll;
    public float QH3DCenterX;
    public float QH3DCenterY;
    public float QH3DScale;

    public PointF[] getPointsArray() {
        PointF[] array = new PointF[pointsNum];
        for (int i = 0; i < pointsNum; i++) {
            array[i] = new PointF(points[2 * i], points[2 * i + 1]);
        }
        return array;
    }
}
