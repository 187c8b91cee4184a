/*
 * Runs a native human-action detector on camera frames and turns its body key points into
 * normalized, upright coordinates. initModels creates the native instance and addModel adds models
 * later. detectHumanAction fills lastAction and a body-track record, which popHumanAction and
 * takeBodyTrackInfo each hand out once. detectBones turns each body's key points into 20 bone
 * points that getBoneJson serializes. Frames at 90 or 270 degrees are rotated upright, and
 * optionally mirrored, before points are divided by the upright width and height. The synchronized
 * methods share the instance lock, and destroy frees the native instance.
 */
package com.sensetime;

import android.content.Context;
import android.graphics.PointF;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.base.MTWeakRef;
import com.welsatix.cocos2dx.base.MTBodyTrackInfo;
import com.welsatix.cocos2dx.base.MTBone2DInfo;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobileBodyInfo;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

public class STHumanActionDetector {
    /**
     * Model file names offered to callers; nothing in this class refers to them.
     */
    public static final String faceVideoModel = "M_SenseME_Face_Video_5.0.0.model";
    public static final String facePictureModel = "M_SenseME_Face_Picture_5.0.0.model";
    public static final String handModel = "M_SenseME_Hand_5.0.0.model";
    public static final String irisModel = "M_SenseME_Iris_1.7.0.model";
    public static final String faceExtraModel = "M_SenseME_Face_Extra_5.1.0.model";
    public static final String segmentModel = "M_SenseME_Segment_1.5.0.model";
    public static final String bodyFourModel = "M_SenseME_Body_Four_1.0.0.model";
    public static final String bodyFourteenModel = "M_SenseME_Body_fourteen1.1.0.model";
    public static final String attributeModel = "M_SenseME_Attribute_1.0.1.model";

    private static final String TAG = "STHumanActionDetector";
    private static final boolean DEBUG = false;
    File dumpFile;
    FileWriter dumpWriter;

    /**
     * Passed as the last argument when the native instance is created.
     */
    private int bufferSize = 135184;
    /**
     * 1024*1024*128 = 134217728, passed unchanged to every humanActionDetect call.
     */
    private long memoryBytes = 1024 * 1024 * 128L;
    /**
     * Names of models reported as loaded. An entry is added only after a zero status.
     */
    private HashMap<String, Boolean> loadedModels = new HashMap<>();
    private STMobileHumanActionNative nativeDetector = new STMobileHumanActionNative();
    private STHumanAction lastAction = null;

    private MTBodyTrackInfo bodyTrackInfo = null;

    private MTWeakRef<Context> contextRef;

    public STHumanActionDetector(Context context) {
        this.contextRef = new MTWeakRef<>(context);
    }

    /**
     * Creates the native instance with all sub-models in one call. On success it records each
     * valid name, then sets two numeric parameters in turn and stops at the first nonzero status.
     * Returns 0 on full success, otherwise the first failing status. A failed creation records
     * nothing.
     */
    public int initModels(String[] subModels){
        int status = nativeDetector.createInstanceWithSubModels(subModels,
                subModels.length, bufferSize);
        if (status == 0) {
            for (int i = 0; i < subModels.length; i++) {
                if (MTUtils.isValidString(subModels[i])) {
                    loadedModels.put(subModels[i], true);
                }
            }

            status = nativeDetector.setParam(8, 1.0f);
            if (status == 0) {
                status = nativeDetector.setParam(9, 3.0f);
                if (status != 0)
                    MTLog.e(TAG, "ST_HUMAN_ACTION_PARAM_BODY_LIMIT failed");
            }
        }

        return status;
    }

    /**
     * Adds one more model to the existing instance. The name is recorded only when the native call
     * returns 0.
     */
    public synchronized int addModel(String model){
        int status = nativeDetector.addSubModel(model);
        if (status == 0) {
            loadedModels.put(model, true);
        }
        return status;
    }

    /**
     * Normalized key points of the latest body. The array is created with 14 entries on the first
     * frame that holds a body, then reused.
     */
    private PointF[] keyPoints = null;
    /**
     * Twenty output points: 0 and 1 are computed from the midpoints, and 2 to 19 are copied from
     * key points.
     */
    private PointF[] bonePoints = null;
    private PointF upperMidPoint = new PointF();
    private PointF lowerMidPoint = new PointF();
    /**
     * Becomes true after the first bone build and is never cleared, not even by reset.
     */
    private boolean ready = false;
    private MTBone2DInfo boneInfo = new MTBone2DInfo();

    /**
     * Linear interpolation: the x at which the line through (firstX, firstY) and (lastX, lastY)
     * reaches y. For example, y = 5 between (2, 0) and (4, 10) gives 5*2/10 + 2 = 3. Equal firstY
     * and lastY divide by zero and yield NaN or infinity.
     */
    private float interpolate(float y, float firstY, float lastY, float firstX, float lastX) {
        return (y - firstY) * (lastX - firstX) / (lastY - firstY) + firstX;
    }

