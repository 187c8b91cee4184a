package com.aldania.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * The image synth's still picture: the image file at the url, drawn whole into the surface
 * texture at 25 frames a second for DURATION_MS.
 */
public class IMSynthDemo extends IMAbstractSynth {
    public static final int DURATION_MS = 3000;
    private static final int FRAME_MS = 40;

    private Bitmap mBitmap;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private long mPreRendTime = 0;

    /** 0, or -1 when the file can't be decoded as an image. */
    @Override
    public int begin(String url) {
        mPreRendTime = 0;
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeFile(url);
        }
        return mBitmap != null ? 0 : -1;
    }

    /** 0 for a rendered frame, 3 without a surface texture, -1 when drawing fails. */
    @Override
    public int procFrame() {
        if (mSurfaceTexture == null) {
            return 3;
        }
        if (mSurface == null) {
            mSurface = new Surface(mSurfaceTexture);
        }
        try {
            Canvas canvas = mSurface.lockCanvas(null);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(mBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            mSurface.unlockCanvasAndPost(canvas);
        } catch (RuntimeException e) {
            return -1;
        }
        mPreRendTime += FRAME_MS;
        return 0;
    }

    @Override
    public boolean isEOF() {
        return mPreRendTime >= DURATION_MS;
    }

    @Override
    public long getPreRendTime() {
        return mPreRendTime;
    }

    @Override
    public int getDuration() {
        return DURATION_MS;
    }

    @Override
    public int getCurrentPosition() {
        return (int) Math.min(mPreRendTime, DURATION_MS);
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (mSurfaceTexture != surfaceTexture && mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mSurfaceTexture = surfaceTexture;
    }

    @Override
    public void reset() {
        mPreRendTime = 0;
    }

    @Override
    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mSurfaceTexture = null;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
