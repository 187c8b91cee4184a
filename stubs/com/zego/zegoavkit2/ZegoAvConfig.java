// Stand-in for the ZEGO live SDK (com.zego.zegoavkit2), which no registry serves: the members the project calls, no engine behind them.
package com.zego.zegoavkit2;

/** Video capture/encode settings that ZegoAVKit.setAVConfig takes. */
public class ZegoAvConfig {

    public enum Level {
        VeryLow, Low, Generic, High, VeryHigh, SuperHigh
    }

    int captureWidth = 360, captureHeight = 640;
    int encodeWidth = 360, encodeHeight = 640;
    int fps = 15;
    int bitrate = 600 * 1000;

    public ZegoAvConfig(Level level) {
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoFPS(int fps) {
        this.fps = fps;
    }

    public void setVideoBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
