package com.qihoo.qchatkit.imageloader.core;

/**
 * The chat kit's image loading state: lists pause it while they fling, so that loaders can wait
 * for isPaused() to turn false before decoding.
 */
public class ImageLoaderKIT {
    private static final ImageLoaderKIT sInstance = new ImageLoaderKIT();
    private volatile boolean mPaused;

    public static ImageLoaderKIT getInstance() {
        return sInstance;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public boolean isPaused() {
        return mPaused;
    }
}
