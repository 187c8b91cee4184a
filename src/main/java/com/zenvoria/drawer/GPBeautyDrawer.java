/*
 * Applies smoothing, whitening and ruddiness to camera frames through the QhMakeUpApi engine,
 * using a filter image read from the app assets. The engine is initialised lazily by the first
 * drawOESTexture call that finds the filter bitmap. On each frame the three strengths from the
 * setters and the face points from setFacePositions pick the engine mode. After release the bitmap
 * is gone, so init is not attempted again.
 */
package com.zenvoria.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.qihoo.makeup.gpu.QhMakeUpApi;

import java.io.IOException;
import java.io.InputStream;

import org.webrtc.GPFaceable;

/**
 * 美颜绘制器
 */
public class GPBeautyDrawer extends GPNormalDrawer implements GPFaceable {

    private Bitmap filterBitmap;
    /**
     * -1 means the makeup engine is not initialised yet; drawOESTexture retries init on every
     * frame until it returns another value, but only while filterBitmap is loaded.
     */
    private int makeUpHandle = -1;

    //美颜参数
    private float smoothness = 0f;
    private float whitening = 0f;
    private float ruddiness = 0f;

    protected int faceCount;
    protected float[] facePoints;

    public GPBeautyDrawer(Context context) {
       // If the asset is missing or unreadable, filterBitmap stays null, the engine is never
       // initialised and drawOESTexture draws nothing.
       try (InputStream in = context.getAssets().open("filter.png")) {
           filterBitmap = BitmapFactory.decodeStream(in);
       } catch (IOException e) {
           e.printStackTrace();
       }
       facePoints = null;
   }

    @Override
    public void setFacePositions(PointF[] positions, float[] facePoints, int faceCount) {
        // A null array clears the stored points and returns before faceCount is set, so faceCount
        // keeps its earlier value.
        if (facePoints == null) {
            this.facePoints = null;
            return;
        } else {
            // The stored array is reused while the length stays the same and replaced otherwise;
            // values are copied, so later changes to the caller's array do not reach this drawer.
            if (this.facePoints != null && this.facePoints.length != facePoints.length) {
                this.facePoints = null;
            }
            if (this.facePoints == null) {
                this.facePoints = new float[facePoints.length];
            }
            System.arraycopy(facePoints, 0, this.facePoints, 0, facePoints.length);
        }
        this.faceCount = faceCount;
   }

    public void setSmoothness(float smoothness) {
        this.smoothness = smoothness;
    }

    public void setWhitening(float whitening) {
       this.whitening = whitening;
    }

   public void setRuddiness(float ruddiness) {
       this.ruddiness = ruddiness;
   }

    @Override
    public void drawOESTexture(int oesTextureId, float[] transform, int width, int height, int left, int top, int right, int bottom) {
        if (makeUpHandle == -1 && filterBitmap != null) {
            makeUpHandle = QhMakeUpApi.init(filterBitmap, filterBitmap.getWidth(), filterBitmap.getHeight());
        }

        if (makeUpHandle != -1) {
            int mode = 1;
            // Mode 3 needs smoothing plus whitening or ruddiness, mode 2 needs whitening or
            // ruddiness without smoothing, and both need face points; anything else, smoothing
            // alone included, stays 1. For example, smoothness 0.5, whitening 0 and ruddiness 0.2
            // with points give 3.
            if (smoothness > 0.0f && (whitening > 0.0f || ruddiness > 0.0f) && facePoints != null) {
                mode = 3;
            } else if ((whitening > 0.0f || ruddiness > 0.0f) && facePoints != null) {
                mode = 2;
            }
            QhMakeUpApi.drawFrame(makeUpHandle, width, height, faceCount, 0, 0, right, bottom,
                    mode, oesTextureId, outputWidth, outputHeight, transform, facePoints, smoothness, smoothness, whitening, ruddiness, 0.6f);
        }
    }

    @Override
    public void release() {
        super.release();
        // recycle frees the pixels, so the reference is dropped right after.
        if (filterBitmap != null) {
            filterBitmap.recycle();
        }
        filterBitmap = null;
        facePoints = null;
    }
}
