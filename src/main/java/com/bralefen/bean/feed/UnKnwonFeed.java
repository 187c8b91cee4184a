/*
 * Represents a feed entry whose type has no dedicated class here. It carries only its type number
 * and the BaseFeed data, so such entries can still be held and parceled.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UnKnwonFeed extends BaseFeed {
    /**
     * 构建一个未知类型的item
     */
    public static UnKnwonFeed fromJSON(JSONObject json, int type) {
        UnKnwonFeed feed = new UnKnwonFeed();
        feed.type = type;
        return feed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public UnKnwonFeed() {
    }

    protected UnKnwonFeed(Parcel in, int type) {
        super(in);
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UnKnwonFeed> CREATOR = new Parcelable.Creator<UnKnwonFeed>() {
        @Override
        public UnKnwonFeed createFromParcel(Parcel source) {
            // The type int is read from the stream before the base data and applied after
            // super(in).
            return new UnKnwonFeed(source, source.readInt());
        }

        @Override
        public UnKnwonFeed[] newArray(int size) {
            return new UnKnwonFeed[size];
        }
    };
}
