package com.bralefen.video_render;

import android.graphics.PointF;

/**
 * One detected face as the render view hands it on: the detection size, the landmark points,
 * the camera side and the face's actions.
 */
public class FaceUFaceInfo {
    public int mFaceDetWidth;
    public int mFaceDetHeight;
    public PointF[] mFacePoints;
    public boolean mFrontCamera;
    public FaceAction faceAction;

    public static class FaceAction {
        public boolean isMouthOpen;
        public boolean isHeadLR;
        public boolean isHeadUD;
        public boolean isEyeBlink;
        public boolean isEyebrowUp;
    }
}
