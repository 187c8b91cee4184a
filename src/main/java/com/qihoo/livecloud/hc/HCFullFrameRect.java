package com.qihoo.livecloud.hc;

/**
 * Part of a plain stand-in for the live-cloud SDK's GL renderer (not rebuilt): a full-frame
 * rectangle drawn with a texture program. Texture names are numbered; nothing is drawn.
 */
public class HCFullFrameRect {
    private static int sNextTextureId = 1;

    private final HCDrawable2d mRectDrawable = new HCDrawable2d(HCDrawable2d.Prefab.RECTANGLE);
    private HCTexture2dProgram mProgram;

    public HCFullFrameRect(HCTexture2dProgram program) {
        mProgram = program;
    }

    public HCTexture2dProgram getProgram() {
        return mProgram;
    }

    public HCDrawable2d GetRectDrawable() {
        return mRectDrawable;
    }

    public synchronized int createTextureObject() {
        return sNextTextureId++;
    }

    public void drawFrame(int textureId, float[] texMatrix, boolean mirror) {
    }

    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }
}