    private void computeAnchorPoints() {
        // 这里计算点0，1

        // 关键点2、3的中点
        upperMidPoint.x = (keyPoints[2].x + keyPoints[3].x) / 2;
        upperMidPoint.y = (keyPoints[2].y + keyPoints[3].y) / 2;

        // 关键点8、9的中点
        lowerMidPoint.x = (keyPoints[8].x + keyPoints[9].x) / 2;
        lowerMidPoint.y = (keyPoints[8].y + keyPoints[9].y) / 2;

        // min and max measure both fractions from the midpoint with the smaller y, whichever
        // midpoint that is. If both midpoints share a y, yDiff is 0 and interpolate returns NaN
        // for x.
        float bottomY = Math.min(upperMidPoint.y, lowerMidPoint.y);
        float topY = Math.max(upperMidPoint.y, lowerMidPoint.y);
        float yDiff = topY - bottomY;

        // For example, midpoint y values 0.2 and 0.65 give yDiff 0.45, so point 1 sits at y = 0.2
        // + 0.25 = 0.45 and point 0 at y = 0.2 + 0.4 = 0.6. Each x is read off the line between
        // the midpoints.
        float pointIndex1Y = bottomY + yDiff * 5 / 9;
        bonePoints[1].x = interpolate(pointIndex1Y, upperMidPoint.y, lowerMidPoint.y, upperMidPoint.x, lowerMidPoint.x);
        bonePoints[1].y = pointIndex1Y;

        float pointIndex2Y = bottomY + yDiff * 8 / 9;
        bonePoints[0].x = interpolate(pointIndex2Y, upperMidPoint.y, lowerMidPoint.y, upperMidPoint.x, lowerMidPoint.x);
        bonePoints[0].y = pointIndex2Y;
    }

    /**
     * Fills bones 2 to 19 from the table below. Each of the 14 key points feeds at least one bone.
     * The bone pairs 6/7, 10/11, 14/15 and 18/19 share a key point, so each pair gets identical
     * coordinates.
     */
    private void mapKeyPointsToBones() {
        // 点0,1为计算得出的忽略
        for (int ibone = 2; ibone <= 19; ibone++) {
            int ikeyPoint = 0;
            switch (ibone) {
                case 2:
                    ikeyPoint = 1;
                    break;
                case 3:
                    ikeyPoint = 0;
                    break;
                case 4:
                    ikeyPoint = 2;
                    break;
                case 5:
                    ikeyPoint = 4;
                    break;
                case 6:
                case 7:
                    ikeyPoint = 6;
                    break;
                case 8:
                    ikeyPoint = 3;
                    break;
                case 9:
                    ikeyPoint = 5;
                    break;
                case 10:
                case 11:
                    ikeyPoint = 7;
                    break;
                case 12:
                    ikeyPoint = 8;
                    break;
                case 13:
                    ikeyPoint = 10;
                    break;
                case 14:
                case 15:
                    ikeyPoint = 12;
                    break;
                case 16:
                    ikeyPoint = 9;
                    break;
                case 17:
                    ikeyPoint = 11;
                    break;
                case 18:
                case 19:
                    ikeyPoint = 13;
                    break;
                default:
                    break;
            }
            bonePoints[ibone].x = keyPoints[ikeyPoint].x;
            bonePoints[ibone].y = keyPoints[ikeyPoint].y;
        }
    }

    /**
     * Order matters: the anchor and mapping steps write bonePoints, which buildBoneInfo then
     * copies. Always returns 0.
     */
    private int updateBoneData() {
        computeAnchorPoints();
        mapKeyPointsToBones();
        buildBoneInfo();

        return 0;
    }

    /**
     * Synchronized with getBoneJson so the JSON never sees a half-built list. Clearing the bean
     * list leaves exactly one entry of 40 floats, x then y for bones 0 to 19.
     */
    synchronized private void buildBoneInfo() {
        boneInfo.bean.clear();
        MTBone2DInfo.MTBonePoint bonePoint = new MTBone2DInfo.MTBonePoint();
        for (int ibone = 0; ibone < 20; ibone++) {
            bonePoint.m_bone_joint.add(bonePoints[ibone].x);
            bonePoint.m_bone_joint.add(bonePoints[ibone].y);
        }
        boneInfo.bean.add(bonePoint);

        ready = true;
    }

    /**
     * Returns null until the first bone build. After that it serializes the latest bones, even
     * when later frames found no body.
     */
    synchronized public String getBoneJson() {
        if (!ready) {
            LogDebug.i(TAG, "return null, not ready");
            return null;
        }
        String serialData = MTJSONUtils.toJson(boneInfo);
        LogDebug.i(TAG, "serialData " + serialData);
        return serialData;
    }

