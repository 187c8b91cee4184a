/*
 * Represents a divider entry in a feed list, with only a title beyond the BaseFeed data. A new
 * divider is tagged with type 14. When it is rebuilt from a Parcel, CREATOR reads the type int
 * first and passes it to the constructor, which then lets BaseFeed read its part before reading
 * the title.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;

import org.json.JSONObject;

public class DividerFeed extends BaseFeed {

    public String title;

    public DividerFeed() {
        // The type value 14 marks this feed entry as a divider.
        type = 14;
    }

    /**
     * Takes the type separately because CREATOR has already consumed it from the Parcel before
     * this constructor runs.
     */
    public DividerFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        this.title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
    }


    /**
     * A missing "title" key gives an empty string, not null, because of optString's default.
     */
    public static DividerFeed fromJSON(JSONObject obj) {
        DividerFeed dividerFeed = null;
        dividerFeed = new DividerFeed();
        dividerFeed.title = obj.optString("title");
        return dividerFeed;
    }

    public static final Parcelable.Creator<DividerFeed> CREATOR = new Parcelable.Creator<DividerFeed>() {

        @Override
        public DividerFeed createFromParcel(Parcel source) {
            // The first int in the Parcel is taken as the type. The rest of the Parcel must then
            // line up with what BaseFeed and writeToParcel produce.
            return new DividerFeed(source, source.readInt());
        }

        @Override
        public DividerFeed[] newArray(int size) {
            return new DividerFeed[size];
        }
    };


}
