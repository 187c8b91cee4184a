// Stand-in for MediaPipe's AppTextureFrame (the native framework is not served by any registry here): a GL texture with its size, timestamp and in-use mark.
package com.google.mediapipe.framework;

public class AppTextureFrame {

    private final int textureName;
    private final int width;
    private final int height;
    private long timestamp = Long.MIN_VALUE;
    private boolean inUse;

    public AppTextureFrame(int textureName, int width, int height) {
        this.textureName = textureName;
        this.width = width;
        this.height = height;
    }

    public int getTextureName() {
        return textureName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public synchronized void setInUse() {
        inUse = true;
    }

    public synchronized boolean getInUse() {
        return inUse;
    }

    public synchronized void release() {
        inUse = false;
        notifyAll();
    }

    public void release(GlSyncToken syncToken) {
        release();
    }

    /** Blocks until whoever holds the frame releases it. */
    public synchronized void waitUntilReleased() throws InterruptedException {
        while (inUse) {
            wait();
        }
    }
}
