// Stand-in for the live-cloud WebRTC fork (not served by any registry here): a drawer that follows detected faces.
package org.webrtc;

import android.graphics.PointF;

public interface GPFaceable {
    void drawOESTexture(int oesTextureId, float[] transform, int width, int height, int left, int top, int right, int bottom);

    void setFacePositions(PointF[] positions, float[] facePoints, int faceCount);

    void release();
}
