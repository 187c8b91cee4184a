/*
 * Models one discovery topic: its name, a video count and the preview feeds shown in its row. It
 * is parsed from JSON or restored from a Parcel.
 */
package com.bralefen.main.exploretag.video.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoDiscoveryTopic implements Parcelable {

    public String topic;
    public int topicCount;
    public List<VideoDiscoveryFeed> topicFeeds;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of name, count and feed list must match the read order in the Parcel
        // constructor.
        dest.writeString(this.topic);
        dest.writeInt(this.topicCount);
        dest.writeTypedList(this.topicFeeds);
    }

    public VideoDiscoveryTopic() {
    }

    protected VideoDiscoveryTopic(Parcel in) {
        this.topic = in.readString();
        this.topicCount = in.readInt();
        this.topicFeeds = in.createTypedArrayList(VideoDiscoveryFeed.CREATOR);
    }

    public static final Parcelable.Creator<VideoDiscoveryTopic> CREATOR = new Parcelable.Creator<VideoDiscoveryTopic>() {
        @Override
        public VideoDiscoveryTopic createFromParcel(Parcel source) {
            return new VideoDiscoveryTopic(source);
        }

        @Override
        public VideoDiscoveryTopic[] newArray(int size) {
            return new VideoDiscoveryTopic[size];
        }
    };

    public static VideoDiscoveryTopic parseFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        VideoDiscoveryTopic topic = new VideoDiscoveryTopic();
        topic.topic = json.optString("topic");
        // A missing count falls back to 20.
        topic.topicCount = json.optInt("topic_count",20);
        List<VideoDiscoveryFeed> feeds = new ArrayList<>();
        JSONArray array = json.optJSONArray("topic_feeds");
        if (array != null) {
            for (int i = 0, size = array.length(); i < size; i++) {
                // Null entries are skipped, as are entries whose parse yields null, such as ones
                // without a "feed" object. After parsing, topicFeeds holds only parsed feeds and
                // is an empty list rather than null.
                JSONObject obj = (JSONObject) array.opt(i);
                if (obj == null) {
                    continue;
                }
                VideoDiscoveryFeed feed = VideoDiscoveryFeed.parseJson(obj);
                if (feed == null) {
                    continue;
                }
                feeds.add(feed);
            }
        }
        topic.topicFeeds = feeds;

        return topic;
    }

    public boolean hasFeeds(){
        // True only for a non-empty feed list; VideoDiscoveryView uses it to decide whether to
        // draw any previews.
        return !CollectionUtils.isEmpty(topicFeeds);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