    /**
     * Detects bodies in one frame and updates the bone data that getBoneJson reads. Returns -1 for
     * an empty image and 0 otherwise, including when no body is found.
     */
    public int detectBones(byte[] imageData,
                           int imageFormat,
                           int rotation,
                           int imageWidth,
                           int imageHeight,
                           boolean isMirror) {

        int ret = 0;
        if (imageData.length <= 0) {
            ret = -1;
            return ret;
        }

        MTLog.i(TAG, "humanActionDetect entry");
        long startTime = System.currentTimeMillis();
        if (nativeDetector != null) {
            // clockwise rotation index passed to the detector
            int orientation;
            int nimgw = 0;
            int nimgh = 0;

            // 0, 90 and 180 map to 0, 1 and 2. Any other value, such as 270 or an unexpected
            // angle, maps to 3.
            switch (rotation) {
                case 0:
                    orientation = 0;
                    break;
                case 90:
                    orientation = 1;
                    break;
                case 180:
                    orientation = 2;
                    break;
                default:
                    orientation = 3;
                    break;
            }

            STHumanAction humanAction = nativeDetector.humanActionDetect(imageData, imageFormat,
                    memoryBytes, orientation, imageWidth, imageHeight);

            STHumanAction rotatedHumanAction = null;
            // Only 90 and 270 are rotated back, then mirrored using imageHeight (the upright
            // width) when isMirror is set. At 0 or 180 the raw result is used and isMirror has no
            // effect. Rotation swaps the normalizing sizes: a 640×480 frame at 90 gives nimgw 480
            // and nimgh 640, so x = 240 becomes 0.5.
            if (humanAction != null) {
                if ((isMirror) && (90 == rotation)) {
                    rotatedHumanAction = nativeDetector.humanActionRotate(imageWidth,
                            imageHeight, 1, true, humanAction);
                    rotatedHumanAction = nativeDetector.humanActionMirror(imageHeight, rotatedHumanAction);
                    nimgw = imageHeight;
                    nimgh = imageWidth;
                } else if ((isMirror) && (270 == rotation)) {
                    rotatedHumanAction = nativeDetector.humanActionRotate(imageWidth,
                            imageHeight, 3, true, humanAction);
                    rotatedHumanAction = nativeDetector.humanActionMirror(imageHeight, rotatedHumanAction);
                    nimgw = imageHeight;
                    nimgh = imageWidth;
                } else if ((!isMirror) && (270 == rotation)) {
                    rotatedHumanAction = nativeDetector.humanActionRotate(imageWidth,
                            imageHeight, 3, true, humanAction);
                    nimgw = imageHeight;
                    nimgh = imageWidth;
                } else if ((!isMirror) && (90 == rotation)) {
                    rotatedHumanAction = nativeDetector.humanActionRotate(imageWidth,
                            imageHeight, 1, true, humanAction);
                    nimgw = imageHeight;
                    nimgh = imageWidth;
                } else {
                    rotatedHumanAction = humanAction;
                    nimgw = imageWidth;
                    nimgh = imageHeight;
                }
            }

            if (rotatedHumanAction != null) {
                // A frame with no body leaves the previous key points, bones and ready flag
                // untouched.
                if (rotatedHumanAction.bodys.length > 0) {
                    if (null == keyPoints)
                    {
                        keyPoints = new PointF[14];
                        for (int i = 0; i < 14; i++) {
                            keyPoints[i] = new PointF();
                        }
                    }

                    if (null == bonePoints)
                    {
                        bonePoints = new PointF[20];
                        for (int i = 0; i < 20; i++) {
                            bonePoints[i] = new PointF();
                        }
                    }

                    // All bodies share keyPoints and boneInfo, so each body overwrites the one
                    // before and only the last body's bones remain.
                    for (int i = 0; i < rotatedHumanAction.bodys.length; i++) {
                        STMobileBodyInfo stMobileBodyInfo = rotatedHumanAction.bodys[i];
                        // keyPoints has 14 slots, so a body must report at most 14 points. With
                        // fewer, the remaining slots keep values from earlier frames.
                        for (int j = 0; j < stMobileBodyInfo.keyPoints.length; j++)
                        {
                            keyPoints[j].x = stMobileBodyInfo.keyPoints[j].getX() / nimgw;
                            keyPoints[j].y = stMobileBodyInfo.keyPoints[j].getY() / nimgh;
                        }
                        updateBoneData();
                    }
                }
            }

            long elapse = System.currentTimeMillis() - startTime;
            MTLog.i(TAG, "humanActionDetect end, time:" + elapse);
        }

        return ret;
    }

