/*
 * Parcelable holder for a shared video: the mp4 string, a local file path, a watermark state and
 * the film's width, height and type. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor.
 */
package com.bralefen.share;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoParam implements Parcelable {

    public static final int WATERMARK_STATE_NONE = 0;
    /**
     * mWatermarkState starts at WATERMARK_STATE_NONE; nothing here checks that it stays one of
     * these two values.
     */
    public static final int WATERMARK_STATE_ADD = 1;

    public String mp4;
    public String localVideoPath;
    //添加水印的状态
    public int mWatermarkState = WATERMARK_STATE_NONE;
    //film的信息
    public int mVideoWidth;
    public int mVideoHeight;
    public int mVideoType;

    public VideoParam() {
        super();
    }

    /**
     * Reads two strings, then four ints, matching writeToParcel; a new field must be added at the
     * same position in both methods.
     */
    protected VideoParam(Parcel in) {
        mp4 = in.readString();
        localVideoPath = in.readString();
        mWatermarkState = in.readInt();
        mVideoWidth = in.readInt();
        mVideoHeight = in.readInt();
        mVideoType = in.readInt();
    }

    public static final Creator<VideoParam> CREATOR = new Creator<VideoParam>() {
        @Override
        public VideoParam createFromParcel(Parcel in) {
            return new VideoParam(in);
        }

        @Override
        public VideoParam[] newArray(int size) {
            return new VideoParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mp4);
        dest.writeString(localVideoPath);
        dest.writeInt(mWatermarkState);
        dest.writeInt(mVideoWidth);
        dest.writeInt(mVideoHeight);
        dest.writeInt(mVideoType);
    }

}
