/*
 * Draws one hand's 21 landmarks as points, finger polylines and a palm outline, and reports a
 * gesture id each frame. Each frame the base render pulls landmarks and calls normalizeLandmarks.
 * That method maps them to a palm-aligned frame, or swaps in a stored template when a gesture mode
 * is set, classifies them, then applies a yaw and pitch taken from touch drags. drawExtra then
 * draws the connecting lines. Touch events only record positions; the accumulated drag is consumed
 * on the next frame, and cycleGesture and setGestureMode pick the template and reset that
 * rotation.
 */
package com.zalnenix;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseGLUtils;
import com.bribenor.BaseModel;
import com.bribenor.BaseSurface;
import com.bribenor.SourceBaseSurface;

import java.nio.Buffer;

public class MPHandsLandmarksBaseRender extends MPLandmarksBaseRender {
    private static final String LOG_TAG2 = "MediaPipe.MPHandsLandmarksBaseRender";
    private MPHandsClassifier handClassifier = new MPHandsClassifier();
    /**
     * 0 means live landmarks; a value n above 0 shows classifier template n - 1 instead.
     */
    private int gestureMode = 0;
    public interface GestureInterface {
        void onGestureChanged(int gesture);
    }
    private GestureInterface gestureListener = null;
    public MPHandsLandmarksBaseRender(MPUtils.LandmarksInterface landmarksInterface, GestureInterface gestureListener) {
        // false selects the flat shader, whose point size and shade come from z, with no
        // projection matrix.
        super(landmarksInterface, false);
        this.gestureListener = gestureListener;
    }
    @Override
    public int init(BaseModel[] bgModels, SourceBaseSurface[] screenSurfaces, BaseSurface targetSurface, boolean createThread) {
        int ret = super.init(bgModels, screenSurfaces, targetSurface, createThread);
        if (ret == 0) {
            // Templates load only after the base init succeeds; a non-zero result is passed back
            // untouched.
            handClassifier.loadTemplates();
        }
        return ret;
    }
    @Override
    public void release() {
        // Templates are cleared only when release runs on the render work thread; calls from other
        // threads go straight to the base release.
        if (getWorkThread() == Thread.currentThread()) {
            handClassifier.clearTemplates();
        }
        super.release();
    }
    @Override
    protected int normalizeLandmarks(int hands) {
        // In template mode the detector's matrix is replaced with identity and the hand count
        // forced to 1, so a template is drawn even when no hand is seen.
        if (gestureMode != 0) {
            Matrix.setIdentityM(modelMatrix, 0);
            hands = 1;
        }
        // No hand: report gesture 0, drop the drag rotation and return -1 so the frame draws
        // nothing.
        if (hands == 0) {
            if (gestureListener != null) {
                gestureListener.onGestureChanged(0);
            }
            pitchAccum = 0;
            yawAccum = 0;
            return -1;
        }
        // Maps x and y from 0..1 to -1..1 with y flipped upward, and doubles z; only the first 21
        // landmarks are touched.
        for (int i = 0; i < 21 ; i++) {
            int off = i * 3;
            landmarkCoords[off] = landmarkCoords[off] * 2.0f - 1.0f;
            landmarkCoords[off + 1] = 1.0f - landmarkCoords[off + 1] * 2.0f;
            landmarkCoords[off + 2] = landmarkCoords[off + 2] * 2.0f;
        }
        if (gestureMode != 0) {
            float[] template = handClassifier.getTemplate(gestureMode - 1);
            // Copies landmarkCoords.length floats, so each template must hold at least that many.
            System.arraycopy(template, 0, landmarkCoords, 0, landmarkCoords.length);
        } else {
            // Live mode: hands selects which palm axis orientation normalizePose uses.
            MPLandmarksNormalization.normalizePose(hands, landmarkCoords, sourceWidth, sourceHeight);
        }
        // Dumps the normalized pose as float-literal lines between begin and end markers.
        LogDebug.i(LOG_TAG2, "begin");
        for (int i = 0; i < 21 ; i++) {
            int off = i * 3;
            LogDebug.i(LOG_TAG2, landmarkCoords[off] + "f, " + landmarkCoords[off+1] + "f, " + landmarkCoords[off+2] + "f,");
        }
        LogDebug.i(LOG_TAG2, "end");
        if (gestureListener != null) {
            gestureListener.onGestureChanged(handClassifier.classify(landmarkCoords));
        }
        // Touch drags rotate the hand around the Y axis (horizontal) and the X axis (vertical)
        int diffX = touchX - prevTouchX;
        int diffY = touchY - prevTouchY;
        // Drag deltas accumulate in pixels; copying touch into prev here counts each move once,
        // however many frames pass between events.
        yawAccum += diffX;
        pitchAccum += diffY;
        prevTouchX = touchX;
        prevTouchY = touchY;
        // Treats each pixel as 0.01 radian converted to degrees: a 100 px drag gives -100 / π ×
        // 180 × 0.01 ≈ -57.3 degrees.
        float angle = (-yawAccum / 3.1415927f)*180f*0.01f;
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.rotateM(matrix, 0, BaseGLUtils.normalizeAngle(angle), 0.0f, 1.0f, 0.0f);
        for (int i = 0; i < 21 ; i++) {
            int index = i * 3;
            // y is scaled by height/width so the rotations act in units where x and y match; the
            // second loop scales it back after pitch.
            landmarkCoords[index + 1] = (landmarkCoords[index + 1] * sourceHeight) / sourceWidth;
            MPLandmarksNormalization.transformPoint(landmarkCoords, index, matrix, 0, landmarkCoords, index);
        }
        angle = (-pitchAccum / 3.1415927f)*180f*0.01f;
        Matrix.setIdentityM(matrix, 0);
        Matrix.rotateM(matrix, 0, BaseGLUtils.normalizeAngle(angle), 1.0f, 0.0f, 0.0f);
        for (int i = 0; i < 21 ; i++) {
            int index = i * 3;
            MPLandmarksNormalization.transformPoint(landmarkCoords, index, matrix, 0, landmarkCoords, index);
            // With vertical flip, y is negated while being scaled back to screen proportions.
            if(isVerticalFlip()) {
                landmarkCoords[index + 1] = (-landmarkCoords[index + 1] * sourceWidth) / sourceHeight;
            }else{
                landmarkCoords[index + 1] = (landmarkCoords[index + 1] * sourceWidth) / sourceHeight;
            }
        }
        return 0;
    }
    private int prevTouchX;
    private int prevTouchY;
    private int touchX;
    private int touchY;
    private int yawAccum;
    private int pitchAccum;
    /**
     * Records the latest pointer position; the fall-through from ACTION_DOWN also sets touch to
     * the press point, so the first drag delta starts at zero.
     */
    public void onTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                prevTouchX = x;
                prevTouchY = y;
            }
            case MotionEvent.ACTION_MOVE: {
                touchX = x;
                touchY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                break;
            }
            default:
                break;
        }
    }
    public void setGestureMode(int gesture) {
        gestureMode = gesture;
        // Any mode change resets the drag rotation.
        pitchAccum = 0;
        yawAccum = 0;
    }
    @Override
    protected void drawExtra() {
        GLES20.glLineWidth(4.0f);
        // Five strips drawn from the 21 landmarks still in vertexBuffer: indices 0-4 (five
        // vertices), then 5-8, 9-12, 13-16 and 17-20.
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, 5);
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 5, 4);
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 9, 4);
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 13, 4);
        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 17, 4);
        BaseGLUtils.checkGLError("glDrawArrays()");
        drawBones();
    }
    /**
     * Palm outline vertices: slot 0 holds landmark 2, and slots 1-5 hold landmarks 5, 9, 13, 17
     * and 0.
     */
    private int[] boneIndices = new int[] {
            2, 5, 9, 13, 17, 0,
    };
    private float[] boneVertices = new float[boneIndices.length * 3];
    private void drawBones() {
        for (int i = 0; i < boneIndices.length; i++) {
            int landmarkOff = boneIndices[i] * 3;
            int vertexOff = i * 3;

            boneVertices[vertexOff] = landmarkCoords[landmarkOff];
            boneVertices[vertexOff + 1] = landmarkCoords[landmarkOff + 1];
            boneVertices[vertexOff + 2] = landmarkCoords[landmarkOff + 2];
        }
        ((Buffer) vertexBuffer.put(boneVertices)).position(0);
        // The loop over slots 1-5 joins landmarks 5, 9, 13, 17, 0 and back to 5; the single line
        // then joins slots 0 and 1, landmark 2 to landmark 5.
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 1, boneIndices.length - 1);
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
        BaseGLUtils.checkGLError("glDrawArrays()");
    }
    int gestureIndex = 0;
    /**
     * Steps through 0..templateCount inclusive with wraparound: with 3 templates, forward from 3
     * goes to 0 and backward from 0 goes to 3. Index 0 means live mode and returns None; index n
     * names template n - 1.
     */
    public String cycleGesture(boolean forwardDirection) {
        if (forwardDirection) {
            gestureIndex ++;
            if (gestureIndex > handClassifier.getTemplateCount()) {
                gestureIndex = 0;
            }
        } else {
            gestureIndex --;
            if (gestureIndex < 0) {
                gestureIndex = handClassifier.getTemplateCount();
            }
        }
        setGestureMode(gestureIndex);
        if (gestureIndex == 0) {
            return "None";
        }
        return handClassifier.getGestureName(gestureIndex - 1);
    }
}
