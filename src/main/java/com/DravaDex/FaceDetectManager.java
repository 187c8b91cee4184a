/*
 * Keeps one native face detector with reusable buffers, and turns its raw results into per-face
 * landmark points and normalized face info that callers read back by index. set_param must run
 * first: it checks the sizes, releases any earlier state, initializes the detector and allocates a
 * scaled YUV buffer, point arrays and info slots for up to FACE_DETECT_MAX faces. A frame goes
 * either through detect or detects, which scale it into m_dst and detect at once, or through
 * setFaceData2 and then detect2, which share mRotation between the two calls. Landmarks are mapped
 * into the rotated and, for the front camera, mirrored output frame, then cached until the next
 * detection.
 */
package com.DravaDex;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.libyuv.LibYUV2;
import com.welsatix.face.MTFaceInfo;
import com.welsatix.math.MTMathUtils;
import com.nativecore.core.LibYuv;
import com.nativecore.utils.LogDebug;
import com.qihoo.faceapi.util.QhFaceInfo;

public class FaceDetectManager {
    final static private String TAG = "FaceDetectManager";
    /**
     * Upper bound on faces cached per frame; every per-face array is sized to it.
     */
    final static public int FACE_DETECT_MAX = 3;
    /**
     * Fixed true, so detect and detects always take the detect_use_rotate path.
     */
    final static private boolean s_detect_use_rotate = true;

    private FaceDetect m_detect = null;
    /**
     * Divisor applied to the source width and height to get the detection frame size; set_param
     * requires it to be positive.
     */
    private int m_nFaceDetectScale = 1;
    private int m_src_width;
    private int m_src_height;
    private int m_dst_width;
    private int m_dst_height;
    private boolean[] mIsMouthOpen = new boolean[FACE_DETECT_MAX];
    /**
     * Set when set_Face or set_Face_Rotate stores a face, and cleared on a null face or a failed
     * setFaceInfo; while it is false the getters return nothing.
     */
    private boolean m_bIsUsed = false;
    /**
     * Scratch point reused for every landmark by set_Face_Rotate; the methods that write it are
     * synchronized.
     */
    private PointF m_com_pt = new PointF();
    /**
     * Number of valid slots in mPointFace and mFaceInfo after the last detection, or 0 when
     * nothing was found; the getters reject indexes at or above it.
     */
    public int mFaceCount = 0;
    private int mRotation; //帧图片距离正常图片的旋转角度

    /**
     * Half of the scaled frame size, written by move_mid_src and read back by move_mid_dst, so
     * those two must run in that order for the same point.
     */
    private int m_mid_x = 0;
    private int m_mid_y = 0;
    private PointF[][] mPointFace;//只缓存最后一次的
    private QhFaceInfo[] mFaceInfo; //只缓存最后一次的结果
    /**
     * Scaled YUV frame the detector reads, allocated in set_param.
     */
    private byte[] m_dst;
    private LibYUV2 mLibYuv2;

    /**
     * Swaps width and height for a quarter turn, writes the frame into m_dst already turned (for
     * the front camera the angle is negated, so 90 becomes 270 while 0 stays 0), and detects with
     * no extra rotation code, so set_Face stores the points as found.
     */
    private QhFaceInfo[] detect_no_rotate(byte[] yuv, int width, int height, int rotate_angle, int detext_angle, boolean isFront) {
        int src_width = width;
        int src_height = height;
        if (rotate_angle == 90 || rotate_angle == 270) {
            src_width = height;
            src_height = width;
        }
        // These are locals, so the fields of the same names set in set_param stay unchanged.
        int m_dst_width = src_width / m_nFaceDetectScale;
        int m_dst_height = src_height / m_nFaceDetectScale;
        int angle = rotate_angle;
        if (isFront) {
            angle = (360 - angle) % 360;
        }

        LibYuv.turnAndRotation(yuv , width, height, m_dst, m_dst_width, m_dst_height, angle, 0, 1);
        long before = System.currentTimeMillis();
        QhFaceInfo[] faceInfoArray = m_detect.DetectedFaces(m_dst, m_dst_width, m_dst_height);
        long end = System.currentTimeMillis();
        if (faceInfoArray != null) {
            LogDebug.i(TAG, "find detect_no_rotate time " + (end - before));
            // Caps the cached count at FACE_DETECT_MAX; the returned array still holds every face
            // the detector found.
            mFaceCount = MTMathUtils.min(faceInfoArray.length, FACE_DETECT_MAX);
            for (int i = 0; i < faceInfoArray.length && i < FACE_DETECT_MAX; i++) {
                set_Face(faceInfoArray[i], m_dst_width, m_dst_height, isFront, mPointFace[i], mFaceInfo[i]);
                mIsMouthOpen[i] = faceInfoArray[i].isMouthOpen == 1 ? true :false;
            }
        } else {
            mFaceCount = 0;
        }

        return faceInfoArray;
    }

