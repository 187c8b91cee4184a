/*
 * Draws face-tracked overlays onto the current frame: either a full-screen mask built from the
 * landmarks, or a stack of animated sprite layers placed, sized and turned from them.
 * setFacePositions stores the landmark points, and setEffect stores the effect and prepares one
 * animation cursor per layer in effectStates. drawOESTexture builds the GL program, quad and
 * sprite on first use, then draws only when both points and an effect are present. Each drawn
 * frame advances every layer's cursor, and once all layers have wrapped the listener hears
 * onEffectsFinished. The camera texture passed in is not drawn here.
 */
package com.zenvoria.drawer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Environment;

import com.zenvoria.drawer.effect.GPFaceuEffect;
import com.bralefen.jni.FacePoints;
import com.welsatix.glesutils.Drawable2d;
import com.welsatix.glesutils.Sprite2d;
import com.welsatix.glesutils.Texture2dProgram;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.webrtc.GPDrawer;

/**
 * 表情定位绘制
 */
public class GPFaceuDrawer extends GPDrawer {

    private GPFaceuEffect effect;
    private GPFaceuDrawerListener listener;

    private PointF[] facePoints;
    private Texture2dProgram program;
    private Drawable2d drawable;
    private Sprite2d sprite;
    private float[] projectionMatrix = new float[16];
    private int effectCount = 0;
    private boolean use95Points = true;

    /**
     * Overlays are drawn only on the OES path; YUV and RGB frames get nothing from this drawer.
     */
    @Override
    public void drawYUVTexture(int[] textures, float[] transform, int frameWidth, int frameHeight, int left, int top, int right, int bottom) {

    }

    @Override
    public void drawRGBTexture(int rgbTextureId, float[] transform, int frameWidth, int frameHeight, int left, int top, int right, int bottom) {

    }

    @Override
    public void drawOESTexture(int oesTextureId, float[] transform, int frameWidth, int frameHeight, int left, int top, int right, int bottom) {
        // Built lazily inside the drawing call, which has the GL context; release nulls them so
        // the next frame rebuilds them.
        if (program == null) {
            program = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D);
        }
        if (drawable == null) {
            drawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
        }
        if (sprite == null) {
            sprite = new Sprite2d(drawable);
        }

        if (facePoints == null || effect == null) {
            return;
        }

