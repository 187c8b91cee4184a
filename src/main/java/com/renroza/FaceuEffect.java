/*
 * Draws face-tracked sticker images with OpenGL ES 2.0. setFaceUID loads a sticker set from a
 * folder through an image manager and marks the object ready. For one frame index, drawEffect then
 * takes that frame's face landmark points, derives a head tilt angle and an eye distance, and
 * draws each image of the set as a rotated, scaled, alpha-blended sprite placed on the eyes, nose,
 * upper lip or a fixed spot in the view. Run state, textures, GL program and sprite are shared and
 * are reset together by memberClear. drawEffect needs a current GL context, a successful
 * setFaceUID and a listener.
 */
package com.renroza;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.welsatix.glesutils.Drawable2d;
import com.welsatix.glesutils.Texture2dProgram;
import com.welsatix.image.MTFaceUInfoManager;
import com.welsatix.image.MTImageManager;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTReset;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;
import com.utils.base.SScaleProc;

import java.util.List;

@SuppressLint("NewApi")
public class FaceuEffect {
    private static final String TAG = "FaceuEffect";
    private static final boolean s_isNormalized = false;
    public boolean mIsMirror;

    /**
     * Indices into the landmark array given to drawEffect. Before they are read,
     * updateQHFacePoints overwrites entries 39, 57 and 69 with midpoints, and MAXILLARIA serves as
     * the lower end of the tilt line.
     */
    private static final int QH_LEFT_EYE = 39;
    private static final int QH_RIGHT_EYE = 57;
    private static final int QH_TOP_LIP = 78;
    private static final int QH_NOSE = 69;
    private static final int MAXILLARIA = 9;

    private static final int FACEU_LEFT_EYE = 77;
    private static final int FACEU_RIGHT_EYE = 74;
    private static final int FACEU_NOSE = 46;
    private static final int FACEU_TOP_LIP = 87;

    /**
     * Set to 1 only when setFaceUID's image manager init returns 0, and set back to 0 by
     * memberClear; while it is 0, both draw methods return -69633.
     */
    private int m_RunState = 0;
    private String m_FaceUFolder = null;
    private MTImageManager m_ImageManager = null;

    private int m_FaceUIndex = 0;
    /**
     * Holds the faceuIndex of the previous drawEffect call, so the end-of-cycle check fires once
     * per index even if the same index is drawn again.
     */
    private int m_PreFaceUIndex = 0;

    private Texture2dProgram m_TextureProgram = null;
    private Drawable2d m_RectDrawable = null;
    private FaceuEffectSprite2d m_Rect = null;

    private boolean m_IsUseEffect = true;
    private boolean m_IsUseMask = true;
    private DrawVEffectListener m_VEffectListener = null;
    /**
     * Handed to the image manager when setFaceUID creates it, so manager errors reach the draw
     * listener.
     */
    private ImageManagerLister m_ImageListener = new ImageManagerLister();

    /**
     * Refilled by Matrix.orthoM for every sprite drawn.
     */
    private float[] m_DisplayProjectionMatrix = new float[16];
    /**
     * The URL list of the last drawn frame, returned by getCurDrawUrl; notifyError, the end of a
     * cycle and memberClear set it to null.
     */
    private String[] m_CurDrawUrl;
    /**
     * One GL texture id per image slot of the set, sized on first draw to the set's texture count;
     * -1 marks a slot with no texture yet.
     */
    private int[] m_Textures = null;

    private boolean mIsUseSharedContext = false;
    /**
     * When true, drawEffect deletes its textures at the end of each call and resets each image's
     * texture id, so the next call loads them again.
     */
    private boolean mIsDeleteTexture = true;
    /**
     * Scratch copy of the landmarks, reused across calls; it is sized from the first array it
     * sees.
     */
    private PointF [] m_pt = null;

    /**
     * Passed with the screen size to SScaleProc in drawEffect to centre the drawing inside the
     * screen; set by setScreenInfo.
     */
    private int m_nDisMode = 2;
    private int m_nScreenWidth = 0;
    private int m_nScreenHeight = 0;