    /**
     * Scales the frame into m_dst without turning it and lets the detector handle orientation
     * through detext_angle; set_Face_Rotate then maps the points into the frame turned by
     * rotate_angle.
     */
    private QhFaceInfo[] detect_use_rotate(byte[] yuv, int width, int height, int rotate_angle, int detext_angle, boolean isFront) {
        int dst_width = width / m_nFaceDetectScale;
        int dst_height = height / m_nFaceDetectScale;
        LibYuv.turnAndRotation(yuv, width, height, m_dst, dst_width, dst_height, 0, 0, 1);
        long before = System.currentTimeMillis();
        QhFaceInfo[] faceInfoArray = m_detect.DetectedFaces(m_dst, dst_width, dst_height, detext_angle);
        long end = System.currentTimeMillis();
        if (faceInfoArray != null) {
            LogDebug.i(TAG, "find detect_use_rotate time " + (end - before));
            int src_width = width;
            int src_height = height;
            if (rotate_angle == 90 || rotate_angle == 270) {
                src_width = height;
                src_height = width;
            }
            // The output size is recomputed for the rotated frame: a 1280x720 input with
            // rotate_angle 90 and scale 2 gives points normalized against 360x640.
            dst_width = src_width / m_nFaceDetectScale;
            dst_height = src_height / m_nFaceDetectScale;

            mFaceCount = MTMathUtils.min(faceInfoArray.length, FACE_DETECT_MAX);
            for (int i = 0; i < faceInfoArray.length && i < FACE_DETECT_MAX; i++) {
                set_Face_Rotate(faceInfoArray[i], dst_width, dst_height, width, height, rotate_angle, detext_angle, isFront, mPointFace[i], mFaceInfo[i]);
                mIsMouthOpen[i] = faceInfoArray[i].isMouthOpen == 1 ? true :false;
            }

            // faceInfoArray is non-null here, and DetectedFaces never returns an empty array, so
            // index 0 exists.
            Log.i(TAG, "detect_use_rotate, rotate x:" +  faceInfoArray[0].QH3DPitch +", y:" + faceInfoArray[0].QH3DYaw +", z:" +  faceInfoArray[0].QH3DRoll);
        } else {
            mFaceCount = 0;
        }

        return faceInfoArray;
    }

    /**
     * Returns only the first face or null; up to FACE_DETECT_MAX faces are still cached for the
     * getters.
     */
    public QhFaceInfo detect(byte[] yuv, int width, int height, int rotate_angle, int detext_angle, boolean isFront) {
        QhFaceInfo[] faceInfoArray = null;
        if(s_detect_use_rotate) {
            faceInfoArray = detect_use_rotate(yuv, width, height, rotate_angle, detext_angle, isFront);
        } else {
            faceInfoArray = detect_no_rotate(yuv, width, height, rotate_angle,  detext_angle, isFront);
        }
        return (faceInfoArray != null) ? faceInfoArray[0] : null;
    }

    public QhFaceInfo[] detects(byte[] yuv, int width, int height, int rotate_angle, int detext_angle, boolean isFront) {
        if(s_detect_use_rotate) {
            return detect_use_rotate(yuv, width, height,rotate_angle, detext_angle, isFront);
        } else {
            return detect_no_rotate(yuv, width, height, rotate_angle, detext_angle, isFront);
        }
    }

    public int setFaceData(byte[] yuv) {
        // Scales a source-sized frame into m_dst without rotation, using the sizes fixed by
        // set_param.
        return LibYuv.turnAndRotation(yuv, m_src_width, m_src_height, m_dst, m_dst_width, m_dst_height, 0, 0, 1);
    }

