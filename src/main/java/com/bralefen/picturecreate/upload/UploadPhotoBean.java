/*
 * Holds the data for one photo or video post so it can pass between Android components as a
 * Parcelable; writeToParcel and the Parcel constructor must handle fields in the same order.
 * createFromVideoInfo fills a video post; PictureUploadManager reads content, imagePath, size and
 * isLocationOn, and sets location.
 */
package com.bralefen.picturecreate.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上传相关
 */
public class UploadPhotoBean implements Parcelable {
    /**
     * Values for type; new beans default to TYPE_IMAGE.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    public String content;
    public String imagePath;
    public double lng;
    public double lat;
    public int width;
    public int height;

    public String imageId = "";

    public String location;
    public boolean isLocationOn;

    public String videoPath;
    public int type = TYPE_IMAGE;

    public boolean isAddedToFocus = false;

    public UploadPhotoBean() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; isLocationOn comes back from a
     * byte, any nonzero value meaning true.
     */
    protected UploadPhotoBean(Parcel in) {
        content = in.readString();
        imagePath = in.readString();
        lng = in.readDouble();
        lat = in.readDouble();
        width = in.readInt();
        height = in.readInt();
        imageId = in.readString();
        location = in.readString();
        isLocationOn = in.readByte() != 0;
        videoPath = in.readString();
        type = in.readInt();
    }

    /**
     * Marks the bean as video; width, height and coordinates stay 0 and imageId stays empty.
     */
    public static UploadPhotoBean createFromVideoInfo(String videoPath, String imagePath,
                                                      String content, String location, boolean locationOn) {
        UploadPhotoBean bean = new UploadPhotoBean();
        bean.type = TYPE_VIDEO;
        bean.videoPath = videoPath;
        bean.content = content;
        bean.imagePath = imagePath;
        bean.location = location;
        bean.isLocationOn = locationOn;
        return bean;
    }

    public static final Creator<UploadPhotoBean> CREATOR = new Creator<UploadPhotoBean>() {
        @Override
        public UploadPhotoBean createFromParcel(Parcel in) {
            return new UploadPhotoBean(in);
        }

        @Override
        public UploadPhotoBean[] newArray(int size) {
            return new UploadPhotoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the parcel layout read by the constructor; a change on one side
     * must be mirrored on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(imagePath);
        dest.writeDouble(lng);
        dest.writeDouble(lat);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(imageId);
        dest.writeString(location);
        dest.writeByte((byte) (isLocationOn ? 1 : 0));
        dest.writeString(videoPath);
        dest.writeInt(type);
    }

    @Override
    public String toString() {
        return "UploadPhotoBean{" +
                "content='" + content + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", lng=" + lng +
                ", lat=" + lat +
                ", width=" + width +
                ", height=" + height +
                ", imageId='" + imageId + '\'' +
                ", location='" + location + '\'' +
                ", isLocationOn=" + isLocationOn +
                ", videoPath='" + videoPath + '\'' +
                ", type=" + type +
                ", isAddedToFocus=" + isAddedToFocus +
                '}';
    }
}