    private class ImageManagerLister implements MTImageManager.ImageManagerListener{
        @Override
        public void onError(int error, String msg) {
            if (m_VEffectListener != null) {
                m_VEffectListener.onDrawVEffectError(error, msg);
            }
        }

    }

    /**
     * Callbacks for drawEffect. isDrawVEffectEnd is polled when a frame cycle completes, to decide
     * whether the effect stops.
     */
    public interface DrawVEffectListener {
        float[] onTransformPonits(float width, float height, float rectLeft, float rectRight, float rectTop,
                                  float rectBottom, float transformLeft, float transformTop, float transformRadius);
        void onDrawVEffectError(int error, String msg);
        boolean isDrawVEffectEnd();
    }

    /**
     * Clears all earlier state first, including GL objects, so it must run under the GL context.
     * The manager is created once and then reused. A non-zero result leaves the run state at 0, so
     * drawing stays refused.
     */
    public int setFaceUID(String filePath) {
        synchronized (this) {
            int result = memberClear();
            if (result != 0) {
                return result;
            }
            if (null == m_ImageManager) {
                m_ImageManager = new MTImageManager();
                m_ImageManager.setImageManagerListener(m_ImageListener);
            }

            if (mIsUseSharedContext) {
                m_ImageManager.setSharedContext(EGL14.eglGetCurrentContext());
                mIsDeleteTexture = false;
            }
            m_FaceUFolder = filePath;

            result = m_ImageManager.initWithFaceUGiftInfo(m_FaceUFolder);

            if (0 != result) {
                MTLog.e(TAG, "set faceu ID, image manager init faled:" + result);
            } else {
                m_RunState = 1;
            }
            return result;
        }
    }

    /**
     * Works in place on the caller's array. Entry 39 becomes the midpoint of 39 and 45, entry 57
     * the midpoint of 51 and 57, and entry 69 the midpoint of 66 and 71. For example, 39=(100,200)
     * and 45=(120,204) give (110,202).
     */
    private int updateQHFacePoints(PointF[] af) {

        af[39].x = (af[39].x + af[45].x) / 2;
        af[39].y = (af[39].y + af[45].y) / 2;
        af[57].x = (af[51].x + af[57].x) / 2;
        af[57].y = (af[51].y + af[57].y) / 2;
        af[69].x = (af[66].x + af[71].x) / 2;
        af[69].y = (af[66].y + af[71].y) / 2;
        return 0;

    }
    /**
     * Reflects each x across the frame width, for example x=100 in a 720-wide frame becomes 620; y
     * is untouched.
     */
    private int Mirror(PointF[] af, int width, int height) {
        for (int i = 0; i < af.length; i++) {
            af[i].x = width - af[i].x;
        }
        return 0;
    }

    /**
     * Deep-copies the points so the midpoint and mirror steps in drawEffect never alter the
     * caller's array; returns null for a null or empty input, which drawEffect reports as -16.
     */
    private PointF[] dupFacePoints(PointF[] src) {
        if (src == null || src.length <= 0){
            return null;
        }

        PointF [] dst = new PointF[src.length];
        for (int i = 0; i < src.length; i++) {
            dst[i] = new PointF();
            dst[i].x = src[i].x;
            dst[i].y = src[i].y;
        }

        return dst;
    }

    /**
     * Writes the points into m_pt with the origin moved to the picture centre and y pointing up,
     * using integer halves. For a 720x1280 picture, (400,600) becomes (40,40).
     */
    private void setCoord(PointF[] paraf, int picW, int picH){
        if (m_pt == null)
        {
            m_pt = new PointF[paraf.length];
            for (int j = 0; j < paraf.length; j++)
            {
                m_pt[j] = new PointF();
            }
        }
        for (int j = 0; j < paraf.length; j++)
        {
            m_pt[j].x = paraf[j].x - picW/2;
            m_pt[j].y = (picH/2 - paraf[j].y);
        }
    }