    //rotation：0, 90, 180, 270
    public int setFaceData2(byte[] yuv, int rotation) {
        // The stored rotation lets detect2 read m_dst with matching dimensions, so this call must
        // come before detect2 for each frame.
        mRotation = rotation;

        int dst_width = m_dst_width;
        int dst_height = m_dst_height;
        // A quarter turn writes the target with its sides swapped, for example 640x360 becomes
        // 360x640.
        if(rotation == 90 || rotation == 270) {
            dst_width = m_dst_height;
            dst_height = m_dst_width;
        }
        return mLibYuv2.a(yuv, m_src_width, m_src_height, m_dst, dst_width, dst_height, rotation);
    }

    /**
     * Detects on the m_dst prepared by the last setFaceData2 call and returns true when at least
     * one face was found and cached.
     */
    public boolean detect2(int rotate_angle, int detext_angle, boolean isFront) {
        long before = System.currentTimeMillis();
        int dst_width = m_dst_width;
        int dst_height = m_dst_height;
        if(mRotation == 90 || mRotation == 270) {
            dst_width = m_dst_height;
            dst_height = m_dst_width;
        }

        //当setFaceData2时按正前方摆放人脸，检查人脸的角度为0，如果人脸旋转着拍摄检查人脸的角度detext_angle,
        int detect_angle = 0;
        // set_Face_Rotate below still receives the caller's detext_angle, not this value.
        if(mRotation == 0) {
            detect_angle = detext_angle;
        }

        QhFaceInfo[] faceInfoArray = m_detect.DetectedFaces(m_dst, dst_width, dst_height, detect_angle);

        long end = System.currentTimeMillis();
        if (faceInfoArray != null) {
            LogDebug.i(TAG, "find detect_use_rotate time " + (end - before));
            int src_width = m_src_width;
            int src_height = m_src_height;
            if (rotate_angle == 90 || rotate_angle == 270) {
                src_width = m_src_height;
                src_height = m_src_width;
            }
            dst_width = src_width / m_nFaceDetectScale;
            dst_height = src_height / m_nFaceDetectScale;

            mFaceCount = MTMathUtils.min(faceInfoArray.length, FACE_DETECT_MAX);
            for (int i = 0; i < faceInfoArray.length && i < FACE_DETECT_MAX; i++) {
                set_Face_Rotate(faceInfoArray[i], dst_width, dst_height, m_src_width, m_src_height, rotate_angle, detext_angle, isFront, mPointFace[i], mFaceInfo[i]);
                mIsMouthOpen[i] = faceInfoArray[i].isMouthOpen == 1 ? true :false;
            }

            Log.i(TAG, "detect_use_rotate, rotate x:" +  faceInfoArray[0].QH3DPitch +", y:" + faceInfoArray[0].QH3DYaw +", z:" +  faceInfoArray[0].QH3DRoll);
            return true;
        } else {
            mFaceCount = 0;
        }

        return false;
    }

    /**
     * 将左上为为坐标（0，0）的移到图片中心为坐标系中心（0，0）
     * @param pt
     * @param width
     * @param height
     * @param rotate_angle
     */
    private void move_mid_src(PointF pt, int width, int height, int rotate_angle) {
        // Moves pt in place so its origin is the centre of the scaled frame, with the sides
        // swapped for a quarter turn; 1280x720 at scale 2 and angle 0 gives a centre of (320,
        // 180), after integer division.
        m_mid_x = width;
        m_mid_y = height;
        if (rotate_angle == 90 || rotate_angle == 270) {
            m_mid_x = height;
            m_mid_y = width;
        }
        m_mid_x = m_mid_x / m_nFaceDetectScale;
        m_mid_y = m_mid_y / m_nFaceDetectScale;

        m_mid_x /= 2;
        m_mid_y /= 2;

        pt.x -= m_mid_x;
        pt.y -= m_mid_y;
    }

