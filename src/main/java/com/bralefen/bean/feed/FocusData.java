/*
 * Holds one page of the focus feed: the parsed feeds, the paging offset and "more" flag, totals,
 * follow count, the hot-item position, and an empty-state recommendation. fromJSON builds a page
 * from a response object, and the Parcel methods write and read the envelope first, then the page
 * fields in a fixed order.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.RecommendFollowFeed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Focus Fragment / Focus Tab 解析实体类
 */
public class FocusData extends BaseStoreData {

    public List<BaseFeed> feeds;

    public String offset;

    public FeedEmptyRecommend recommend;

    public boolean more;
    public String total;
    public double ratio;
    public int followings;


    public String hotPosition;


    public FocusData() {

    }

    /**
     * Copies the page fields one by one; the feeds list and recommend object are shared with the
     * source, not duplicated, and mServerData is not copied.
     */
    public FocusData(FocusData data) {
        offset = data.offset;
        total = data.total;
        ratio = data.ratio;
        more = data.more;
        followings = data.followings;
        hotPosition = data.hotPosition;
        feeds = data.feeds;
        recommend = data.recommend;
    }

    /**
     * The argument must be non-null, because optString is called on it at once.
     */
    public static FocusData fromJSON(JSONObject json) {
        FocusData data = new FocusData();
        data.offset = json.optString("offset");
        data.total = json.optString("total");
        data.ratio = json.optDouble("ratio", 0d);
        data.more = json.optBoolean("more");
        // followings is parsed before the feeds loop, because each RecommendFollowFeed in the list
        // is given this count as it is built.
        data.followings = json.optInt("followings");
        JSONObject seetings = json.optJSONObject("settings");
        if (seetings != null) {
            // hotPosition stays null when the response has no "settings" object.
            data.hotPosition = seetings.optString("position");
        }
        JSONArray feedsArray = json.optJSONArray("feeds");
        // Without a "feeds" array the list stays null. Entries that BaseFeed.fromJSON rejects with
        // null are dropped, so the list can be shorter than the array.
        if (feedsArray != null) {
            int length = feedsArray.length();
            List<BaseFeed> feedsList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                // Each entry is cast to JSONObject, so the array is expected to hold only objects.
                BaseFeed feed = BaseFeed.fromJSON((JSONObject) feedsArray.opt(i));
                if (feed != null) {
                    if (feed instanceof RecommendFollowFeed) {
                        RecommendFollowFeed followFeed = (RecommendFollowFeed) feed;
                        followFeed.setFollowCount(data.followings);
                    }

                    feedsList.add(feed);
                }
            }
            data.feeds = feedsList;
        }
        // recommend is null when the response has no "recommend" object.
        data.recommend = FeedEmptyRecommend.fromJSON(json.optJSONObject("recommend"));
        return data;
    }

    /**
     * Parses a bare array the same way as fromJSON but sets no follow count. Null input gives
     * null; an empty array gives an empty list.
     */
    public static List<BaseFeed> parseFeeds(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        List<BaseFeed> feedList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            BaseFeed feed = BaseFeed.fromJSON((JSONObject) jsonArray.opt(i));
            if (feed != null) {
                feedList.add(feed);
            }
        }

        return feedList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the envelope, fields are written in the exact order the Parcel constructor reads
        // them; both must change together.
        super.writeToParcel(dest, flags);
        dest.writeString(offset);
        dest.writeString(total);
        dest.writeDouble(ratio);
        dest.writeByte((byte) (more ? 1 : 0));
        dest.writeInt(followings);
        dest.writeString(hotPosition);
        dest.writeTypedList(feeds);
        dest.writeParcelable(recommend, flags);
    }


    public static final Creator<FocusData> CREATOR = new Creator<FocusData>() {
        @Override
        public FocusData createFromParcel(Parcel in) {
            return new FocusData(in);
        }

        @Override
        public FocusData[] newArray(int size) {
            return new FocusData[size];
        }
    };

    protected FocusData(Parcel in) {
        super(in);
        offset = in.readString();
        total = in.readString();
        ratio = in.readDouble();
        more = in.readByte() != 0;
        followings = in.readInt();
        hotPosition = in.readString();
        // BaseFeed.CREATOR rebuilds each list entry from the parcel.
        feeds = in.createTypedArrayList(BaseFeed.CREATOR);
        recommend = in.readParcelable(FeedEmptyRecommend.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Holds the number from the response's "recommend" object; fromJSON returns null when that
     * object is absent.
     */
    public static class FeedEmptyRecommend implements Parcelable {
        public int num;// 条数

        public static FeedEmptyRecommend fromJSON(JSONObject json) {
            if (json == null) {
                return null;
            }
            FeedEmptyRecommend recommend = new FeedEmptyRecommend();
            recommend.num = json.optInt("num");
            return recommend;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(num);
        }

        public FeedEmptyRecommend() {

        }

        protected FeedEmptyRecommend(Parcel in) {
            num = in.readInt();
        }

        public static final Creator<FeedEmptyRecommend> CREATOR = new Creator<FeedEmptyRecommend>() {
            @Override
            public FeedEmptyRecommend createFromParcel(Parcel in) {
                return new FeedEmptyRecommend(in);
            }

            @Override
            public FeedEmptyRecommend[] newArray(int size) {
                return new FeedEmptyRecommend[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

    }

    /**
     * Adapts fromJSON to IParser so generic request code can build a FocusData page.
     */
    public static class FocusDataParser implements IParser<FocusData> {
        @Override
        public FocusData parse(JSONObject json) {
            return fromJSON(json);
        }
    }
}