    /**
     * Takes the vector from point third to the midpoint of first and second in m_pt; note that dy
     * holds the x difference and dx holds the y difference. It returns that vector's
     * counterclockwise angle from straight up in degrees. For example, an x difference of -10 with
     * a y difference of 10 gives 45, and a pure leftward vector gives 90.
     */
    private double getRotate(int first, int second, int third){
        double dy = (m_pt[first].x + m_pt[second].x) / 2f - m_pt[third].x;
        double dx = (m_pt[first].y + m_pt[second].y) / 2f - m_pt[third].y;
        double angel = 0;
        if (dx == 0){
            if (dy < 0){
                angel = 90;
            }else if (dy > 0){
                angel = 270;
            }
        }else if (dy == 0){
            if (dx < 0){
                angel = 180;
            }
        }else {
            double x = Math.atan(Math.abs(dy / dx))*180/Math.PI;
            if (dy < 0.0 && dx < 0.0) {
                angel = 180 - x;
            }else if (dy < 0.0 && dx > 0.0){
                angel = x;
            }else if (dy > 0.0 && dx < 0.0){
                angel = x + 180;
            }else if (dy > 0.0 && dx > 0.0){
                angel = 360 - x;
            }
        }

        return angel;
    }


    /**
     * Same vector and same counterclockwise-from-up convention as getRotate, but with dx and dy
     * named by axis. For example, dx=10 and dy=10 give (45-90+360)%360 = 315, and a zero vector
     * gives 0.
     */
    private double getRotateEx(int first, int second, int third){
        double dx = (m_pt[first].x + m_pt[second].x) / 2f - m_pt[third].x;
        double dy = (m_pt[first].y + m_pt[second].y) / 2f - m_pt[third].y;
        double angle = 0;
        if (dx == 0){
            if (dy < 0){
                angle = 180;
            }else if (dy > 0){
                angle = 0;
            }
        }else if (dy == 0){
            if (dx > 0){
                angle = 270;
            }else if (dx <0){
                angle = 90;
            }
        }else {
            double x = Math.atan(Math.abs(dy / dx))*180/Math.PI;
            if (dx < 0 && dy < 0){
                angle = x + 180 - 90;
            }else if (dx > 0 && dy < 0){
                angle = 360 - x -90;
            }else if (dx < 0 && dy > 0){
                angle = 180-x -90;
            }else if (dx > 0 && dy > 0){
                angle = (x -90 + 360)%360;
            }
        }
        return angle;
    }


    /**
     * Returns the counterclockwise angle of (dx, dy) from the +x axis in degrees, in [0, 360).
     * Both inputs are first nudged by 0.001, or by 0.002 when the sum would be exactly zero, so
     * the quadrant tests below can pick a case. For example, dx=0 and dy=5 become 0.001 and 5.001,
     * giving just under 90.
     */
    private float getRotation(double dx, double dy) {
        if (dx == 0 || dy == 0) {
            LogDebug.i(TAG, "getRotation == 0" + "dx " + dx + " dy " + dy);
        }

        if (dx + 0.001 == 0) {
            LogDebug.i(TAG, "getRotation (dx + 0.001) == 0.0 ");
            dx += 0.002;
        } else {
            dx += 0.001;
        }

        if (dy + 0.001 == 0) {
            LogDebug.i(TAG, "getRotation (dy + 0.001) == 0.0 ");
            dy += 0.002;
        } else {
            dy += 0.001;
        }

        // atan2 on absolute values gives the angle within the first quadrant; the branches below
        // then move it into the quadrant given by the signs.
        double angle = Math.atan2(Math.abs(dy), Math.abs(dx));
        double ret = Math.toDegrees(angle);

        if (dx > 0 && dy > 0) {
        } else if (dx < 0 && dy > 0) {
            ret = 180 - ret;
        } else if (dx < 0 && dy < 0) {
            ret = 180 + ret;
        } else if (dx > 0 && dy < 0) {
            ret = 360 - ret; // [0,90] ==> [360,270]
        }

        return (float)ret;
    }

