package com.qihoo.livecloud.gp.recorder.watermark;

import android.graphics.Bitmap;

/**
 * One watermark of a hardware recording: its image and where it is drawn.
 */
public class GPWaterMarkForHRecord {
    private final Bitmap mImage;
    private final int mX;
    private final int mY;

    public GPWaterMarkForHRecord(Bitmap image, int x, int y) {
        mImage = image;
        mX = x;
        mY = y;
    }

    public Bitmap getImage() {
        return mImage;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