        if (effect.isImageMode()) {
            drawFullScreenMask(frameWidth, frameHeight);
        } else {
            drawEffects(frameWidth, frameHeight);
        }
    }

    private void drawFullScreenMask(int textureWidth, int textureHeight) {
        Bitmap bitmap = effect.getFaceMaskBitmap(facePoints, textureWidth, textureHeight, use95Points);
        // Pixel-space projection with y=0 at the bottom; the sprite fills the frame and is
        // centred, e.g. a 720x1280 frame puts it at (360, 640).
        Matrix.orthoM(projectionMatrix, 0, 0, textureWidth, 0, textureHeight, -1, 1);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // The texture is created, filled from the mask and deleted on every call, and blending is
        // switched off afterwards so later drawing is not blended.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

        //放大时使用线性插值
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //缩小时使用最邻近插值
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        //边缘处理
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        sprite.setScale(textureWidth, textureHeight);
        sprite.setPosition(textureWidth / 2, textureHeight / 2);
        sprite.setTexture(textures[0]);
        sprite.setRotation(0.0f, 0.0f, 0.0f);
        sprite.draw(program, projectionMatrix);

        GLES20.glDeleteTextures(1, textures, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Mirrors x in place about the view width, e.g. width 720 turns x=100 into 620; the PointF
     * objects themselves change.
     */
    private void mirrorFacePoints(PointF[] facePoints, int viewWidth) {
        for (int i = 0; i < facePoints.length; i++) {
            facePoints[i].x = viewWidth - facePoints[i].x;
        }
    }

    /**
     * Writes a PNG at quality 100 to the root of external storage, replacing any file of that
     * name.
     */
    private void saveBitmap(Bitmap bitmap, String filename) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), filename);
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
    }

    /**
     * Cursor of one layer: frameIndex is the next frame to load, and finished stays true from the
     * first wrap until resetStates.
     */
    private class EffectState {
        int frameIndex = 0;
        boolean finished = false;
    }
    /**
     * Ten slots, so an effect may have at most ten layers; resetStates creates them and must run
     * before drawEffects reads them.
     */
    private EffectState[] effectStates = new EffectState[10];
    /**
     * Needs at least 79 points with the 95-point layout and 88 otherwise, the highest indices
     * read. Each layer's frame is uploaded into its own texture, drawn as a sprite, and all
     * textures are deleted at the end.
     */
    private void drawEffects(int textureWidth, int textureHeight) {
        Matrix.orthoM(projectionMatrix, 0, 0, textureWidth, 0, textureHeight, -1, 1);
        int effectCount = effect.getEffectCount();

        int faceAB1_index = 39;
        int faceAB2_index = 57;

        int drawIndex = 69;
        int scaleIndex2 = 78;

        // These writes replace points 39, 57 and 69 with midpoints; e.g. 39 at (100,200) and 45 at
        // (140,204) give (120,202). They go into copies of those three points, so the stored
        // points, which are the caller's, stay as given and the next frame starts from them again.
        PointF[] facePoints = this.facePoints.clone();
        for (int i : new int[]{39, 57, 69}) {
            facePoints[i] = new PointF(facePoints[i].x, facePoints[i].y);
        }
        // The 95-point layout uses the midpoints just computed as A and B; the other layout takes
        // points 77 and 74 directly and anchors on 46 and 87.
        if (use95Points) {
            facePoints[39].x = (facePoints[39].x + facePoints[45].x) / 2.0f;
            facePoints[39].y = (facePoints[39].y + facePoints[45].y) / 2.0f;
            faceAB1_index = 39;
            facePoints[57].x = (facePoints[51].x + facePoints[57].x) / 2.0f;
            facePoints[57].y = (facePoints[51].y + facePoints[57].y) / 2.0f;
            faceAB2_index = 57;

            // 圆心和缩放系数
            facePoints[69].x = (facePoints[66].x + facePoints[71].x) / 2.0f;
            facePoints[69].y = (facePoints[66].y + facePoints[71].y) / 2.0f;
            drawIndex = 69;
            scaleIndex2 = 78;
        } else {
            faceAB1_index = 77;
            faceAB2_index = 74;

            // 圆心和缩放系数
            drawIndex = 46;
            scaleIndex2 = 87;
        }

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        int[] textures = new int[effectCount];
        GLES20.glGenTextures(effectCount, textures, 0);

        // Distance from A to B, e.g. A (100,200) and B (160,280) give sqrt(60²+80²) = 100; it
        // sizes layers whose scale type is not 1.
        float scaleByLenAB = (float) Math.sqrt((facePoints[faceAB2_index].x - facePoints[faceAB1_index].x) *
                (facePoints[faceAB2_index].x - facePoints[faceAB1_index].x) +
                (facePoints[faceAB2_index].y - facePoints[faceAB1_index].y) *
                        (facePoints[faceAB2_index].y - facePoints[faceAB1_index].y));

        //计算旋转角度
        float rotAngle = (float) (-(Math.atan((facePoints[faceAB1_index].y - facePoints[faceAB2_index].y)
                / (facePoints[faceAB1_index].x - facePoints[faceAB2_index].x)) * 180.0f / Math.PI));

        for (int i = 0; i < effectCount; i++) {
            int frameIndex = effectStates[i].frameIndex;
            Bitmap bitmap = effect.loadFrameBitmap(i, frameIndex);

            // A layer with no bitmap this frame is still advanced, so a missing frame does not
            // stall its animation or the finished check.
            if (bitmap == null) {
                advanceEffectState(i);
                continue;
            }

            int midType = effect.getMidType(i);
            float anchorOffsetX = effect.getAnchorOffsetX(i);
            float anchorOffsetY = effect.getAnchorOffsetY(i);
            float sizeOffsetX = effect.getSizeOffsetX(i);
            float sizeOffsetY = effect.getSizeOffsetY(i);

            float drawCenterX, drawCenterY;
            // Landmark y is flipped with textureHeight - y to match the bottom-origin projection.
            // Type 0 centres on the A-B midpoint, 1 on drawIndex, 3 on scaleIndex2, 2 on config
            // values alone; any other type leaves drawEffects at once, so no later layer is drawn
            // or advanced this frame.
            switch (midType) {
                case 0:
                    drawCenterX = (facePoints[faceAB2_index].x + facePoints[faceAB1_index].x) / 2;
                    drawCenterY = textureHeight - (facePoints[faceAB2_index].y + facePoints[faceAB1_index].y) / 2;
                    break;
                case 1:
                    drawCenterX = facePoints[drawIndex].x;
                    drawCenterY = textureHeight - facePoints[drawIndex].y;
                    break;
                case 2:
                    drawCenterX = (sizeOffsetX - effect.getMidX(i)) / 2;
                    drawCenterY = (sizeOffsetY - effect.getMidY(i)) / 2;
                    break;
                case 3:
                    drawCenterX = facePoints[scaleIndex2].x;
                    drawCenterY = textureHeight - facePoints[scaleIndex2].y;
                    break;
                default:
                    return;
            }

            int scale_Type = effect.getScaleType(i);
            float scaleByLen = 1.0f;
            // Type 1 uses the ratio as a fixed factor; otherwise it follows face size, e.g. an A-B
            // distance of 100 with ratio 50 gives 2.
            if (scale_Type == 1) {
                scaleByLen = effect.getScaleRatio(i);
            } else {
                scaleByLen = scaleByLenAB / effect.getScaleRatio(i);
            }

            // For type 2 the centre becomes (sizeOffset - mid) * scaleByLen, e.g. size 200, mid
            // 100, factor 1.5: 50 * 1.5 * 2 = 150; it skips TransformPonits.
            if (midType == 2) {
                drawCenterX = drawCenterX * scaleByLen * 2;
                drawCenterY = drawCenterY * scaleByLen * 2;
            }

            // The first two values TransformPonits returns become the new centre; zero anchor
            // offsets are passed as 0.0000001f, and a null result keeps the centre as computed
            // above.
            if (midType != 2) {
                float[] _sPot = FacePoints.TransformPonits(drawCenterX, drawCenterY,
                        sizeOffsetX, sizeOffsetY, anchorOffsetX == 0 ? 0.0000001f : anchorOffsetX, anchorOffsetY == 0 ? 0.0000001f : anchorOffsetY,
                        scale_Type == 1 ? rotAngle : rotAngle, scaleByLen, 1.0f);
                if (_sPot != null) {
                    drawCenterX = _sPot[0];
                    drawCenterY = _sPot[1];
                }
            }

            int radius_Type = effect.getRadiusType(i);
            float radius = 0.0f;
            // Type 1 gives a fixed rotation from config; any other type turns the sprite with the
            // face angle, about the z axis.
            if (radius_Type == 1) {
                radius = effect.getRadius(i);
            } else {
                radius = rotAngle;
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);

            //放大时使用线性插值
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            //缩小时使用最邻近插值
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            //边缘处理
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            // Type 1 draws at twice the size times the ratio, e.g. 64x32 with ratio 1.5 gives
            // 192x96; otherwise size times the face factor, e.g. 64x32 times 2 gives 128x64.
            if (scale_Type == 1) {
                sprite.setScale(sizeOffsetX * scaleByLen * 2, sizeOffsetY * scaleByLen * 2);
            } else {
                sprite.setScale(sizeOffsetX * scaleByLen * 1, sizeOffsetY * scaleByLen * 1);
            }
            sprite.setPosition(drawCenterX, drawCenterY);
            sprite.setTexture(textures[i]);
            sprite.setRotation(0.0f, 0.0f, radius);
            sprite.draw(program, projectionMatrix);

            advanceEffectState(i);
        }

        GLES20.glDeleteTextures(effectCount, textures, 0);
        GLES20.glDisable(GLES20.GL_BLEND);

        // finished stays true after a wrap, so the listener is called on every later frame until
        // resetStates; with no layers it is called each frame.
        if (allEffectsFinished(effectCount) && listener != null) {
            listener.onEffectsFinished();
        }
    }

    /**
     * Only positions is used; the float array and face count are ignored. A null array clears the
     * points and stops all drawing.
     */
    @Override
    public void setFacePositions(PointF[] positions, float[] facePoints, int faceCount) {
        if (positions == null) {
            this.facePoints = null;
        } else {
            if (this.facePoints != null && this.facePoints.length !=
                    positions.length) {
                this.facePoints = null;
            }
            if (this.facePoints == null) {
                this.facePoints = new PointF[positions.length];
            }
            // This copies references, so the stored PointF objects are the caller's; drawEffects
            // writes its midpoints into its own copy.
            System.arraycopy(positions, 0, this.facePoints, 0, positions.length);
        }
    }

    /**
     * resetStates runs here so the layer cursors exist before the next draw.
     */
    public void setEffect(GPFaceuEffect effect) {
        this.effect = effect;
        resetStates();
    }

    /**
     * Existing slots keep their frameIndex and only lose finished, so a new effect resumes from
     * the old frame positions; new slots start at 0.
     */
    public void resetStates() {
        if (effect == null || effect.isImageMode()) {
            return;
        }
        int effectCount = effect.getEffectCount();
        for (int i = 0; i < effectCount; i++) {
            if (effectStates[i] == null) {
                effectStates[i] = new EffectState();
                effectStates[i].frameIndex = 0;
            }
            effectStates[i].finished = false;
        }
    }

    /**
     * With 3 frames the cursor runs 0, 1, 2, then back to 0 with finished set; a count of 0 or
     * less wraps on every call.
     */
    private void advanceEffectState(int index) {
        effectStates[index].frameIndex++;
        if (effectStates[index].frameIndex >= effect.getFrameCount(index)) {
            effectStates[index].frameIndex = 0;
            effectStates[index].finished = true;
        }
    }

    private boolean allEffectsFinished(int effectCount) {
        for (int i = 0; i < effectCount; i++) {
            if (!effectStates[i].finished) {
                return false;
            }
        }
        return true;
    }

    public void setListener(GPFaceuDrawerListener listener) {
        this.listener = listener;
    }

    /**
     * The effect, listener and cursors are kept; only the GL objects go, and the next draw
     * rebuilds them.
     */
    @Override
    public void release() {
        sprite = null;
        drawable = null;
        if (program != null) {
            program.release();
        }
        program = null;
    }

    public interface GPFaceuDrawerListener {
        void onEffectsFinished();
    }

}