    //恢复原位
    private void move_mid_dst(PointF pt, int rotate_angle) {
        // Adds back the centre saved by move_mid_src, swapping the axes for a quarter turn so the
        // point lands in the rotated frame.
        int mid_x = m_mid_x;
        int mid_y = m_mid_y;
        if (rotate_angle == 90 || rotate_angle == 270) {
            mid_x = m_mid_y;
            mid_y = m_mid_x;
        }
        pt.x += mid_x;
        pt.y += mid_y;
    }

    /**
     * Maps a detector point with exact quarter-turn formulas: the net angle is rotate_angle
     * (negated for the front camera) minus detext_angle, wrapped into 0..359. For example, back
     * camera, rotate 90, detect 0, 1280x720, scale 1: (100, 50) becomes (720 - 50, 100) = (670,
     * 100). Any other angle leaves out unchanged.
     */
    private void pri_compute_ex(PointF in, PointF out, int width, int height, int rotate_angle, int detext_angle, boolean isFront) {
        int src_width = width;
        int src_height = height;
        if (isFront) {
            rotate_angle = (360 - rotate_angle) % 360;
        }

        int angle = (rotate_angle - detext_angle + 360) % 360;
        if (detext_angle == 90 || detext_angle == 270) {
            src_width = height;
            src_height = width;
        }
        int dst_width = src_width / m_nFaceDetectScale;
        int dst_height = src_height / m_nFaceDetectScale;
        switch (angle) {
            case 0:
                out.x = in.x;
                out.y = in.y;
                break;
            case 180:
                out.x = dst_width - in.x;
                out.y = dst_height - in.y;
                break;
            case 90:
                out.x = dst_height - in.y;
                out.y = in.x;
                break;
            case 270:
                out.x = in.y;
                out.y = dst_width - in.x;
                break;
            default:
                break;
        }
    }

    /**
     * Rotates about the frame centre by the net angle using sin and cos, so any angle works, not
     * only multiples of 90; in is shifted in place by move_mid_src.
     */
    private void pri_compute(PointF in, PointF out, int width, int height, int rotate_angle, int detext_angle, boolean isFront) {
        if (isFront) {
            rotate_angle = (360 - rotate_angle) % 360;
        }

        int angle = (rotate_angle - detext_angle + 360) % 360;
        // Negates the net angle so that the rotation below undoes it.
        angle = (360 - angle) % 360;

        // 0.017453292 is pi/180, which converts degrees to radians.
        float sinSeta = (float) Math.sin(angle * 0.017453292f);
        float cosSeta = (float) Math.cos(angle * 0.017453292f);

        //归零
        move_mid_src(in, width, height, detext_angle);

        //得到原始点
        out.x = in.x * cosSeta + in.y * sinSeta;
        out.y = in.x * (-sinSeta) + in.y * cosSeta;

        //恢复原位并旋转到正面
        move_mid_dst(out, angle);
    }

    //人脸朝正前方时，人脸距离检测图片的角度, rotate_angle:照片距离正常图片的旋转角, detext_angle: 人脸距离是照片的旋转角)
    private synchronized void set_Face_Rotate(QhFaceInfo src, int width, int height, int src_width, int src_height, int rotate_angle, int detext_angle, boolean isFront, PointF[] vec_pt, QhFaceInfo dst) {
        // Starts dst from voluaFaceInfo(dst, src), adjusts its roll for detext_angle, then maps
        // each landmark into the output frame, storing it as a fraction of width and height in
        // dst.points and in pixels in vec_pt.
        if (src == null) {
            m_bIsUsed = false;
            LogDebug.i(TAG, "find face null============");
        } else {
            m_bIsUsed = true;
            LogDebug.i(TAG, "find face");

            MTFaceInfo.voluaFaceInfo(dst, src);
            PointF[] pt = src.getPointsArray();
            // Roll is shifted by -pi/2, +pi or +pi/2 for detection angles 0, 90 and 180; any other
            // angle leaves it unchanged.
            if (0 == detext_angle) {
                dst.attrs_3D[2] -= 1.5707963267948966;
            } else if (90 == detext_angle) {
                dst.attrs_3D[2] += 3.141592653589793;
            } else if (180 == detext_angle) {
                dst.attrs_3D[2] += 1.5707963267948966;
            }

            if (isFront) {
                // Back-camera roll becomes pi minus the angle; the float remainder by 2 pi keeps
                // the sign of its left operand, so negative values stay negative.
                dst.attrs_3D[2] = dst.attrs_3D[2] % 6.2831855f;
            } else {
                dst.attrs_3D[2] = (3.1415927f - dst.attrs_3D[2]) % 6.2831855f/*360*/;
            }

            for (int i = 0; i < pt.length; i++) {
                pri_compute_ex(pt[i], m_com_pt, src_width, src_height, rotate_angle, detext_angle, isFront);
                if (isFront) {
                    // Front-camera points are mirrored horizontally within the output width.
                    m_com_pt.x = width - m_com_pt.x;
                }

                // dst.points holds interleaved x,y pairs, so it needs two floats per landmark.
                dst.points[2 * i + 0] = m_com_pt.x / width;
                dst.points[2 * i + 1] = m_com_pt.y / height;

                // The 3D centre is normalized the same way, mirrored in x for the front camera and
                // flipped in y.
                dst.attrs_3D[3] = isFront ? 1.0F - dst.QH3DCenterX / width : dst.QH3DCenterX / width;
                dst.attrs_3D[4] = 1.0F - dst.QH3DCenterY / height;

                vec_pt[i].x = m_com_pt.x;
                vec_pt[i].y = m_com_pt.y;
            }
        }
    }

