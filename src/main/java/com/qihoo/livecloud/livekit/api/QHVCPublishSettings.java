/*
 * Carries publishing options as a BaseSettings: a retry count, a retry time limit, an MP4 file
 * name and two int flags. As with the media settings, chained Builder setters collect the values
 * and build() copies them into a new instance that exposes only getters.
 */
package com.qihoo.livecloud.livekit.api;

import com.qihoo.livecloud.recorder.setting.BaseSettings;

public class QHVCPublishSettings implements BaseSettings {
    /**
     * Accessor names differ from field names: retry_max is read by getMax_retry, and
     * retry_max_time comes from the builder's retryMaxTime.
     */
    private int retry_max;
    private String mp4FileName;
    private int isOnlyToFile;
    private int needMp4Optimize;
    private int retry_max_time;

    /**
     * A direct call would leave mp4FileName null rather than the builder's empty default.
     */
    private QHVCPublishSettings(){

    }

    private QHVCPublishSettings(Builder builder){
        retry_max = builder.retry_max;
        mp4FileName = builder.mp4FileName;
        isOnlyToFile = builder.isOnlyToFile;
        needMp4Optimize = builder.needMp4Optimize;
        retry_max_time = builder.retryMaxTime;
    }

    public int getMax_retry() {
        return retry_max;
    }

    public String getMp4FileName() {
        return mp4FileName;
    }

    public int getOnlyToFile() {
        return isOnlyToFile;
    }

    public int getMp4Optimize() {
        return needMp4Optimize;
    }

    public int getRetry_max_time() {
        return retry_max_time;
    }

    public static class Builder{
        private int retry_max = 0;
        /**
         * If setters are not called, the defaults are 0 retries, an empty file name, both flags 0
         * and a retryMaxTime of 180.
         */
        private String mp4FileName = "";
        private int isOnlyToFile = 0;
        private int needMp4Optimize = 0;
        private int retryMaxTime = 180;

        public Builder setMax_retry(int max_retry) {
            this.retry_max = max_retry;
            return this;
        }

        /**
         * The name is stored as given, and a null replaces the empty default.
         */
        public Builder setMp4FileName(String mp4FileName) {
            this.mp4FileName = mp4FileName;
            return this;
        }
        public Builder setOnlyToFile(int isOnlyToFile) {
            this.isOnlyToFile = isOnlyToFile;
            return this;
        }
        public Builder setMp4Optimize(int mp4Optimize) {
            this.needMp4Optimize = mp4Optimize;
            return this;
        }

        public Builder setRetryMaxTime(int retryMaxTime){
            this.retryMaxTime = retryMaxTime;
            return this;
        }

        /**
         * Each call creates a new instance from the current builder values.
         */
        public QHVCPublishSettings build(){
            return new QHVCPublishSettings(this);
        }
    }
}
