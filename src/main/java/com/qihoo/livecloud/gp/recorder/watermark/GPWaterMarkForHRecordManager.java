package com.qihoo.livecloud.gp.recorder.watermark;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pool of watermarks that the hardware encoder draws on each frame.
 */
public class GPWaterMarkForHRecordManager {
    private final List<GPWaterMarkForHRecord> mWaterMarkPool = new CopyOnWriteArrayList<>();

    public boolean addWaterMark(Bitmap image, int x, int y) {
        return mWaterMarkPool.add(new GPWaterMarkForHRecord(image, x, y));
    }

    public List<GPWaterMarkForHRecord> getWaterMarkPool() {
        return mWaterMarkPool;
    }

    public void clear() {
        mWaterMarkPool.clear();
    }
}