    /**
     * Copies the points into m_pt with y flipped by the image height, so y grows upward. It then
     * measures the vector from point nNose to the eye midpoint. Subtracting 90 turns the angle
     * from +x into an angle from +y. For example, (0,100) gives about 90-90=0, and (-100,100)
     * gives 135-90=45.
     */
    private  float get_angle_ccw_y(PointF[] paraf, int nLeftEye, int nRightEye,
                                     int nNose, int nImageHeight) {
        final int left_eye_num = nLeftEye;
        final int right_eye_num = nRightEye;
        final int maxillaria_num = nNose;
        float angle = 0;

        if (m_pt == null) {
            m_pt = new PointF[paraf.length];
            for (int j = 0; j < paraf.length; j++) {
                m_pt[j] = new PointF();
            }
        }
        for (int j = 0; j < paraf.length; j++) {
            m_pt[j].x = paraf[j].x;
            m_pt[j].y = (nImageHeight - paraf[j].y);
        }


        double dx = (m_pt[left_eye_num].x + m_pt[right_eye_num].x) / 2d - m_pt[maxillaria_num].x;
        double dy = (m_pt[left_eye_num].y + m_pt[right_eye_num].y) / 2d - m_pt[maxillaria_num].y;
        angle = (getRotation(dx, dy) - 90 + 360 )%360;

        return angle;
    }

    /**
     * Takes no lock; the values are read in drawEffect to centre the view within the screen.
     */
    public void setScreenInfo(int nDisMode, int nScreenWidth, int nScreenHeight) {
        m_nDisMode = nDisMode;
        m_nScreenWidth = nScreenWidth;
        m_nScreenHeight = nScreenHeight;
    }

