/*
 * Models a feed entry that reposts another entry, keeping the reposted entry in origin and its
 * state in origin_status. Parsing takes origin from the feed's "origin" object and origin_status
 * from that object's own "feed" child, and createFeedJSON puts the status back at the same spot.
 * getRealFeed and getRealAuchor return the reposted data when origin is present and fall back to
 * this entry otherwise. Parcel writing and the Parcel constructor append origin and then
 * origin_status after the base fields, so both must keep that order.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

/**
 * 转发动态
 */
public class ForwardFeed extends BaseFocusFeed {
    public BaseFocusFeed origin;//原动态

    //原动态状态 0.正常  2.删除
    public int origin_status;

    /**
     * Returns null when json is null or has no "feed" object; otherwise the inherited parseJSON
     * receives the outer object together with that feed child.
     */
    public static ForwardFeed fromJSON(JSONObject json) {
        JSONObject jsonFeed;
        if (json == null || ((jsonFeed = json.optJSONObject("feed")) == null)) {
            return null;
        }
        ForwardFeed feed = new ForwardFeed();
        feed.parseJSON(json, jsonFeed);
        return feed;
    }

    @Override
    protected void parseSubJSON(JSONObject json, JSONObject jsonFeed) {
        JSONObject jsonOrigin = jsonFeed.optJSONObject("origin");
        if (jsonOrigin != null) {
            origin = BaseFocusFeed.parseBaseFocusFeed(jsonOrigin);
            JSONObject jsonFeedOrigin = jsonOrigin.optJSONObject("feed");
            if (jsonFeedOrigin != null) {
                // Read only when the origin carries its own "feed" object; otherwise origin_status
                // stays 0.
                origin_status = jsonFeedOrigin.optInt("origin_status");
            }
        }
    }

    @Override
    public boolean canShowMoment() {
        // Delegates to origin; false when there is no origin.
        return origin != null && origin.canShowMoment();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(origin, flags);
        dest.writeInt(origin_status);
    }

    public ForwardFeed() {
        type = 5;
    }

    protected ForwardFeed(Parcel in, int t) {
        super(in, t);
        origin = in.readParcelable(BaseFocusFeed.class.getClassLoader());
        origin_status = in.readInt();
    }

    public static final Parcelable.Creator<ForwardFeed> CREATOR = new Parcelable.Creator<ForwardFeed>() {
        @Override
        public ForwardFeed createFromParcel(Parcel source) {
            // The int read here is consumed ahead of the fields and passed to the base constructor
            // as t.
            return new ForwardFeed(source, source.readInt());
        }

        @Override
        public ForwardFeed[] newArray(int size) {
            return new ForwardFeed[size];
        }
    };

    @Override
    protected JSONObject createFeedJSON() {
        JSONObject o = super.createFeedJSON();
        // Any exception while building the origin JSON is swallowed, and o is then returned
        // without the "origin" key.
        try {
            if (origin != null) {
                JSONObject originJson = origin.toJSON();
                // A status of 0 is left out of the JSON; parseSubJSON reads a missing key back as
                // 0 through optInt, so the round trip still holds.
                if (origin_status != 0) {
                    JSONObject fOrigin = originJson.optJSONObject("feed");
                    if (fOrigin != null) {
                        fOrigin.put("origin_status", origin_status);
                    }
                }
                o.put("origin", originJson);
            }
        } catch (Exception e) {

        }
        return o;
    }

    public boolean isOriginDeleted() {
        return origin_status == ORIGIN_STATUS_DELETE;
    }

    public String getOriginId() {
        if (origin != null) {
            return origin.relateid;
        } else {
            // Empty string, not null, when there is no origin.
            return "";
        }
    }

    public AuchorBean getRealAuchor() {
        if (origin != null) {
            return origin.author;
        } else {
            return this.author;
        }
    }

    @Override
    public BaseFocusFeed getRealFeed() {
        if (origin != null) {
            return origin;
        } else {
            return this;
        }
    }

    public boolean originIsVideo() {
        return origin != null ? origin.type == 4 : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