    /**
     * Stores points already in the output frame: there is no rotation or roll change, only the
     * front-camera mirror, which is written into the PointF objects returned by getPointsArray.
     */
    private synchronized void set_Face(QhFaceInfo src, int width, int height, boolean isFront, PointF[] vec_pt, QhFaceInfo dst) {
        if (src == null) {
            m_bIsUsed = false;
            LogDebug.i(TAG, "find face null============");
        } else {
            m_bIsUsed = true;
            LogDebug.i(TAG, "find face");

            MTFaceInfo.voluaFaceInfo(dst, src);
            PointF[] pt = src.getPointsArray();
            for (int i = 0; i < pt.length; i++) {
                if (isFront) {
                    pt[i].x = width - pt[i].x;
                }

                dst.points[2 * i + 0] = pt[i].x / width;
                dst.points[2 * i + 1] = pt[i].y / height;

                dst.attrs_3D[3] = isFront ? 1.0F - dst.QH3DCenterX / width : dst.QH3DCenterX / width;
                dst.attrs_3D[4] = 1.0F - dst.QH3DCenterY / height;

                vec_pt[i].x = pt[i].x;
                vec_pt[i].y = pt[i].y;
            }
        }
    }

    //返回值：true:有人脸， false:无人脸
    public synchronized boolean get_face(int face_index, PointF[] out_vec_pt) {
        // Copies the cached pixel landmarks of one face into caller-owned points; the array must
        // have exactly 95 allocated entries, and face_index must be below mFaceCount.
        if (m_detect == null) {
            return false;
        }
        if(out_vec_pt == null){
            return false;
        }

        if (out_vec_pt.length != 95 || face_index >= mFaceCount) {
            return false;
        }

        if (m_bIsUsed) {
            PointF[] tmpPoint = mPointFace[face_index];
            for (int i = 0; i < out_vec_pt.length; i++) {
                out_vec_pt[i].x = tmpPoint[i].x;
                out_vec_pt[i].y = tmpPoint[i].y;
            }
        }

        return m_bIsUsed;
    }

    public boolean getMouthOpen(int face_index){
        // Rejects indexes beyond the array or the current count, so an earlier frame that had more
        // faces leaves no stale values.
        if(face_index >= mIsMouthOpen.length || face_index >= mFaceCount) {
            return false;
        }
        return mIsMouthOpen[face_index];
    }

    public boolean getFaceInfoFrmpBmp(Bitmap bitmap, MTFaceInfo faceInfo) {
        // Detects on a Bitmap, scales the 95 points of the first face to fractions of the bitmap
        // size in place, and passes them on with isFront false; nothing is cached, so mFaceCount
        // and the getters are unaffected.
        QhFaceInfo qhFaceInfo = m_detect.DetectedFaceFromBmp(bitmap);
        if (qhFaceInfo != null) {
            for(int i = 0; i < 95; i++){
                qhFaceInfo.points[2*i+0] /= (float)bitmap.getWidth();
                qhFaceInfo.points[2*i+1] /= (float)bitmap.getHeight();
                LogDebug.i(TAG, "getface i " + i + " x: " + qhFaceInfo.points[2*i+0] + " y: " + qhFaceInfo.points[2*i+1]);
            }
            int ret = faceInfo.setFaceInfo(qhFaceInfo, false);
            if(ret == 0) {
                return true;
            }
        }

        return false;
    }