    /**
     * Returns 0 on success or when the effect is off. Otherwise it returns -69633 (not ready),
     * -69634 (no textures or no listener), -16 (no points), -69635 (no image list), -69637
     * (unknown anchor type), -23 (empty URL), -69636 (image not found) or -196609 (exception). The
     * point array must reach index 78.
     */
    public int drawEffect(PointF[] af, int frameWidth, int frameHeight,
                          int viewWidth, int viewHeight, boolean needFlip, int faceuIndex) {
        synchronized (this) {
            if (m_RunState == 0) {
                return -69633;
            }
            if (!m_IsUseEffect) {
                return 0;
            }

            // All lookups use group 0 of the set, and faceuIndex picks the frame within it.
            MTFaceUInfoManager faceUInfoManager = m_ImageManager.getFaceUInfoManager();
            if (faceUInfoManager == null || faceUInfoManager.getTextureNum(0) <= 0) {
                return -69634;
            }

            if (m_VEffectListener == null) {
                return -69634;
            }

            MTLog.i(TAG, "drawEffect: faceUIndex:" + faceuIndex);

            // The program and sprite are made on first draw, under the GL context current then,
            // and are dropped again by flush.
            if (m_TextureProgram == null) {
                m_TextureProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
            }

            if (m_Rect == null) {
                if (null == m_RectDrawable)
                    m_RectDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
                m_Rect = new FaceuEffectSprite2d(m_RectDrawable);
            }

            float ScaleX, ScaleY;

            boolean  isLand = viewWidth > viewHeight;

            PointF[] afCopy = dupFacePoints(af);
            if (afCopy == null) {
                return -16; //invalid param
            }

            float vw = viewWidth;
            float vh = viewHeight;
            float pw = frameWidth;
            float ph = frameHeight;

            float FaceuEffectSpriteum;
            // Frame-to-view scale per axis, for example a 720x1280 frame in a 1080x1920 view gives
            // 1.5 on both axes.
            ScaleX = vw/pw;
            ScaleY = vh/ph;

            // Midpoints are taken before mirroring, and the tilt is measured after it, so the
            // angle and the anchors match the flipped picture.
            updateQHFacePoints(afCopy);
            if (needFlip) {
                Mirror(afCopy, frameWidth, frameHeight);
            }
            // Angle of the line from MAXILLARIA up to the eye midpoint, counterclockwise from
            // vertical, in [0, 360). An upright face gives about 0.
            FaceuEffectSpriteum = get_angle_ccw_y(afCopy, QH_LEFT_EYE, QH_RIGHT_EYE, MAXILLARIA, frameHeight);

            // Distance between the averaged eye points in frame pixels; mirroring does not change
            // it, and scale type 0 divides it by the set's ratio.
            float eye_dist = (float) Math.sqrt(
                    (afCopy[QH_RIGHT_EYE].x - afCopy[QH_LEFT_EYE].x) * (afCopy[QH_RIGHT_EYE].x - afCopy[QH_LEFT_EYE].x)
                            + (afCopy[QH_RIGHT_EYE].y - afCopy[QH_LEFT_EYE].y) * (afCopy[QH_RIGHT_EYE].y - afCopy[QH_LEFT_EYE].y));
            List<String> list = faceUInfoManager.getPropertyImageUrlList(0, faceuIndex);
            if (list == null) {
                notifyError(-69635, "FaceU Image List Failed");
                return -69635;
            }
            m_FaceUIndex++;
            // Standard alpha-over blending, so transparent parts of the stickers show the frame
            // beneath; it is disabled again before returning.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            int ret = 0;
            // Declared outside the loop, so an image with an unknown anchor type keeps the
            // previous image's position.
            float cx = 0.5f;
            float cy = 0.5f;

            int textureNum = faceUInfoManager.getTextureNum(0);
            if (m_Textures == null) {
                m_Textures = new int[textureNum];
                MTReset.resetArray(m_Textures, -1);
            }

            // Draws no more images than both the texture count and the URL list allow.
            for (int i = 0; i < Math.min(textureNum, list.size()); i++) {
                float rotation;
                float scale;
                float anchor_offset_x;
                float anchor_offset_y;
                float new_mid_x;
                float new_mid_y;

                // Rotation type 0 follows the head tilt; any other type uses a fixed angle from
                // the set.
                if (faceUInfoManager.getTextureRadiusType(0, i) == 0) {
                    rotation = FaceuEffectSpriteum;
                } else {
                    rotation = faceUInfoManager.getTextureRadius(0, i);
                }
                int relAnchor = faceUInfoManager.getTextureMidType(0, i);

                // Type 0 ties size to the face: an eye distance of 120 with a ratio of 60 gives a
                // scale of 2; other types use the ratio as a fixed scale.
                if (faceUInfoManager.getTextureScaleType(0, i) == 0) {
                    scale = eye_dist / faceUInfoManager.getTextureScaleRatio(0, i);
                } else {
                    scale = faceUInfoManager.getTextureScaleRatio(0, i);
                }
                anchor_offset_x = faceUInfoManager.getTextureX(0, i);
                anchor_offset_y = faceUInfoManager.getTextureY(0, i);
                float w = faceUInfoManager.getTextureW(0, i);
                float h = faceUInfoManager.getTextureH(0, i);
                // Only the fixed anchor keeps this value. It fits the image width to the view's
                // shorter side, for example 1080 / 540 = 2 in portrait. The face anchors replace
                // it with the frame-to-view scale.
                float size_rate;
                if (isLand) {
                    size_rate = vh / w;
                }else {
                    size_rate = vw / w;
                }
                float size_rate_y;

                switch (relAnchor) {
                    // The view's y axis points up, matching the orthographic projection below, so
                    // frame y is flipped. For example, an eye midpoint of (360,500) at scale 1.5
                    // in a 1920-high view gives cx 540 and cy 1170.
                    case 0:  //MID_TYPE_EYE
                        cx = (afCopy[QH_RIGHT_EYE].x + afCopy[QH_LEFT_EYE].x) / 2 * ScaleX;
                        cy = vh - ((afCopy[QH_RIGHT_EYE].y + afCopy[QH_LEFT_EYE].y) / 2 * ScaleY);
                        size_rate = ScaleX;
                        size_rate_y = ScaleY;
                        break;

                    case 1: // MID_TYPE_NOSE
                        cx = afCopy[QH_NOSE].x * ScaleX;
                        cy = vh - (afCopy[QH_NOSE].y * ScaleY);
                        size_rate = ScaleX;
                        size_rate_y = ScaleY;
                        break;

                    case 2: // MID_TYPE_FIX
                        if (isLand) {
                            new_mid_x = faceUInfoManager.getTextureLandNewMidX(0, i);
                            // Float.MIN_VALUE is the smallest positive float, so this test catches
                            // a configured value of zero or less and falls back to a position
                            // derived from the texture size and its mid point.
                            if (new_mid_x <= Float.MIN_VALUE) {
                                new_mid_x = (w - faceUInfoManager.getTextureMidX(0, i))*scale * size_rate/2;
                                new_mid_y = (h - faceUInfoManager.getTextureMidY(0, i))*scale* size_rate/2;
                                cx = new_mid_x * vw/vh;
                                cy = new_mid_y * vh/vw ;
                            } else {
                                // Configured values are fractions of the view, for example 0.5 in
                                // a 1080-wide view gives 540. Landscape also takes its own scale
                                // and anchor offsets.
                                cx = new_mid_x * vw ;
                                cy = faceUInfoManager.getTextureLandNewMidY(0, i) * vh;
                                scale = faceUInfoManager.getTextureLandScaleRatio(0,i);
                                anchor_offset_x = faceUInfoManager.getTextureLandAnchorOffsetX(0, i);
                                anchor_offset_y = faceUInfoManager.getTextureLandAnchorOffsetY(0, i);
                            }
                        } else {
                            new_mid_x = faceUInfoManager.getTextureNewMidX(0, i);
                            if (new_mid_x <= Float.MIN_VALUE) {
                                // For example, w=200, midX=50, scale=1 and size_rate=2 give cx =
                                // 150*1*2/2 = 150.
                                cx = (w - faceUInfoManager.getTextureMidX(0, i))*scale* size_rate/2;
                                cy = (h - faceUInfoManager.getTextureMidY(0, i))*scale* size_rate/2;
                            } else {
                                cx = new_mid_x * vw;
                                cy = faceUInfoManager.getTextureNewMidY(0, i) * vh;
                            }
                        }

                        // The face points were mirrored, so a fixed spot is mirrored across the
                        // view width too, keeping it on the same side of the face.
                        if (needFlip) {
                            cx = vw - cx;
                        }
                        // A fixed-anchor image is scaled uniformly, unlike the face anchors, which
                        // use each axis's own scale.
                        size_rate_y = size_rate;
                        break;

                    case 3://MID_TYPE_MOUNTH
                        cx = afCopy[QH_TOP_LIP].x * ScaleX;
                        cy = vh - (afCopy[QH_TOP_LIP].y * ScaleY);
                        size_rate = ScaleX;
                        size_rate_y = ScaleY;
                        break;

                    default:
                        size_rate = ScaleX;
                        size_rate_y = ScaleY;
                        ret = -69637;
                        break;
                }
                // Any exception ends the loop with -196609, and later images are not drawn.
                try {
                    String url = list.get(i);

                    if (!MTUtils.isValidString(url)) {
                        ret = -23;
                        notifyError(-23, "url invalid");
                        break;
                    }

                    MTImageManager.MTImageInfo image = m_ImageManager.getImageFromLocal(url);

                    if (null != image) {
                        int textureID = image.getTextureID();
                        // An image with no GL texture is loaded into this slot. The id is kept in
                        // m_Textures so it can be deleted later.
                        if (-1 == textureID) {
                            m_Textures[i] = image.LoadTexure(m_Textures[i]);
                            textureID = m_Textures[i];
                        }

                        // The slot is deleted at the end of this call, so the image forgets the id
                        // and the next call loads it again.
                        if (mIsDeleteTexture){
                            image.setTextureID(-1);
                        }

                        m_Rect.setTexture(textureID);
                        // The anchor is given as a fraction of the image size, measured from its
                        // centre shifted by the set's offset. For example, w=200 and an offset of
                        // 20 give -(100+20)/200 = -0.6.
                        m_Rect.setAnchorPosition(-(w / 2 + anchor_offset_x)/w , -(h / 2 + anchor_offset_y)/h);
                        // Final size in view pixels; for example w=200, scale 2 and size_rate 1.5
                        // give a width of 600.
                        m_Rect.setScale(w * scale * size_rate, h  * scale * size_rate_y);
                        m_Rect.setRotation(rotation);

                        // Dividing the screen size by the scale pair from SScaleProc gives the
                        // drawing area in view units. Half the surplus over the view size centres
                        // the view in it; a 1080x1920 screen, a (1,1) scale and a 1080x1920 view
                        // give zero offsets.
                        PointF pointF = SScaleProc.s_sceen_img_scale(m_nDisMode, m_nScreenWidth, m_nScreenHeight, viewWidth, viewHeight);
                        float viewW = m_nScreenWidth / pointF.x;
                        float viewH = m_nScreenHeight / pointF.y;
                        float offsetx = (viewW - vw)/2f ;
                        float offsety = (viewH - vh)/2f ;
                        float posX = cx + offsetx;
                        float posY = cy + offsety;
                        m_Rect.setPosition(posX, posY);

                        // Origin at bottom left with y up, one unit per view pixel, so positions
                        // and sizes above are in view pixels.
                        Matrix.orthoM(m_DisplayProjectionMatrix, 0,
                                0, viewW,
                                0, viewH,
                                -1, 1);

                        // clear any pending GL error before drawing
                        GLES20.glGetError();
                        m_Rect.draw(m_TextureProgram, m_DisplayProjectionMatrix);
                    } else {
                        ret = -69636;
                        notifyError(-69636, "get decoded image is null by url");
                        break;
                    }

                } catch (Exception ex) {
                    ret = -196609;
                    ex.printStackTrace();
                    break;
                }

            }

            // Stored as an array so getCurDrawUrl can return the frame's URLs.
            if (list != null && list.size() > 0) {
                m_CurDrawUrl = new String[list.size()];
                list.toArray(m_CurDrawUrl);
            }

            // A cycle ends at the last index of each run of getTextureMaxFrameCount frames, for
            // example index 29 when the count is 30, and only when the index changed since the
            // previous call. If the listener then reports the end, the effect turns off and its
            // textures are freed, so later calls return 0.
            if (m_VEffectListener != null && faceuIndex!= m_PreFaceUIndex
                    && ((faceuIndex + 1) % faceUInfoManager.getTextureMaxFrameCount()) == 0) {
                if (true == m_VEffectListener.isDrawVEffectEnd()) {
                    m_IsUseEffect = false;
                    m_CurDrawUrl = null;
                    if (m_Textures != null && m_Textures.length > 0) {
                        GLES20.glDeleteTextures(m_Textures.length, m_Textures, 0);
                        m_Textures = null;
                    }
                }
            }
            m_PreFaceUIndex = faceuIndex;

            // Per-call cleanup when textures are not kept between calls.
            if (mIsDeleteTexture && m_Textures != null && m_Textures.length > 0) {
                GLES20.glDeleteTextures(m_Textures.length, m_Textures, 0);
                m_Textures = null;
            }

            GLES20.glDisable(GLES20.GL_BLEND);
            return ret;
        }
    }

