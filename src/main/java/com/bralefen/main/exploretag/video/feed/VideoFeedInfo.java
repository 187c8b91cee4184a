/*
 * Carries a video channel's title, name, preloaded feeds and paging offset. It is built from JSON
 * by parse, or passed between components as a Parcelable, for example in fragment arguments.
 * writeToParcel and the Parcel constructor must keep the same field order: title, data, name,
 * offset.
 */
package com.bralefen.main.exploretag.video.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;

import java.util.List;

import org.json.JSONObject;

/**
 * 视频Feed流频道、页面信息
 */
public class VideoFeedInfo implements Parcelable {
    public String title;
    public String name;
    public List<BaseFeed> data;

    public String offset;

    public VideoFeedInfo() {

    }

    /**
     * Leaves name null.
     */
    public VideoFeedInfo(String title, List<BaseFeed> data) {
        this(title, null, data);
    }

    public VideoFeedInfo(String title, String name, List<BaseFeed> data) {
        this.title = title;
        this.name = name;
        this.data = data;
    }

    public boolean hasData() {
        return data != null && data.size() > 0;
    }

    /**
     * Returns null for null input. optString gives "" for missing keys, so the string fields are
     * never null after parsing. The feeds come from FocusData.parseFeeds.
     */
    public static VideoFeedInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        VideoFeedInfo info = new VideoFeedInfo();
        info.title = json.optString("title");
        info.data = FocusData.parseFeeds(json.optJSONArray("data"));
        info.name = json.optString("name");
        info.offset = json.optString("offset");

        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must also be made in VideoFeedInfo(Parcel).
        dest.writeString(this.title);
        dest.writeTypedList(this.data);
        dest.writeString(this.name);
        dest.writeString(this.offset);
    }

    protected VideoFeedInfo(Parcel in) {
        this.title = in.readString();
        this.data = in.createTypedArrayList(BaseFeed.CREATOR);
        this.name = in.readString();
        this.offset = in.readString();
    }

    public static final Parcelable.Creator<VideoFeedInfo> CREATOR = new Parcelable.Creator<VideoFeedInfo>() {
        @Override
        public VideoFeedInfo createFromParcel(Parcel source) {
            return new VideoFeedInfo(source);
        }

        @Override
        public VideoFeedInfo[] newArray(int size) {
            return new VideoFeedInfo[size];
        }
    };
}
