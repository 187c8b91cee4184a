/*
 * Reads the current face landmarks from the plugin and turns one chosen group of them into a flat
 * x,y float array for the cocos2d-x renderer. getFacePartPoints has the plugin fill a reused
 * FaceUFaceInfo, picks a start index and count by mask, scales each point by the detection width
 * and height with y flipped, then runs the array through the renderer's coordinate mapping when a
 * render area is set.
 */
package com.bralefen.video_render;

import android.graphics.PointF;

import com.welsatix.utils.MTAreaF;

import org.cocos2dx.lib.MTCocos2dxRender;

class Cocos2dxFaceInfo {
    /**
     * Created on first use and refilled by the plugin on every call rather than allocated again.
     */
    private FaceUFaceInfo faceInfo;
    private MTCocos2dxRender cocosRender;
    private VideoRenderSurfaceViewPlugin plugin;

    Cocos2dxFaceInfo(VideoRenderSurfaceViewPlugin plugin, MTCocos2dxRender cocosRender) {
        this.plugin = plugin;
        this.cocosRender = cocosRender;
    }

    float[] getFacePartPoints(int mask) {
        int pointCount;
        int startIndex;
        if (this.plugin != null) {
            if (this.faceInfo == null) {
                this.faceInfo = new FaceUFaceInfo();
            }
            // When the plugin reports no face data the method returns null.
            if (this.plugin.getFacePointF(this.faceInfo, false)) {
                int width = this.faceInfo.mFaceDetWidth;
                int height = this.faceInfo.mFaceDetHeight;
                // Mask values other than the five listed fall back to all 95 points from index 0;
                // for example mask 4 selects points 63 through 74.
                switch (mask) {
                    case 0:
                    default:
                        pointCount = 95;
                        startIndex = 0;
                        break;
                    case 1:
                        pointCount = 20;
                        startIndex = 75;
                        break;
                    case 2:
                        pointCount = 24;
                        startIndex = 39;
                        break;
                    case 4:
                        pointCount = 12;
                        startIndex = 63;
                        break;
                    case 8:
                        pointCount = 19;
                        startIndex = 0;
                        break;
                    case 16:
                        pointCount = 20;
                        startIndex = 19;
                        break;
                }
                // Normalized coordinates with the y axis flipped
                float[] points = new float[pointCount * 2];
                for (int i = 0; i < pointCount; i++) {
                    PointF pointF = this.faceInfo.mFacePoints[startIndex + i];
                    // Example: with a 640x480 detection size, a point at (320, 120) becomes (0.5,
                    // 0.75).
                    points[i * 2] = pointF.x / width;
                    points[(i * 2) + 1] = (height - pointF.y) / height;
                }
                MTAreaF crop = this.plugin.getRenderArea();
                // Without a render area or a renderer the normalized array is returned unmapped.
                return (crop == null || this.cocosRender == null) ? points : this.cocosRender.mapCoordinates(points, crop);
            } else {
                return null;
            }
        }
        return null;
    }
}