    /**
     * Builds the same program and sprite as drawEffect but draws nothing. It returns -69633 when
     * not ready or when masks are off, and 0 otherwise.
     */
    public int drawEffectMask(PointF[] af, int frameWidth, int frameHeight, int rotationDegrees, int iFlip, boolean needFlip, boolean isMask, int faceuIndex) {
        synchronized (this)
        {
            if (m_RunState == 0 || m_IsUseMask == false)
                return -69633;

            if (m_IsUseMask == false)
                return 0;

            MTLog.i(TAG, "drawEffectMask: faceUIndex:" + faceuIndex);

            if (null == m_TextureProgram)
                m_TextureProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
            if (null == m_Rect) {
                if (null == m_RectDrawable)
                    m_RectDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
                m_Rect = new FaceuEffectSprite2d(m_RectDrawable);
            }

            return 0;
        }
    }

    /**
     * The flag is written before the lock is taken. Turning the effect off runs memberClear, which
     * sets both flags back to true and drops the loaded set, so the flag is written false again
     * afterwards and drawing needs a new setFaceUID.
     */
    public void setUseEffect(boolean yes) {
        m_IsUseEffect = yes;
        synchronized (this) {
            if (false == m_IsUseEffect) {
                memberClear();
                m_IsUseEffect = false;
            }
        }
    }

