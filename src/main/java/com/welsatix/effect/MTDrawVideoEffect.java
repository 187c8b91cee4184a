/*
 * Draws a sticker effect over camera frames with OpenGL ES. setFaceUID loads an effect folder into
 * an MTImageManager and marks the object ready; drawEffect then runs once per frame with face
 * landmark points and a frame index. For each texture that the MTFaceUInfoManager describes,
 * drawEffect anchors it to facial points or to fixed screen positions, scales and rotates it from
 * the eye line, and draws a blended quad in screen pixels. Most public entry points lock on the
 * object, and clearing or disabling resets shared state, so setFaceUID must run again before
 * drawing.
 */
package com.welsatix.effect;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.welsatix.glesutils.Drawable2d;
import com.welsatix.glesutils.Sprite2d;
import com.welsatix.glesutils.Texture2dProgram;
import com.welsatix.image.MTFaceUInfoManager;
import com.welsatix.image.MTImageManager;
import com.welsatix.math.MTMathUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTReset;
import com.welsatix.utils.MTUtils;

import java.util.List;

@SuppressLint("NewApi")
public class MTDrawVideoEffect {
    private static final String TAG = "MTDrawVideoEffect";
    /**
     * 0 until setFaceUID succeeds, then 1; memberClear sets it back to 0, and drawEffect returns
     * -69633 while it is 0.
     */
    private int m_RunState = 0;

    // FaceU
    private String m_FaceUFolder = null;
    private MTImageManager m_ImageManager = null;
    private int m_FaceUIndex = 0;
    /**
     * Frame index from the previous drawEffect call; the end-of-cycle check is skipped when the
     * same index arrives twice in a row.
     */
    private int m_PreFaceUIndex = 0;
    /**
     * Fixed at 1 and passed as the first argument to every MTFaceUInfoManager query.
     */
    private int mCurFaceIndex = 1;
    private Texture2dProgram m_TextureProgram = null;
    private Drawable2d m_RectDrawable = null;
    private Sprite2d m_Rect = null;

    private boolean m_IsUseEffect = true;
    private boolean m_IsUseMask = true;
    private DrawVEffectListener m_VEffectListener = null;
    private ImageManagerLister m_ImageListener = new ImageManagerLister();
    private float[] m_DisplayProjectionMatrix = new float[16];
    /**
     * GL texture ids indexed like the URL list; allocated on demand in drawEffect, and deleted and
     * set to null either every frame or when the effect ends.
     */
    private int[] m_Textures = null;

    private boolean mIsUseSharedContext = false;
    /**
     * True unless setFaceUID ran with a shared context; while true, textures are reloaded and
     * deleted every frame instead of being kept.
     */
    private boolean mIsDeleteTexture = true;

    /**
     * Landmark indices into the point array given to drawEffect; QH_TOP_LIP means the array needs
     * at least 79 entries.
     */
    private static final int QH_NOSE = 69;
    private static final int QH_LEFT_EYE = 39;
    private static final int QH_RIGHT_EYE = 57;
    private static final int QH_TOP_LIP = 78;

    private static final int FACEU_NOSE = 46;
    private static final int FACEU_LEFT_EYE = 77;
    private static final int FACEU_RIGHT_EYE = 74;
    private static final int FACEU_TOP_LIP = 87;

    public boolean mIsMirror = false;
    /**
     * URL list drawn in the latest frame; it is set to null on clear, when the effect ends, and
     * when an error is reported to a listener.
     */
    private String[] m_CurDrawUrl;

    public MTDrawVideoEffect() {

    }

