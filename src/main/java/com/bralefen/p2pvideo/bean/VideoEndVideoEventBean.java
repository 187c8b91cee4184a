/*
 * Carries one invitedId string, set at construction and moved through a Parcel as a single string.
 */
package com.bralefen.p2pvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoEndVideoEventBean implements Parcelable{

    public String invitedId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.invitedId);
    }

    /**
     * There is no no-argument constructor, so callers must supply invitedId, and parcels rebuild
     * instances through the protected Parcel constructor via CREATOR.
     */
    public VideoEndVideoEventBean(String invitedId) {
        this.invitedId = invitedId;
    }

    protected VideoEndVideoEventBean(Parcel in) {
        this.invitedId = in.readString();
    }

    public static final Creator<VideoEndVideoEventBean> CREATOR = new Creator<VideoEndVideoEventBean>() {
        public VideoEndVideoEventBean createFromParcel(Parcel source) {
            return new VideoEndVideoEventBean(source);
        }

        public VideoEndVideoEventBean[] newArray(int size) {
            return new VideoEndVideoEventBean[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