    public boolean getUseEffect() {
        return m_IsUseEffect;
    }

    /**
     * Same pattern as setUseEffect: memberClear resets the flag to true, so it is set false again
     * after the clear.
     */
    public void setUseMask(boolean yes) {
        m_IsUseMask = yes;
        synchronized (this) {
            if (false == m_IsUseMask) {
                memberClear();
                m_IsUseMask = false;
            }
        }
    }

    public boolean getUseMask() {
        return m_IsUseMask;
    }

    /**
     * Releases the GL program and deletes the textures, so it must run on the thread holding the
     * GL context. It takes no lock itself; memberClear calls it under the lock.
     */
    public int flush() {
        m_RectDrawable = null;
        m_Rect = null;

        if (m_TextureProgram != null) {
            m_TextureProgram.release();
            m_TextureProgram = null;
        }

        if (m_Textures != null && m_Textures.length > 0) {
            GLES20.glDeleteTextures(m_Textures.length, m_Textures, 0);
            m_Textures = null;
        }

        return 0;
    }

    /**
     * Resets everything setFaceUID and drawEffect built up, including the flags and the run state,
     * and always returns 0. Callers must hold the lock on this object.
     */
    private int memberClear() {
        m_FaceUFolder = null;
        if (null != m_ImageManager)
            m_ImageManager.clear();

        flush();

        m_RunState = 0;
        m_FaceUIndex = 0;

        m_PreFaceUIndex = 0;

        m_IsUseEffect = true;
        m_IsUseMask = true;
        m_CurDrawUrl = null;

        return 0;
    }

