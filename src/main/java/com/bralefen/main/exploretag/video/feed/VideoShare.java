/*
 * Holds the title, text, image and URL of a video share. It is created from JSON by parse, or
 * passed as a Parcelable. Fields are written and read in the same order: title, text, img, url.
 */
package com.bralefen.main.exploretag.video.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 分享对象
 */
public class VideoShare implements Parcelable {
    public String title;
    public String text;
    public String img;
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must also be made in VideoShare(Parcel).
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.img);
        dest.writeString(this.url);
    }

    public VideoShare() {
    }

    protected VideoShare(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.img = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<VideoShare> CREATOR = new Parcelable.Creator<VideoShare>() {
        @Override
        public VideoShare createFromParcel(Parcel source) {
            return new VideoShare(source);
        }

        @Override
        public VideoShare[] newArray(int size) {
            return new VideoShare[size];
        }
    };

    /**
     * Returns null for null input. Missing keys become empty strings through optString, not null.
     */
    public static VideoShare parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        VideoShare share = new VideoShare();
        share.title = json.optString("title");
        share.text = json.optString("text");
        share.img = json.optString("img");
        share.url = json.optString("url");
        return share;
    }
}