    /**
     * Returns 0 and sets the run state to 1 on success, otherwise the image manager's nonzero init
     * code with the run state left at 0. With a shared context it must run on the GL thread, since
     * it captures EGL14.eglGetCurrentContext().
     */
    public int setFaceUID(String faceUFolderPath) {
        int iRet = 0;
        synchronized (this) {
            // Drops the previous folder's images, GL objects and textures first, so a second call
            // replaces the effect instead of stacking it.
            iRet = memberClear();
            if (iRet != 0) {
                return iRet;
            }


            if (m_ImageManager == null) {
                m_ImageManager = new MTImageManager();
                m_ImageManager.setImageManagerListener(m_ImageListener);
            }
            // Set before initWithFaceUGiftInfo; textures are then kept between frames, so
            // per-frame deletion is turned off.
            if (mIsUseSharedContext) {
                m_ImageManager.setSharedContext(EGL14.eglGetCurrentContext());
                mIsDeleteTexture = false;
            }

            m_FaceUFolder = faceUFolderPath;


            iRet = m_ImageManager.initWithFaceUGiftInfo(m_FaceUFolder);
            if (iRet != 0) {
                MTLog.e(TAG, "set faceu ID, image manager init faled:" + iRet);
                return iRet;
            }
            m_RunState = 1;
        }

        return 0;
    }

    /**
     * Replaces each eye landmark with its midpoint with another landmark, and the nose with the
     * midpoint of two others; needs at least 72 points and edits only the copy from dupFacePoints.
     */
    private int updateQHFacePoints(PointF[] fPts) {
        fPts[QH_LEFT_EYE].x = (fPts[45].x + fPts[QH_LEFT_EYE].x) / 2.0f;
        fPts[QH_LEFT_EYE].y = (fPts[45].y + fPts[QH_LEFT_EYE].y) / 2.0f;

        fPts[QH_RIGHT_EYE].x = (fPts[51].x + fPts[QH_RIGHT_EYE].x) / 2.0f;
        fPts[QH_RIGHT_EYE].y = (fPts[51].y + fPts[QH_RIGHT_EYE].y) / 2.0f;

        fPts[QH_NOSE].x = (fPts[66].x + fPts[71].x) / 2.0f;
        fPts[QH_NOSE].y = (fPts[66].y + fPts[71].y) / 2.0f;
        return 0;
    }

    /**
     * Flips x about the frame width, e.g. width 720 turns x 100 into 620; y is unchanged and the
     * array is edited in place.
     */
    private int Mirror(PointF[] fPts, int nImageWidth, int nImageHeight) {
        for (int i = 0; i < fPts.length; i++) {
            fPts[i].x = nImageWidth - fPts[i].x;
        }
        return 0;
    }

    /**
     * Deep copy, so that mirroring and averaging leave the caller's points as they are; null or
     * empty input yields null, which drawEffect turns into -16.
     */
    private PointF[] dupFacePoints(PointF[] in) {
        if (in == null || in.length <= 0) {
            return null;
        }
        PointF[] out = new PointF[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = new PointF();
            out[i].x = in[i].x;
            out[i].y = in[i].y;
        }

        return out;
    }

