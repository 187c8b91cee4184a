// Stand-in for the live-cloud WebRTC fork (not served by any registry here): the drawer the renderer hands each frame to; subclasses draw.
package org.webrtc;

import android.graphics.PointF;

public abstract class GPDrawer {
    public abstract void drawOESTexture(int oesTextureId, float[] transform, int frameWidth, int frameHeight, int left, int top, int right, int bottom);

    public abstract void drawRGBTexture(int rgbTextureId, float[] transform, int frameWidth, int frameHeight, int left, int top, int right, int bottom);

    public abstract void drawYUVTexture(int[] yuvTextures, float[] transform, int frameWidth, int frameHeight, int left, int top, int right, int bottom);

    public abstract void setFacePositions(PointF[] positions, float[] facePoints, int faceCount);

    public abstract void release();
}
