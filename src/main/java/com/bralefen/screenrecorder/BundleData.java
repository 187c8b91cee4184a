/*
 * Carries the settings and file paths of one recording or compose job as a Serializable value
 * object, so it can be passed whole between components. Most setters return this, so a job can be
 * built in one chained expression that starts from a factory such as createWithMode. The setters
 * for shareTitle, extraInfo, thumbnail, startTime and quality return void, so those fields must be
 * set in separate statements. Mode and orientation are plain int codes that the is* helpers
 * compare, and flags collects bit values through addFlags.
 */
package com.bralefen.screenrecorder;

import com.bralefen.effvideo.LocalVideoInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleData implements Serializable {
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;
    /**
     * Jobs start enabled; only setEnabled(false) turns this off.
     */
    private boolean enabled = true;
    private String name;
    private String content;
    private String tag;
    private int width;
    private int height;
    private int bitrate;
    private String outputPath;
    /**
     * Mode stays 0 until setMode or a factory sets it, and isModeValid does not accept 0, so a
     * bare new BundleData() reports an invalid mode.
     */
    private int mode;
    /**
     * These four paths are public fields as well as having chained setters, so code may read or
     * write them directly without the accessors.
     */
    public String previewPath;
    public String videoPath;
    public String audioPath;
    public String thumbPath;
    /**
     * Serializing an instance also serializes this list and each LocalVideoInfo in it, which only
     * succeeds when that element type is itself serializable.
     */
    private ArrayList<LocalVideoInfo> videos;
    private boolean muted = false;
    private String shareTitle;
    private String extraInfo;
    private String thumbnail;
    /**
     * Defaults to portrait, but setOrientation stores any int, and a value other than the two
     * constants makes both isPortrait and isLandscape return false.
     */
    private int orientation = ORIENTATION_PORTRAIT;
    private long startTime = 0;
    private String musicPath;
    private String watermark;
    private int quality = 1;
    /**
     * Stays -1 until setRotation is called; only that setter changes it.
     */
    private int rotation = -1;
    private String sessionId;
    /**
     * Bit set built up by addFlags; it is public, so callers can also read or overwrite it
     * directly.
     */
    public int flags = 0;
    private String liveTitle = null;
    private String reportId;
    /**
     * For example, a job from createModeTwo (mode 2) or createModeThree (mode 3) returns false
     * here, as does the default mode 0.
     */
    public boolean isModeValid(){
        //这里是支持的模式编号
        if(this.mode==4 || this.mode==5 || this.mode==1){
            return true;
        }
        return false;
    }

    public boolean isModeThree() {
        return mode == 3;
    }

    public boolean isModeTwo() {
        return mode == 2;
    }

    public boolean isPortrait() {
        return orientation == ORIENTATION_PORTRAIT;
    }

    public boolean isLandscape() {
        return orientation == ORIENTATION_LANDSCAPE;
    }

    public int getOrientation() {
        return orientation;
    }

    public BundleData setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Factories start from the field defaults (enabled, portrait, quality 1, rotation -1, flags 0)
     * and set only the mode.
     */
    public static BundleData createModeTwo() {
        return new BundleData().setMode(2);
    }

    public static BundleData createWithMode(int mode) {
        return new BundleData().setMode(mode);
    }

    public static BundleData createModeThree() {
        return new BundleData().setMode(3);
    }

    public String getName() {
        return name;
    }

    public BundleData setName(String name) {
        this.name = name;
        return this;
    }

    public String getContent() {
        return content;
    }

    public BundleData setContent(String content) {
        this.content = content;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public BundleData setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public BundleData setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public BundleData setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getBitrate() {
        return bitrate;
    }

    public BundleData setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public BundleData setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public BundleData setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public BundleData setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public BundleData setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
        return this;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public BundleData setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public BundleData setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        return this;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public BundleData setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
        return this;
    }

    public ArrayList<LocalVideoInfo> getVideos() {
        return videos;
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes to that list are
     * visible through getVideos.
     */
    public BundleData setVideos(ArrayList<LocalVideoInfo> videos) {
        this.videos = videos;
        return this;
    }

    public boolean isMuted() {
        return muted;
    }

    public BundleData setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    /**
     * Unlike most setters this returns void, so it cannot be followed by further chained calls.
     */
    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public BundleData setMusicPath(String musicPath) {
        this.musicPath = musicPath;
        return this;
    }

    public String getWatermark() {
        return watermark;
    }

    public BundleData setWatermark(String watermark) {
        this.watermark = watermark;
        return this;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public BundleData setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public int getRotation() {
        return this.rotation;
    }

    public String getSessionId() {
        return sessionId;
    }

    public BundleData setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public BundleData setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
        return this;
    }

    /**
     * ORs the given bits into flags, so calls accumulate and repeating a flag has no further
     * effect; e.g. flags 1, then addFlags(2), gives 3. Nothing here clears a bit once it is set.
     */
    public BundleData addFlags(int flag) {
        this.flags |= flag;
        return this;
    }

    public String getReportId() {
        return reportId;
    }

    public BundleData setReportId(String reportId) {
        this.reportId = reportId;
        return this;
    }
}