    /**
     * Returns 0, or a negative code: -69633 when not ready, -69634 without texture data or a
     * listener, -16 without points, -69635 without a URL list for this frame, -69637 for an
     * unknown anchor type, or the code of the first failing texture.
     */
    public int drawEffect(PointF[] fPts,
                          int nImageWidth, int nImageHeight,
                          int nScreenWidth, int nScreenHeight,
                          boolean isFrontCamera, boolean isApplyMirror,
                          int faceUIndex) {

        synchronized (this) {
            if (m_RunState == 0) {
                return -69633;
            }
            if (false == m_IsUseEffect) {
                return 0;
            }


            final MTFaceUInfoManager faceUInfoManager =
                    m_ImageManager.getFaceUInfoManager();

            int ret = -1;
            // A listener must be registered to draw, although anchors are transformed by the
            // private onTransformPonits rather than by the listener.
            if (null != faceUInfoManager
                    && faceUInfoManager.getTextureNum(mCurFaceIndex) > 0
                    && null != m_VEffectListener) {
                MTLog.i(TAG, "drawEffect: faceUIndex:" + faceUIndex);
                if (m_TextureProgram == null) {
                    m_TextureProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
                }

                if (m_Rect == null) {
                    if (m_RectDrawable == null) {
                        m_RectDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
                    }
                    m_Rect = new Sprite2d(m_RectDrawable);
                }

                // Image-to-screen scale per axis, e.g. a 720x1280 frame on a 1080x1920 screen
                // gives 1.5 on both axes.
                float x_facuRatio = (float) nScreenWidth / (float) nImageWidth;
                float y_facuRatio = (float) nScreenHeight / (float) nImageHeight;
                // A landscape screen makes type 2 anchors use their landscape settings.
                boolean isNeedChangeAngle = (nScreenWidth > nScreenHeight);
                PointF[] mirrorFacePoints = dupFacePoints(fPts);

                if (mirrorFacePoints == null) {
                    ret = -16;
                    return ret;
                }
                updateQHFacePoints(mirrorFacePoints);
                int left_index;
                int right_index;

                // Unflipped points keep the natural eye order. Only the front camera with
                // mirroring swaps the eyes, matching the flipped x.
                if (isApplyMirror) {
                    if (isFrontCamera == false) {
                        right_index = QH_RIGHT_EYE;
                        left_index = QH_LEFT_EYE;
                    } else {
                        Mirror(mirrorFacePoints, nImageWidth, nImageHeight);
                        right_index = QH_LEFT_EYE;
                        left_index = QH_RIGHT_EYE;
                    }
                } else {
                    right_index = QH_RIGHT_EYE;
                    left_index = QH_LEFT_EYE;
                }


                // Rotation follows the eye line, e.g. eyes at (100, 200) and (200, 100) give 45
                // degrees; mirroring leaves the eye distance unchanged.
                float c_faceAngle = (float) getFaceAngle(mirrorFacePoints[right_index], mirrorFacePoints[left_index], nImageWidth);
                float eyes_length = (float) Math.sqrt((mirrorFacePoints[left_index].x - mirrorFacePoints[right_index].x) * (mirrorFacePoints[left_index].x - mirrorFacePoints[right_index].x)
                        + (mirrorFacePoints[left_index].y - mirrorFacePoints[right_index].y) * (mirrorFacePoints[left_index].y - mirrorFacePoints[right_index].y));


                List<String> urls = null;
                urls = faceUInfoManager.getPropertyImageUrlList(mCurFaceIndex, faceUIndex);

                if (urls != null) {
                    m_FaceUIndex++;

                    // Alpha blending for the stickers; it is disabled after the loop even when the
                    // loop ends early through break.
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                    int startIndex = 0;
                    int length = faceUInfoManager.getTextureNum(mCurFaceIndex);

                    // Sized once to the texture count and reset to -1 by MTReset.resetArray, so a
                    // slot starts with no texture; later frames reuse the array until it is
                    // deleted.
                    if (null == m_Textures) {
                        m_Textures = new int[length];
                        MTReset.resetArray(m_Textures, -1);
                    }
                    float needRotateAngle;
                    float scaleRatio;
                    float anchorOffsetX;
                    float anchorOffsetY;
                    float imageW;
                    float imageH;
                    // Declared outside the loop, so the default branch keeps the anchor left by
                    // the previous texture, or 0.5 for the first texture.
                    float anchorX = 0.5f;
                    float anchorY = 0.5f;
                    // Reset only once, so -69637 from an unknown type is still returned after
                    // later textures draw, unless a later failure replaces it.
                    ret = 0;
                    // Bounded by both the texture count and the URL count, which keeps
                    // m_Textures[i] in range while its length equals the count.
                    for (int i = startIndex; i < Math.min(length, urls.size()); i++) {
                        // Radius type 0 follows the face angle; any other type uses the configured
                        // fixed rotation.
                        needRotateAngle = faceUInfoManager.getTextureRadiusType(mCurFaceIndex, i) == 0 ? c_faceAngle
                                : faceUInfoManager.getTextureRadius(mCurFaceIndex, i);
                        int pointType = faceUInfoManager.getTextureMidType(mCurFaceIndex, i);

                        // Scale type 0 sizes the sticker to the eye distance, e.g. eyes 120 px
                        // apart with ratio 60 give scale 2; otherwise the ratio itself is the
                        // scale.
                        scaleRatio = faceUInfoManager.getTextureScaleType(mCurFaceIndex, i) == 0 ? eyes_length
                                / faceUInfoManager.getTextureScaleRatio(mCurFaceIndex, i) : faceUInfoManager.getTextureScaleRatio(mCurFaceIndex, i);
                        anchorOffsetX = faceUInfoManager.getTextureX(mCurFaceIndex, i);
                        anchorOffsetY = faceUInfoManager.getTextureY(mCurFaceIndex, i);

                        imageW = faceUInfoManager.getTextureW(mCurFaceIndex, i);
                        imageH = faceUInfoManager.getTextureH(mCurFaceIndex, i);

                        // Maps the texture width onto the shorter screen side, e.g. 1080 / 540 =
                        // 2; anchor types other than 2 replace it with the image-to-screen ratios.
                        float x_local_transform = isNeedChangeAngle ? (float) nScreenHeight / imageW : (float) nScreenWidth / imageW;
                        float y_local_transform = x_local_transform;

                        int new_anchor = 0;
                        switch (pointType) {
                            // y is flipped because face points grow downward while the projection
                            // grows upward, e.g. y 400 at ratio 1.5 on a 1920 screen becomes 1920
                            // - 600 = 1320.
                            case 0:
                                anchorX = (mirrorFacePoints[right_index].x + mirrorFacePoints[left_index].x) / 2.0f * x_facuRatio;
                                anchorY = nScreenHeight - (mirrorFacePoints[right_index].y + mirrorFacePoints[left_index].y) / 2.0f * y_facuRatio;
                                x_local_transform = x_facuRatio;
                                y_local_transform = y_facuRatio;
                                new_anchor = 1;
                                break;
                            case 1:
                                anchorX = mirrorFacePoints[QH_NOSE].x * x_facuRatio;
                                anchorY = nScreenHeight - mirrorFacePoints[QH_NOSE].y * y_facuRatio;
                                x_local_transform = x_facuRatio;
                                y_local_transform = y_facuRatio;
                                new_anchor = 1;
                                break;
                            // Screen-fixed placement: configured mid positions as fractions of the
                            // screen size, or else a position derived from the scaled texture
                            // size.
                            case 2:
                                if (isNeedChangeAngle) {
                                    float textureLandNewMidX = faceUInfoManager.getTextureLandNewMidX(mCurFaceIndex, i);
                                    // Values at or below Float.MIN_VALUE count as unset; that
                                    // fallback sets new_anchor to 0, so the offset and rotation
                                    // transform is skipped.
                                    if (textureLandNewMidX <= Float.MIN_VALUE) {
                                        float anchorOffsetX_0 = (imageW - faceUInfoManager.getTextureMidX(mCurFaceIndex, i)) * y_local_transform * scaleRatio / 2.0f;
                                        float anchorOffsetY_0 = (imageH - faceUInfoManager.getTextureMidY(mCurFaceIndex, i)) * y_local_transform * scaleRatio / 2.0f;
                                        anchorX = (anchorOffsetX_0 * nScreenWidth) / nScreenHeight;
                                        anchorY = (anchorOffsetY_0 * nScreenHeight) / nScreenWidth;
                                        new_anchor = 0;

                                    } else {
                                        anchorX = textureLandNewMidX * nScreenWidth;
                                        anchorY = faceUInfoManager.getTextureLandNewMidY(mCurFaceIndex, i) * nScreenHeight;
                                        new_anchor = 1;

                                        scaleRatio = faceUInfoManager.getTextureLandScaleRatio(mCurFaceIndex, i);
                                        anchorOffsetX = faceUInfoManager.getTextureLandAnchorOffsetX(mCurFaceIndex, i);
                                        anchorOffsetY = faceUInfoManager.getTextureLandAnchorOffsetY(mCurFaceIndex, i);
                                    }
                                } else {
                                    float textureNewMidX = faceUInfoManager.getTextureNewMidX(mCurFaceIndex, i);
                                    if (textureNewMidX <= Float.MIN_VALUE) {
                                        anchorX = imageW * scaleRatio * x_local_transform / 2.0f;
                                        anchorY = imageH * scaleRatio * y_local_transform / 2.0f;
                                        new_anchor = 0;
                                    } else {
                                        // e.g. a mid X of 0.25 on a 1080-wide screen gives 270,
                                        // which the front camera turns into 810.
                                        anchorX = textureNewMidX * nScreenWidth;
                                        anchorY = faceUInfoManager.getTextureNewMidY(mCurFaceIndex, i) * nScreenHeight;
                                        new_anchor = 1;
                                    }
                                }

                                if (isFrontCamera) {
                                    anchorX = nScreenWidth - anchorX;
                                }
                                break;
                            case 3:
                                anchorX = mirrorFacePoints[QH_TOP_LIP].x * x_facuRatio;
                                anchorY = nScreenHeight - mirrorFacePoints[QH_TOP_LIP].y * y_facuRatio;
                                x_local_transform = x_facuRatio;
                                y_local_transform = y_facuRatio;
                                new_anchor = 1;
                                break;
                            // Unknown type: still drawn at image-to-screen scale from the leftover
                            // anchor, and the loop continues.
                            default:
                                x_local_transform = x_facuRatio;
                                y_local_transform = y_facuRatio;
                                new_anchor = 1;
                                ret = -69637;
                                break;
                        }

                        // Moves the anchor by half the scaled texture size plus the offsets and
                        // rotates that point about the anchor; a null result keeps the anchor as
                        // it was.
                        if (new_anchor != 0) {
                            PointF res = onTransformPonits(anchorX, anchorY, imageW, imageH, anchorOffsetX, anchorOffsetY, needRotateAngle, scaleRatio, x_local_transform, true);
                            if (res != null) {
                                anchorX = res.x;
                                anchorY = res.y;
                            }
                        }

                        try {
                            String draw_url = urls.get(i);
                            // An invalid URL stops the remaining textures with -23; break only
                            // leaves the loop, so the snapshot, the end check and the cleanup
                            // still run.
                            if (!MTUtils.isValidString(draw_url)) {
                                ret = -23;
                                notifyError(-23, "url invalid");
                                break;
                            }

                            MTImageManager.MTImageInfo imageInfo = m_ImageManager.getImageFromLocal(draw_url);
                            if (imageInfo != null) {
                                int textureId = imageInfo.getTextureID();
                                // -1 means the image has no GL texture yet; LoadTexure gets this
                                // slot's id from an earlier frame, and the id it returns is stored
                                // back.
                                if (-1 == textureId) {
                                    textureId = imageInfo.LoadTexure(m_Textures[i]);
                                    m_Textures[i] = textureId;
                                }

                                // Without a shared context the image drops its id, so the next
                                // frame loads it again, matching the per-frame deletion below.
                                if (mIsDeleteTexture) {
                                    imageInfo.setTextureID(-1);
                                }

                                m_Rect.setTexture(textureId);
                                m_Rect.setScale(imageW * scaleRatio * x_local_transform, imageH * scaleRatio * y_local_transform);
                                m_Rect.setRotation(0, 0, needRotateAngle);
                                m_Rect.setPosition(anchorX, anchorY);
                                // Pixel projection with its origin at the bottom-left, which is
                                // why face y values were flipped.
                                Matrix.orthoM(m_DisplayProjectionMatrix, 0, 0, nScreenWidth, 0, nScreenHeight, -1, 1);

                                GLES20.glGetError();
                                m_Rect.draw(m_TextureProgram, m_DisplayProjectionMatrix);
                            } else {
                                ret = -69636;
                                notifyError(-69636, "get decoded image is null by url");
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();


                            ret = -196609;
                            break;
                        }
                    }

                    if (urls != null && urls.size() > 0) {
                        m_CurDrawUrl = new String[urls.size()];
                        urls.toArray(m_CurDrawUrl);
                    }

                    // Runs once per new index at the last frame of a cycle, e.g. 30 frames per
                    // cycle at index 29, since 30 % 30 == 0; if the listener confirms the end, the
                    // effect is disabled and its textures are freed.
                    if (m_VEffectListener != null
                            && faceUIndex != m_PreFaceUIndex
                            && ((faceUIndex + 1) % faceUInfoManager.getTextureMaxFrameCount()) == 0) {
                        if (true == m_VEffectListener.isDrawVEffectEnd()) {
                            m_IsUseEffect = false;
                            m_CurDrawUrl = null;

                            if (null != m_Textures && m_Textures.length > 0) {
                                GLES20.glDeleteTextures(m_Textures.length, m_Textures, 0);
                                m_Textures = null;
                            }
                        }
                    }
                    m_PreFaceUIndex = faceUIndex;
                    if (mIsDeleteTexture) {
                        if (null != m_Textures && m_Textures.length > 0) {
                            GLES20.glDeleteTextures(m_Textures.length, m_Textures, 0);
                            m_Textures = null;
                        }
                    }

                    GLES20.glDisable(GLES20.GL_BLEND);
                } else {
                    ret = -69635;
                    notifyError(-69635, "FaceU Image List Failed");
                    return ret;
                }

                return ret;
            }

            return -69634;
        }
    }


    /**
     * Checks state and prepares the program and sprite like drawEffect, but draws nothing and
     * returns 0; returns -69633 when not ready or when the mask is off.
     */
    public int drawEffectMask(PointF[] fPts,
                              int nImageWidth, int nImageHeight,
                              int nScreenWidth, int nScreenHeight,
                              boolean isFrontCamera,
                              boolean isApplyMirror,
                              int faceUIndex) {
        synchronized (this) {
            if (m_RunState == 0 || m_IsUseMask == false) {
                return -69633;
            }


            if (false == m_IsUseMask) {
                return 0;
            }
            MTLog.i(TAG, "drawEffectMask: faceUIndex:" + faceUIndex);

            if (m_TextureProgram == null) {
                m_TextureProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
            }

            if (m_Rect == null) {
                if (m_RectDrawable == null) {
                    m_RectDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
                }
                m_Rect = new Sprite2d(m_RectDrawable);
            }

            return 0;
        }
    }


    /**
     * Disabling clears all state, including the run state. Drawing therefore stays refused until
     * setFaceUID succeeds again, which sets this flag back to true.
     */
    public void setUseEffect(boolean isUse) {
        // Written before the lock is taken, and set false again because memberClear turns it back
        // on.
        m_IsUseEffect = isUse;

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
     * Disabling clears all state as setUseEffect does; setFaceUID sets this flag back to
     * true.
     */
    public void setUseMask(boolean isUse) {
        // Same ordering as setUseEffect: memberClear turns the mask back on, so it is set false
        // again afterward.
        m_IsUseMask = isUse;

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
     * Frees the GL program and texture ids on the calling thread's current context and drops the
     * sprite objects for lazy rebuilding; it takes no lock itself.
     */
    public int flush() {
        m_RectDrawable = null;
        m_Rect = null;

        if (m_TextureProgram != null) {
            m_TextureProgram.release();
            m_TextureProgram = null;
        }

        if (null != m_Textures && m_Textures.length > 0) {
            GLES20.glDeleteTextures(m_Textures.length, m_Textures, 0);
            m_Textures = null;
        }

        return 0;
    }

    /**
     * Returns to the not-ready state: empties the image manager but keeps it, releases GL objects,
     * and zeroes the run state and frame indices. It always returns 0, and every shown caller
     * holds the object lock.
     */
    private int memberClear() {
        m_FaceUFolder = null;
        if (m_ImageManager != null) {
            m_ImageManager.clear();
        }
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
        synchronized (this) {
            return memberClear();
        }
    }

    /**
     * Clears first so that the image manager is emptied before it is released and discarded; a
     * later setFaceUID creates a new manager.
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
     * isDrawVEffectEnd is asked at the last frame of a cycle; onDrawVEffectError gets either an
     * image manager error with its URL or a drawEffect error with a short message in the url
     * argument.
     */
    public interface DrawVEffectListener {
        float[] onTransformPonits(float newAnchorX, float newAnchorY,
                                  float textWidth, float textHeight,
                                  float anchorOffsetX, float anchorOffsetY,
                                  float rotate, float scale, float texWScale);

        boolean isDrawVEffectEnd();

        void onDrawVEffectError(int errorCode, String url);
    }

    /**
     * Setting null stops error reports and makes drawEffect return -69634; no lock is taken.
     */
    public int setDrawVEffectLitener(DrawVEffectListener listener) {
        m_VEffectListener = listener;
        return 0;
    }

    /**
     * Forwards image manager errors without touching m_CurDrawUrl.
     */
    private class ImageManagerLister implements MTImageManager.ImageManagerListener {

        @Override
        public void onError(int errorCode, String url) {
            if (null != m_VEffectListener) {
                m_VEffectListener.onDrawVEffectError(errorCode, url);
            }
        }
    }

    private void notifyError(int errorCode, String url) {
        if (null != m_VEffectListener) {
            m_CurDrawUrl = null;
            m_VEffectListener.onDrawVEffectError(errorCode, url);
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
     * Degrees from p1 to p2 with y growing downward, ranging from -180 up to but not including
     * 180; e.g. p1 (200, 200) and p2 (100, 100) give 45 + 90 = 135, and equal y values always give
     * 0.
     */
    private double getFaceAngle(PointF p1, PointF p2, int imageWidth) {
        float x1 = p1.x;
        float y1 = p1.y;
        float x2 = p2.x;
        float y2 = p2.y;
        double k = 0;
        if (y1 > y2) {
            if (x1 < x2) {
                k = 180 * Math.atan((y1 - y2) / (x2 - x1)) / Math.PI;
            } else {
                k = 180 * Math.atan((x1 - x2) / (y1 - y2)) / Math.PI;
                k = k + 90;
            }
        } else if (y1 < y2) {
            if (x1 < x2) {
                k = -180 * Math.atan((y2 - y1) / (x2 - x1)) / Math.PI;
            } else {
                k = -180 * Math.atan((x1 - x2) / (y2 - y1)) / Math.PI;
                k = k - 90;
            }
        } else {
            k = 0;
        }
        return k;
    }


    /**
     * Offsets the anchor by half the texture size plus the offsets, scaled by scale times
     * texWScale on both axes, then rotates that point about the anchor via
     * MTMathUtils.getRotatePoint. E.g. anchor (540, 960), a 200x100 texture, no offsets, scale 1
     * and texWScale 1.5 give (690, 885) before rotation.
     */
    private PointF onTransformPonits(float newAnchorX, float newAnchorY,
                                     float textWidth, float textHeight,
                                     float anchorOffsetX, float anchorOffsetY,
                                     float rotate, float scale, float texWScale,
                                     boolean isTexRight) {
        PointF centerNoTransform = new PointF(newAnchorX, newAnchorY);
        PointF leftNoTransform = new PointF();
        float rightX;
        if (isTexRight) {
            rightX = newAnchorX + (textWidth / 2.0f + anchorOffsetX) * scale * texWScale;
        } else {
            rightX = newAnchorX - (textWidth / 2.0f + anchorOffsetX) * scale * texWScale;
        }
        //默认坐标系y轴向下
        float rightY = newAnchorY - (textHeight / 2.0f + anchorOffsetY) * scale * texWScale;
        leftNoTransform.set(rightX, rightY);
        return MTMathUtils.getRotatePoint(centerNoTransform, leftNoTransform, rotate);
    }
}
