package com.qihoo.livecloud.hostin.sdk.livecloudrtc.state;

/**
 * The video-receiving figures of one remote user, filled in by the native engine.
 */
public class GPVideoReceiveState {
    private int width;
    private int height;
    private int totalBitrateBps;
    private int renderFrameRate;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTotalBitrateBps() {
        return totalBitrateBps;
    }

    public int getRenderFrameRate() {
        return renderFrameRate;
    }
}
