/*
 * Carries video and audio encoding parameters as plain ints for code that accepts BaseSettings.
 * Callers set values on the nested Builder, whose chained setters each return that same builder,
 * and build() copies them into a new instance through the private constructor. The instance offers
 * only getters, so its values stay fixed once built, and any value never set keeps the builder's
 * default.
 */
package com.qihoo.livecloud.livekit.api;

import com.qihoo.livecloud.recorder.setting.BaseSettings;

public class QHVCMediaSettings implements BaseSettings {
    /**
     * Each field matches the Builder field of the same name and is assigned only by the builder
     * constructor.
     */
    private int inputVideoFormat;
    private int outputVideoFormat;
    private int codecWidth;
    private int codecHeight;
    private int cropMode;
    private int fps;
    private int mIFrameInterval;
    private int inputAudioFormat;
    private int outputAudioFormat;
    private int sampleRate;
    private int targetBitrate;
    private int channelConfig;

    /**
     * Because it is private, code outside this class must go through Builder; this constructor
     * would leave every field at 0.
     */
    private QHVCMediaSettings() {
    }

    /**
     * Ints are copied by value, so setter calls made on the builder after build() do not change
     * this instance.
     */
    private QHVCMediaSettings(Builder builder) {
        inputVideoFormat = builder.inputVideoFormat;
        outputVideoFormat = builder.outputVideoFormat;
        codecWidth = builder.codecWidth;
        codecHeight = builder.codecHeight;
        cropMode = builder.cropMode;
        fps = builder.fps;
        mIFrameInterval = builder.mIFrameInterval;
        inputAudioFormat = builder.inputAudioFormat;
        outputAudioFormat = builder.outputAudioFormat;
        sampleRate = builder.sampleRate;
        targetBitrate = builder.targetBitrate;
        channelConfig = builder.channelConfig;
    }

    public int getInputVideoFormat() {
        return inputVideoFormat;
    }

    public int getCodecWidth() {
        return codecWidth;
    }

    public int getCodecHeight() {
        return codecHeight;
    }

    public int getCropMode() {
        return cropMode;
    }

    public int getFps() {
        return fps;
    }

    /**
     * The getter drops the m prefix and returns the value passed to Builder.setIFrameInterval.
     */
    public int getIFrameInterval() {
        return mIFrameInterval;
    }

    public int getInputAudioFormat() {
        return inputAudioFormat;
    }

    public int getOutputAudioFormat() {
        return outputAudioFormat;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getTargetBitrate() {
        return targetBitrate;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getOutputVideoFormat() {
        return outputVideoFormat;
    }

    public static class Builder {
        /**
         * These are the defaults for any setter that is not called, for example a 360 by 640 codec
         * size at 15 fps.
         */
        private int inputVideoFormat = 4096;
        private int outputVideoFormat = 0;
        private int codecWidth = 360;
        private int codecHeight = 640;
        private int cropMode = 0;
        private int fps = 15;
        private int mIFrameInterval = 30;
        private int inputAudioFormat = 4096;
        private int outputAudioFormat = 0;
        private int sampleRate = 44100;
        /**
         * This evaluates to 96 * 1024 = 98304.
         */
        private int targetBitrate = 96 * 1024;
        private int channelConfig = 1;

        /**
         * None of the setters checks its value, so zero, negative or mismatched values pass
         * unchanged into the built settings.
         */
        public Builder setInputVideoFormat(int inputVideoFormat) {
            this.inputVideoFormat = inputVideoFormat;
            return this;
        }
        public Builder setOutputVideoFormat(int outputVideoFormat) {
            this.outputVideoFormat = outputVideoFormat;
            return this;
        }

        public Builder setCodecWidth(int codecWidth) {
            this.codecWidth = codecWidth;
            return this;
        }

        public Builder setCodecHeight(int codecHeight) {
            this.codecHeight = codecHeight;
            return this;
        }

        public Builder setCropMode(int cropMode) {
            this.cropMode = cropMode;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setIFrameInterval(int frameInterval) {
            this.mIFrameInterval = frameInterval;
            return this;
        }

        public Builder setInputAudioFormat(int inputAudioFormat) {
            this.inputAudioFormat = inputAudioFormat;
            return this;
        }

        public Builder setOutputAudioFormat(int outputAudioFormat) {
            this.outputAudioFormat = outputAudioFormat;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setTargetBitrate(int targetBitrate) {
            this.targetBitrate = targetBitrate;
            return this;
        }

        public Builder setChannelConfig(int channelConfig) {
            this.channelConfig = channelConfig;
            return this;
        }

        /**
         * Each call returns a new instance taken from the builder's current values, so one builder
         * can produce several settings objects that differ only in what was changed between calls.
         */
        public QHVCMediaSettings build() {
            return new QHVCMediaSettings(this);
        }
    }
}