    public QhFaceInfo getFaceInfoFrmpBmp(Bitmap bitmap) {
       // Returns the first face with points in bitmap pixels, unlike the overload above.
       return  m_detect.DetectedFaceFromBmp(bitmap);
    }

    public synchronized QhFaceInfo getFaceInfo(int face_index) {
         if(face_index >= mFaceCount) {
             return null;
         }
         if (m_bIsUsed) {
            // Returns the cached slot itself, which the next detection overwrites.
            return mFaceInfo[face_index];
        } else {
            return null;
        }
    }

    public synchronized boolean getFaceInfo(int face_index, MTFaceInfo faceInfo, boolean isFront) {
        if (faceInfo == null || face_index >= mFaceCount) {
            return false;
        }

        if (m_bIsUsed) {
            int ret = faceInfo.setFaceInfo(mFaceInfo[face_index], isFront);
            // A non-zero result clears m_bIsUsed, so the getters report no face until the next
            // detection stores one.
            if(ret != 0) {
                m_bIsUsed = false;
            }
        }

        return m_bIsUsed;
    }

    public synchronized int set_param(String strModePath, int orign_width, int orign_height, int nFaceDetectScale) {
        // Returns -1 for a non-positive size or scale before touching any state; otherwise it
        // releases everything and returns the detector's init result, allocating buffers only when
        // that result is non-negative.
        int result = -1;
        if (orign_width <= 0 || orign_height <= 0 || nFaceDetectScale <= 0) {
            return result;
        }

        release();

        m_detect = new FaceDetect();
        if (m_detect != null) {
            result = m_detect.init(strModePath);
            if (result >= 0) {

                // Slots are created once here and reused by every detection; get_face checks its
                // callers against the same 95 points per face.
                mPointFace = new PointF[FACE_DETECT_MAX][95];
                mFaceInfo = new QhFaceInfo[FACE_DETECT_MAX];
                for(int i = 0; i < FACE_DETECT_MAX; i++) {
                    mPointFace[i] = new PointF[95];
                    for (int j = 0; j < 95; j++) {
                        mPointFace[i][j] = new PointF();
                    }
                    mFaceInfo[i] = new QhFaceInfo();
                    if(mFaceInfo == null) {
                       break;
                    }
                }

                m_nFaceDetectScale = nFaceDetectScale;

                m_dst = null;
                // Sized for a 4:2:0 YUV frame: 1280x720 at scale 2 gives 640*360*3/2 = 345600
                // bytes.
                m_dst = new byte[(orign_width / m_nFaceDetectScale) * (orign_height / m_nFaceDetectScale) * 3 / 2];
                m_src_width = orign_width;
                m_src_height = orign_height;
                m_dst_width = m_src_width / m_nFaceDetectScale;
                m_dst_height = m_src_height / m_nFaceDetectScale;

                mLibYuv2 = new LibYUV2();
            }
        }

        return result;
    }

    public synchronized void release() {
        // Frees the LibYUV2 helper and the native detector and drops all buffers; after this
        // get_face returns false, and detection needs set_param again.
        if (mLibYuv2 != null) {
            mLibYuv2.a();
            mLibYuv2 = null;
        }

        if (m_detect != null) {
            m_detect.release();
            m_detect = null;
        }

        if(mPointFace != null) {
            for(int i = 0; i < FACE_DETECT_MAX; i++) {
                for (int j = 0; j < 95; j++) {
                    mPointFace[i][j] = null;
                }
                mPointFace[i] = null;
            }
            mPointFace = null;
        }

        if(mFaceInfo != null) {
            for(int i = 0; i < FACE_DETECT_MAX; i++) {
                mFaceInfo[i] = null;
            }
            mFaceInfo = null;
        }

        m_dst = null;
    }
}
