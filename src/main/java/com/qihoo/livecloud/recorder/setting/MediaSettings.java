package com.qihoo.livecloud.recorder.setting;

import android.hardware.Camera;

/** The media of a live recording session: the camera picture, the encoder and the audio. */
public class MediaSettings implements BaseSettings {
    private int sourceWidth;
    private int sourceHeight;
    private int codecWidth;
    private int codecHeight;
    private int cropMode;
    private int rotate;
    private int fps;
    private int idrInterval;
    private int avgBitrate;
    private int targetBitrate;
    private int inputVideoFormat;
    private int outputVideoFormat;
    private int inputAudioFormat;
    private int outputAudioFormat;
    private int sampleRate;
    private int channelConfig;
    private Camera camera;

    public int getSourceWidth() { return sourceWidth; }
    public void setSourceWidth(int sourceWidth) { this.sourceWidth = sourceWidth; }
    public int getSourceHeight() { return sourceHeight; }
    public void setSourceHeight(int sourceHeight) { this.sourceHeight = sourceHeight; }
    public void setCodecWidth(int codecWidth) { this.codecWidth = codecWidth; }
    public void setCodecHeight(int codecHeight) { this.codecHeight = codecHeight; }
    public void setCropMode(int cropMode) { this.cropMode = cropMode; }
    public int getRotate() { return rotate; }
    public void setRotate(int rotate) { this.rotate = rotate; }
    public int getFps() { return fps; }
    public void setFps(int fps) { this.fps = fps; }
    public int getIDRInterval() { return idrInterval; }
    public void setIDRInterval(int idrInterval) { this.idrInterval = idrInterval; }
    public int getAvgBitrate() { return avgBitrate; }
    public void setAvgBitrate(int avgBitrate) { this.avgBitrate = avgBitrate; }
    public void setTargetBitrate(int targetBitrate) { this.targetBitrate = targetBitrate; }
    public void setInputVideoFormat(int inputVideoFormat) { this.inputVideoFormat = inputVideoFormat; }
    public void setOutputVideoFormat(int outputVideoFormat) { this.outputVideoFormat = outputVideoFormat; }
    public int getInputAudioFormat() { return inputAudioFormat; }
    public void setInputAudioFormat(int inputAudioFormat) { this.inputAudioFormat = inputAudioFormat; }
    public int getOutputAudioFormat() { return outputAudioFormat; }
    public void setOutputAudioFormat(int outputAudioFormat) { this.outputAudioFormat = outputAudioFormat; }
    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
    public void setChannelConfig(int channelConfig) { this.channelConfig = channelConfig; }
    public void setCamera(Camera camera) { this.camera = camera; }

    @Override
    public String toString() {
        return "MediaSettings{" + "sourceWidth=" + sourceWidth + ", " + "sourceHeight=" + sourceHeight + ", " + "codecWidth=" + codecWidth + ", " + "codecHeight=" + codecHeight + ", " + "cropMode=" + cropMode + ", " + "rotate=" + rotate + ", " + "fps=" + fps + ", " + "idrInterval=" + idrInterval + ", " + "avgBitrate=" + avgBitrate + ", " + "targetBitrate=" + targetBitrate + ", " + "inputVideoFormat=" + inputVideoFormat + ", " + "outputVideoFormat=" + outputVideoFormat + ", " + "inputAudioFormat=" + inputAudioFormat + ", " + "outputAudioFormat=" + outputAudioFormat + ", " + "sampleRate=" + sampleRate + ", " + "channelConfig=" + channelConfig + "}";
    }
}