    public int clear() {
        synchronized (this)
        {
            return memberClear();
        }
    }

    /**
     * Clears state, then frees the image manager. The projection array it drops is not recreated
     * anywhere, so this is the last call on the object.
     */
    public void release() {
        clear();
        m_DisplayProjectionMatrix = null;

        if (m_ImageManager != null) {
            m_ImageManager.release();
            m_ImageManager = null;
        }
    }

    /**
     * Takes no lock; drawEffect returns -69634 until a listener is set.
     */
    public int setDrawVEffectLitener(DrawVEffectListener listener) {
        m_VEffectListener = listener;
        return 0;
    }

    /**
     * With no listener, the error is dropped and the URL snapshot is kept.
     */
    private void notifyError(int error, String msg) {
        if (m_VEffectListener != null) {
            m_CurDrawUrl = null;
            m_VEffectListener.onDrawVEffectError(error, msg);
        }
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getCurDrawUrl() {
        synchronized (this) {
            return m_CurDrawUrl;
        }
    }

    /**
     * Angle in degrees of the line from point1 to point2, with y growing downward, so a rise to
     * the right is positive. For example, (0,10) to (10,0) gives atan(1) = 45. Results lie between
     * -180 and 180, and equal y values give 0 whatever the x order.
     */
    private double getFaceAngle(PointF point1, PointF point2, int picH) { //获取角度
        float x1 = point1.x;
        float y1 = point1.y;
        float x2 = point2.x;
        float y2 = point2.y;

        double angle = 0;

        if (y1 > y2) {    // |/
            if (x1 < x2) {// 1
                angle = Math.atan((y1 - y2) / (x2 - x1)) * 180 / Math.PI;
            } else { //2
                angle = Math.atan((x1 - x2) / (y1 - y2)) * 180 / Math.PI + 90;
            }
        } else if (y1 < y2) { //\|
            if (x1 < x2) { //3
                angle = -Math.atan((y2 - y1) / (x2 - x1)) * 180 / Math.PI;
            } else { //4
                angle = -Math.atan((x1 - x2) / (y2 - y1)) * 180 / Math.PI - 90;
            }
        } else // y == y2，没有变化
        {
            angle = 0;
        }
        return angle;
    }
}
