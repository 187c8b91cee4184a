/*
 * Holds one response of the tag video feed: a total, a paging offset and more flag, up to three
 * VideoFeedInfo lists and a VideoShare. The nested parser builds it from JSON, the Parcelable
 * methods copy it across a Parcel, and makeItClean removes null entries and duplicate relateids
 * across the lists that getFeedInfos returns.
 */
package com.bralefen.main.exploretag.video.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.IParser;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoFeedData extends BaseBean {

    public int total;
    public String offset;
    public boolean more;
    public VideoFeedInfo manual_hot;
    public VideoFeedInfo manual_new;
    public VideoFeedInfo feeds;
    public VideoShare share;

    public static class VideoFeedDataParser implements IParser<VideoFeedData> {

        @Override
        public VideoFeedData parse(JSONObject object) {
            // A null object gives a null result. Missing fields fall back to the optInt, optString
            // and optBoolean defaults of 0, "" and false.
            if (object == null) {
                return null;
            }
            VideoFeedData videoFeedData = new VideoFeedData();
            videoFeedData.total = object.optInt("total");
            videoFeedData.offset = object.optString("offset");
            videoFeedData.more = object.optBoolean("more");
            videoFeedData.manual_hot = VideoFeedInfo.parse(object.optJSONObject("manual_hot"));
            videoFeedData.manual_new = VideoFeedInfo.parse(object.optJSONObject("manual_new"));
            videoFeedData.feeds = VideoFeedInfo.parse(object.optJSONObject("feeds"));
            videoFeedData.share = VideoShare.parse(object.optJSONObject("share"));
            return videoFeedData;
        }
    }

    /**
     * manual_hot and manual_new are included whenever they are non-null, but feeds only when
     * hasData() is also true. The order here sets which list keeps a duplicate in makeItClean.
     */
    public List<VideoFeedInfo> getFeedInfos() {
        List<VideoFeedInfo> videoFeedInfoList = new ArrayList<>();
        if (manual_hot != null) {
            videoFeedInfoList.add(manual_hot);
        }
        if (manual_new != null) {
            videoFeedInfoList.add(manual_new);
        }
        if (feeds != null && feeds.hasData()) {
            videoFeedInfoList.add(feeds);
        }
        return videoFeedInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. share is neither written nor read, so
        // a copy restored from a Parcel has share null.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.total);
        dest.writeString(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.manual_hot, flags);
        dest.writeParcelable(this.manual_new, flags);
        dest.writeParcelable(this.feeds, flags);
    }

    public VideoFeedData() {
    }

    protected VideoFeedData(Parcel in) {
        super(in);
        this.total = in.readInt();
        this.offset = in.readString();
        this.more = in.readByte() != 0;
        this.manual_hot = in.readParcelable(VideoFeedInfo.class.getClassLoader());
        this.manual_new = in.readParcelable(VideoFeedInfo.class.getClassLoader());
        this.feeds = in.readParcelable(VideoFeedInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoFeedData> CREATOR = new Parcelable.Creator<VideoFeedData>() {
        @Override
        public VideoFeedData createFromParcel(Parcel source) {
            return new VideoFeedData(source);
        }

        @Override
        public VideoFeedData[] newArray(int size) {
            return new VideoFeedData[size];
        }
    };

    public void makeItClean() {
        // Feeds are walked in getFeedInfos order, and a relateid seen earlier removes the later
        // entry. E.g. manual_hot with A,B and feeds with B,C leaves feeds as C. Each data list
        // must support iterator removal.
        List<VideoFeedInfo> videoFeedInfoList = getFeedInfos();
        Map<String, Object> feedsMap = new HashMap<>();
        Object o = new Object();
        for (VideoFeedInfo info : videoFeedInfoList) {
            List<BaseFeed> feedList = info.data;
            if (feedList != null && feedList.size() > 0) {
                Iterator<BaseFeed> it = feedList.iterator();
                while (it.hasNext()) {
                    BaseFeed feed = it.next();
                    if(feed == null) {
                        it.remove();
                        continue;
                    }
                    String relateid = feed.relateid;
                    if (relateid != null) {
                        Object object = feedsMap.get(relateid);
                        if (object != null) {
                            it.remove();
                            continue;
                        }
                    }
                    // A feed with a null relateid is stored under the null key, but that key is
                    // never looked up, so all such feeds are kept.
                    feedsMap.put(relateid, o);
                }
            }
        }
    }
}
