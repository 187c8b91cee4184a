/*
 * Holds one detected face copied from a QhFaceInfo: bounding rect, landmarks stored as interleaved
 * x, y floats, attribute flags, head pose angles and 3D center and scale. normQHFaceInfo copies
 * with points divided by the detection size, angles turned to degrees and roll adjusted for image
 * rotation. setFaceInfo copies the values unchanged, and voluaFaceInfo copies between two
 * QhFaceInfo objects. The normalize overloads and getPointsArray/setPointsArray convert point
 * layouts and scales.
 */
package com.welsatix.face;

import android.graphics.PointF;
import android.graphics.Rect;

import com.welsatix.utils.MTSize;
import com.welsatix.utils.MTSizeF;
import com.qihoo.faceapi.util.QhFaceInfo;

public class MTFaceInfo {
    private static final String TAG = "MTFaceInfo";
    public static final int QH_FACE_POINTS_MAX = 95;
    public static final int EMOJ_WEIGHTS_NUM = 6;
    public static final int ATTRS_3D_SIZE = 9;
    public static final int MESH_3D_SIZE = 7281;
    public boolean hasFace = false;
    public Rect faceRect = new Rect();
    /**
     * Point i sits at indices 2i and 2i+1, so 200 floats hold at most 100 points; every copy below
     * assumes pointsNum stays within that.
     */
    public float[] points = new float[200];
    public float score;
    public float probMale;
    public float probFemale;
    public int id = 0;
    public int pointsNum = 0;
    public int gender;
    public int age;
    public int glass;
    public int smile;
    public int look;
    /**
     * Integer arithmetic gives 9 / 3 * 2 = 6 floats; the copy loops write info.attrs_3D.length
     * entries, so the source must have at most 6.
     */
    public float[] attrs_3D = new float[ATTRS_3D_SIZE / 3 * 2];
    /**
     * -1 holds until a copy overwrites these flags with the detector's values.
     */
    public int isHeadLR = -1;
    public int isHeadUD = -1;
    public int isMouthOpen = -1;
    public int isEyebrowUp = -1;
    public int isEyeBlink = -1;
    public float pitch = 0.0f;
    public float yaw = 0.0f;
    public float roll = 0.0f;
    public float centerX = 0.0f;
    public float centerY = 0.0f;
    public float scale = 0.0f;
    public float[] centerOffset = new float[3];
    public String name;
    public boolean mirror = false;
    /**
     * Used by normQHFaceInfo as the divisor until setDetectSize or normQHFaceInfo replaces it.
     */
    public MTSize mDetectSize = new MTSize(180, 320);
    private int mImageRotate = -1;

