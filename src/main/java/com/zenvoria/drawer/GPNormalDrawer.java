package com.zenvoria.drawer;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.alberen.utils.CopyShader;

import org.webrtc.GPDrawer;

/**
 * 普通绘制器: draws the frame's texture as it is into the target rectangle (left, top, right,
 * bottom), whose size it keeps as outputWidth x outputHeight. Face positions are not used.
 */
public class GPNormalDrawer extends GPDrawer {
    protected int outputWidth = 0;
    protected int outputHeight = 0;

    private CopyShader oesShader = null;
    private CopyShader rgbShader = null;

    private void setOutput(int left, int top, int right, int bottom) {
        outputWidth = right - left;
        outputHeight = bottom - top;
        GLES20.glViewport(left, top, outputWidth, outputHeight);
    }

    @Override
    public void drawOESTexture(int oesTextureId, float[] transform, int frameWidth, int frameHeight, int left, int top, int right, int bottom) {
        setOutput(left, top, right, bottom);
        if (oesShader == null) {
            oesShader = new CopyShader(0);
            if (oesShader.init(0, 0) < 0) {
                oesShader = null;
                return;
            }
        }
        oesShader.setTextureMat(transform);
        oesShader.draw(oesTextureId);
    }

    @Override
    public void drawRGBTexture(int rgbTextureId, float[] transform, int frameWidth, int frameHeight, int left, int top, int right, int bottom) {
        setOutput(left, top, right, bottom);
        if (rgbShader == null) {
            rgbShader = new CopyShader(0);
            if (rgbShader.init(1, 0) < 0) {
                rgbShader = null;
                return;
            }
        }
        rgbShader.setTextureMat(transform);
        rgbShader.draw(rgbTextureId);
    }

    /** No YUV program here: only the output size is taken. */
    @Override
    public void drawYUVTexture(int[] yuvTextures, float[] transform, int frameWidth, int frameHeight, int left, int top, int right, int bottom) {
        setOutput(left, top, right, bottom);
    }

    @Override
    public void setFacePositions(PointF[] positions, float[] facePoints, int faceCount) {
    }

    @Override
    public void release() {
        if (oesShader != null) {
            oesShader.release();
            oesShader = null;
        }
        if (rgbShader != null) {
            rgbShader.release();
            rgbShader = null;
        }
    }
}
