/*
 * Parcelable value object that carries a video's upload and share settings between screens. Most
 * setters return this for chaining off create(mode); setPositionOn is the exception. writeToParcel
 * and the Parcel constructor must list fields in the same order and with the same types, since the
 * Parcel holds no field names. A new field therefore has to be added at the same position in both.
 */
package com.bralefen.screenrecorder;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class VideoUploadData implements Parcelable {

    /**
     * Mode values stored in mode; isPengpengVideo matches only MODE_PERSON_VIDEO (101).
     */
    public static final int MODE_COMMON_VIDEO = 1;
    public static final int MODE_RECORD_SCREEN_VIDEO = 2;
    public static final int MODE_RECORD_SCREEN_MV = 3;
    public static final int MODE_RECORD_FESTIVAL = 4;
    public static final int MODE_RECORD_DAKA = 5;
    public static final int MODE_VIDEO_LOCAL = 6;
    public static final int MODE_MV = 7;
    public static final int MODE_ALBUM = 8;
    public static final int MODE_PERSON_VIDEO = 101;

    private int mode;
    private String video;
    private String cover;
    private long duration;
    private int width;
    private int height;
    private ArrayList<String> labels;
    private String title;
    /**
     * Both flags default to true, and are written as one byte each, non-zero meaning true.
     */
    private boolean positionOn = true;
    private boolean autoSave = true;
    /**
     * -1 marks an unset origin, which VideoUploadActivity replaces with 2 when sharing.
     */
    private int from = -1;
    private String source = null;
    /**
     * Public bit-flag field that setPlugin accumulates with OR; no shown method clears bits.
     */
    public int pluginType = 0;
    private int videoShape;
    private String savePath;
    private String festival_theme;

    public static VideoUploadData create(int mode) {
        return new VideoUploadData().setMode(mode);
    }

    public VideoUploadData() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null labels list written by
     * writeStringList comes back as null.
     */
    protected VideoUploadData(Parcel in) {
        mode = in.readInt();
        video = in.readString();
        cover = in.readString();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        labels = in.createStringArrayList();
        title = in.readString();
        positionOn = in.readByte() != 0;
        autoSave = in.readByte() != 0;
        from = in.readInt();
        source = in.readString();
        pluginType = in.readInt();
        videoShape = in.readInt();
        savePath = in.readString();
        festival_theme=in.readString();
    }

    public static final Creator<VideoUploadData> CREATOR = new Creator<VideoUploadData>() {
        @Override
        public VideoUploadData createFromParcel(Parcel in) {
            return new VideoUploadData(in);
        }

        @Override
        public VideoUploadData[] newArray(int size) {
            return new VideoUploadData[size];
        }
    };

    public int getMode() {
        return mode;
    }

    public VideoUploadData setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public String getVideo() {
        return video;
    }

    public VideoUploadData setVideo(String video) {
        this.video = video;
        return this;
    }

    public String getCover() {
        return cover;
    }

    public VideoUploadData setCover(String cover) {
        this.cover = cover;
        return this;
    }
    public VideoUploadData setFestival_theme(String festival_theme){
        this.festival_theme=festival_theme;
        return this;
    }
    public String getFestival_theme(){
        return festival_theme;
    }
    public long getDuration() {
        return duration;
    }

    public VideoUploadData setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public VideoUploadData setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public VideoUploadData setHeight(int height) {
        this.height = height;
        return this;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public VideoUploadData setLabels(ArrayList<String> labels) {
        this.labels = labels;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public VideoUploadData setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getFrom() {
        return from;
    }

    public VideoUploadData setFrom(int from) {
        this.from = from;
        return this;
    }

    public String getSource() {
        return source;
    }

    public VideoUploadData setSource(String source) {
        this.source = source;
        return this;
    }

    public boolean isPositionOn() {
        return positionOn;
    }

    /**
     * Returns void, so unlike the other setters it cannot be chained.
     */
    public void setPositionOn(boolean positionOn) {
        this.positionOn = positionOn;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public VideoUploadData setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
        return this;
    }

    /**
     * ORs rather than assigns: setPlugin(1) then setPlugin(4) leaves 5, and repeating a flag
     * changes nothing.
     */
    public VideoUploadData setPlugin(int type) {
        this.pluginType |= type;

        return this;
    }

    public int getVideoShape() {
        return videoShape;
    }

    public VideoUploadData setVideoShape(int videoShape) {
        this.videoShape = videoShape;
        return this;
    }

    public String getSavePath() {
        return savePath;
    }

    public VideoUploadData setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeString(video);
        dest.writeString(cover);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeStringList(labels);
        dest.writeString(title);
        dest.writeByte((byte) (positionOn ? 1 : 0));
        dest.writeByte((byte) (autoSave ? 1 : 0));
        dest.writeInt(from);
        dest.writeString(source);
        dest.writeInt(pluginType);
        dest.writeInt(videoShape);
        dest.writeString(savePath);
        dest.writeString(festival_theme);
    }

    public static boolean isPengpengVideo(int mode) {
        return mode == MODE_PERSON_VIDEO;
    }
}