    public int setDetectSize(MTSize size) {
        mDetectSize = size;
        return 0;
    }
    public void setRotate(int rotate) {
        mImageRotate = rotate;
    }
    /**
     * Returns -19 for null info without touching any field, otherwise 0; the passed detectSize
     * replaces mDetectSize before the divisions.
     */
    public int normQHFaceInfo(QhFaceInfo info, MTSize detectSize, int imgRotate, boolean imgMirror) {
        if(info == null) {
            return -19;
        }
        mDetectSize = detectSize;
        faceRect = new Rect(info.faceRect.left / mDetectSize.mWidth,
                info.faceRect.top / mDetectSize.mHeight,
                info.faceRect.right / mDetectSize.mWidth,
                info.faceRect.bottom / mDetectSize.mHeight);
        for(int i = 0; i < info.pointsNum; i++) {
            // Point coordinates become fractions of the detection size: x = 90 in a 180-wide frame
            // gives 0.5.
            points[i*2 + 0] = info.points[i*2 + 0] / mDetectSize.mWidth;
            points[i*2 + 1] = info.points[i*2 + 1] / mDetectSize.mHeight;
        }
        pointsNum = info.pointsNum;
        probMale = info.probMale;
        probFemale = info.probFemale;
        id = info.id;
        gender = info.gender;
        age = info.age;
        glass = info.glass;
        smile = info.smile;
        look = info.look;
        isHeadLR = info.isHeadLR;
        isHeadUD = info.isHeadUD;
        isMouthOpen = info.isMouthOpen;
        isEyebrowUp = info.isEyebrowUp;
        isEyeBlink = info.isEyeBlink;
        isMouthOpen = info.isMouthOpen;
        for(int i = 0; i < info.attrs_3D.length; i++) {
            attrs_3D[i] = info.attrs_3D[i];
        }
        // Math.toDegrees treats the detector angles as radians.
        roll = (float) Math.toDegrees(info.QH3DRoll);
        pitch = (float) Math.toDegrees(info.QH3DPitch);
        yaw = (float) Math.toDegrees(info.QH3DYaw);
        // rotate
        switch (imgRotate){
            case 1:
                roll += 90;
                break;
            case 2:
                roll += 180;
                break;
            case 3:
                roll -= 90;
                break;
        }
        centerX = info.QH3DCenterX;
        centerY = info.QH3DCenterY;
        scale = info.QH3DScale;
        // Neither copy method takes centerOffset from the source; it is zeroed on every copy.
        for(int i = 0; i < centerOffset.length; i++) {
            centerOffset[i] = 0;
        }
        mirror = imgMirror;
        return 0;
    }
    /**
     * Copies in the detector's own units: no division by size and no degree conversion, unlike
     * normQHFaceInfo. Null info returns -17.
     */
    public int setFaceInfo(QhFaceInfo info, boolean mirror) {
        if(info == null) {
            return -17;
        }
        faceRect.set(info.faceRect);
        for(int i = 0; i < info.pointsNum * 2; i++) {
            points[i] = info.points[i];
        }
        pointsNum = info.pointsNum;
        probMale = info.probMale;
        probFemale = info.probFemale;
        id = info.id;
        gender = info.gender;
        age = info.age;
        glass = info.glass;
        smile = info.smile;
        look = info.look;

        for(int i = 0; i < info.attrs_3D.length; i++) {
            attrs_3D[i] = info.attrs_3D[i];
        }
        isHeadLR = info.isHeadLR;
        isHeadUD = info.isHeadUD;
        isMouthOpen = info.isMouthOpen;
        isEyebrowUp = info.isEyebrowUp;
        isEyeBlink = info.isEyeBlink;
        isMouthOpen = info.isMouthOpen;
        pitch = info.QH3DPitch;
        yaw = info.QH3DYaw;
        roll = info.QH3DRoll;

        centerX = info.QH3DCenterX;
        centerY = info.QH3DCenterY;
        scale = info.QH3DScale;
        for(int i = 0; i < centerOffset.length; i++) {
            centerOffset[i] = 0;
        }
        this.mirror = mirror;
        return 0;
    }
    /**
     * Static field-by-field copy from info into dst, returning -17 if either is null; dst.points
     * needs room for info.pointsNum * 2 floats.
     */
    static public int voluaFaceInfo(QhFaceInfo dst, QhFaceInfo info) {
        if(null == dst || null == info) {
            return -17;
        }
        dst.faceRect.set(info.faceRect);
        for (int i = 0; i < info.pointsNum * 2; i++) {
            dst.points[i] = info.points[i];
        }
        dst.pointsNum = info.pointsNum;
        dst.probMale = info.probMale;
        dst.probFemale = info.probFemale;
        dst.id = info.id;
        dst.gender = info.gender;
        dst.age = info.age;
        dst.glass = info.glass;
        dst.smile = info.smile;
        dst.look = info.look;

        for (int i = 0; i < info.attrs_3D.length; i++) {
            dst.attrs_3D[i] = info.attrs_3D[i];
        }
        dst.isHeadLR = info.isHeadLR;
        dst.isHeadUD = info.isHeadUD;
        dst.isMouthOpen = info.isMouthOpen;
        dst.isEyebrowUp = info.isEyebrowUp;
        dst.isEyeBlink = info.isEyeBlink;
        dst.isMouthOpen = info.isMouthOpen;
        dst.QH3DPitch = info.QH3DPitch;
        dst.QH3DYaw = info.QH3DYaw;
        dst.QH3DRoll = info.QH3DRoll;

        dst.QH3DCenterX = info.QH3DCenterX;
        dst.QH3DCenterY = info.QH3DCenterY;
        dst.QH3DScale = info.QH3DScale;
        return 0;
    }
    /**
     * Returns new PointF objects and leaves the input unchanged; x is divided by the width, y by
     * the height.
     */
    public PointF[] normalize(PointF[] points, MTSizeF size) {
        PointF[] points_norms = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            PointF p = new PointF();
            p.x = points[i].x / size.mWidth;
            p.y = points[i].y / size.mHeight;
            points_norms[i] = p;
        }
        return points_norms;
    }
    /**
     * Reads pairs as x then y and writes into out_points, which must be at least as long as
     * in_points.
     */
    public int normalize(float[] out_points, float[] in_points, MTSizeF size) {
        for(int i = 0; i < in_points.length * 0.5; i++) {
            out_points[i * 2 + 0] = in_points[i * 2 + 0] / size.mWidth;
            out_points[i * 2 + 1] = in_points[i * 2 + 1] / size.mHeight;
        }
        return 0;
    }
    /**
     * Overwrites the existing PointF objects, so out_points needs as many non-null elements as
     * in_points.
     */
    public int normalize(PointF[] out_points, PointF[] in_points, MTSizeF size) {
        for (int i = 0; i < in_points.length; i++) {
            out_points[i].x = in_points[i].x / size.mWidth;
            out_points[i].y = in_points[i].y / size.mHeight;
        }
        return 0;
    }

    public PointF[] getPointsArray() {
        PointF pointsArray[] = new PointF[pointsNum];
        for(int i = 0; i < pointsNum; i++) {
            pointsArray[i] = new PointF();
            // i + i is the x index 2i; y follows at 2i+1.
            pointsArray[i].x = points[i + i];
            pointsArray[i].y = points[i + i + 1];
        }
        return pointsArray;
    }

    /**
     * Null or empty input does nothing. pointsNum is not updated, so getPointsArray still returns
     * pointsNum points.
     */
    public void setPointsArray(PointF[] pointsArray) {
        if(pointsArray == null || pointsArray.length <= 0) {
            return;
        }
        for(int i = 0; i < pointsArray.length; i++) {
            points[i + i] = pointsArray[i].x;
            points[i + i + 1] = pointsArray[i].y;
        }
    }
}