    /**
     * Detects bodies in one frame, keeps the result for popHumanAction and returns that same
     * object. It builds a fresh body-track record when bodies are found. Returns null for an empty
     * image or when detection yields nothing.
     */
    public synchronized STHumanAction detectHumanAction(byte[] imageData, int imageFormat,
                                                        int rotation, int imageWidth, int imageHeight, boolean isMirror) {
        if (imageData.length <= 0)
            return null;

        MTLog.i(TAG, "humanActionDetect entry");
        long startTime = System.currentTimeMillis();
        if (nativeDetector != null) {
            // clockwise rotation index passed to the detector
            int orientation;
            boolean needTran = false;

            switch (rotation) {
            case 0:
                orientation = 0;
                break;
            case 90:
                orientation = 1;
                break;
            case 180:
                orientation = 2;
                break;
            default:
                orientation = 3;
                break;
            }

            lastAction = nativeDetector.humanActionDetect(imageData, imageFormat,
                    memoryBytes, orientation, imageWidth, imageHeight);

            // needTran marks 90 and 270, where width and height swap after rotation. For example,
            // a 640×480 frame at 90 divides x by 480 and y by 640.
            if (lastAction != null) {
                if ((isMirror) && (90 == rotation)) {
                    lastAction = nativeDetector.humanActionRotate(imageWidth,
                            imageHeight, 1, true, lastAction);
                    lastAction = nativeDetector.humanActionMirror(imageHeight, lastAction);
                    needTran = true;
                } else if ((isMirror) && (270 == rotation)) {
                    lastAction = nativeDetector.humanActionRotate(imageWidth,
                            imageHeight, 3, true, lastAction);
                    lastAction = nativeDetector.humanActionMirror(imageHeight, lastAction);
                    needTran = true;
                } else if ((!isMirror) && (270 == rotation)) {
                    lastAction = nativeDetector.humanActionRotate(imageWidth,
                            imageHeight, 3, true, lastAction);
                    needTran = true;
                } else if ((!isMirror) && (90 == rotation)) {
                    lastAction = nativeDetector.humanActionRotate(imageWidth,
                            imageHeight, 1, true, lastAction);
                    needTran = true;
                } else {
                    needTran = false;
                }
            }

            // When no body is found, bodyTrackInfo keeps whatever an earlier call stored and
            // nobody has taken yet.
            if (lastAction != null) {
                if (lastAction.bodys.length > 0) {
                    // A new record replaces any record not yet taken, so each take returns at most
                    // the latest frame's bodies.
                    this.bodyTrackInfo = new MTBodyTrackInfo();
                    for (int i = 0; i < lastAction.bodys.length; i++) {
                        MTBodyTrackInfo.MTBodyTrackBean track = new MTBodyTrackInfo.MTBodyTrackBean();
                        STMobileBodyInfo body = lastAction.bodys[i];
                        track.id = body.id;
                        track.keyPointsCount = body.keyPointsCount;

                        // Key points go into one flat list, x then y for each point. Scores are
                        // copied without normalizing.
                        for (int j = 0; j < body.keyPoints.length; j++) {
                            if (needTran) {
                                track.keyPoints.add(body.keyPoints[j].getX() / imageHeight);
                                track.keyPoints.add(body.keyPoints[j].getY() / imageWidth);
                            } else {
                                track.keyPoints.add(body.keyPoints[j].getX() / imageWidth);
                                track.keyPoints.add(body.keyPoints[j].getY() / imageHeight);
                            }
                        }

                        for (int j = 0; j < body.keyPointsScore.length; j++) {
                            track.keyPointsScore.add(body.keyPointsScore[j]);
                        }
                        this.bodyTrackInfo.bodyBeans.add(track);
                    }
                }
            }
        }

        long elapse = System.currentTimeMillis() - startTime;
        MTLog.i(TAG, "humanActionDetect end, time:" + elapse);
        return lastAction;
    }

    /**
     * Hands over the latest action once. A second call returns null until the next
     * detectHumanAction.
     */
    public synchronized STHumanAction popHumanAction() {
        STHumanAction humanAction = lastAction;
        lastAction = null;
        return humanAction;
    }

    /**
     * Same one-time handover for the body-track record.
     */
    public synchronized MTBodyTrackInfo takeBodyTrackInfo() {
        MTBodyTrackInfo resultBodyInfo = this.bodyTrackInfo;
        this.bodyTrackInfo = null;
        return resultBodyInfo;
    }

    /**
     * Resets only the native detector. lastAction, bodyTrackInfo and the bone data stay as they
     * were.
     */
    public void reset() {
        if (nativeDetector != null) {
            nativeDetector.reset();
        }
    }

    /**
     * Frees the native instance. Nothing else in this object is cleared.
     */
    public void destroy() {
        if (nativeDetector != null) {
            nativeDetector.destroyInstance();
        }
    }

}
