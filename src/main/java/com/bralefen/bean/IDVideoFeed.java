/*
 * Represents an ID video feed entry: image and mp4 URLs, pixel width and height, and the author's
 * uid and gender, on top of BaseFeed. fromJSON builds one from a "feed" object and an "author"
 * object and tags it with type 11. For Parcel reads, CREATOR consumes the type int and calls the
 * two-argument constructor, which lets BaseFeed read its part and then reads the six fields in the
 * order writeToParcel wrote them.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.utils.NumberUtils;

import org.json.JSONObject;

public class IDVideoFeed extends BaseFeed {

    public String image;
    public String mp4;
    public int width;
    public int height;
    public String uid;
    public String gender;

    public IDVideoFeed() {
        // Type 11 marks this feed entry as an ID video.
        type = 11;
    }

    /**
     * Used by CREATOR after the type int has already been read. It restores the type and then
     * reads the same six fields as writeToParcel, in the same order.
     */
    public IDVideoFeed(Parcel in, int type) {
        super(in);
        this.type = type;
        this.image = in.readString();
        this.mp4 = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.uid = in.readString();
        this.gender = in.readString();
    }

    public static IDVideoFeed fromJSON(JSONObject idVideoFeedObject) {
        // Both the "feed" and "author" objects must be present. A missing one gives null here, and
        // the optString call on it then throws.
        JSONObject feedObject = idVideoFeedObject.optJSONObject("feed");
        IDVideoFeed mImageVideoFeed = new IDVideoFeed();
        mImageVideoFeed.image = feedObject.optString("image");
        mImageVideoFeed.mp4 = feedObject.optString("mp4");
        // Width and height are read as strings and parsed through NumberUtils.parseIntOr, with 0
        // as the fallback argument.
        mImageVideoFeed.width = NumberUtils.parseIntOr(feedObject.optString("width"), 0);
        mImageVideoFeed.height = NumberUtils.parseIntOr(feedObject.optString("height"), 0);

        JSONObject authorObject = idVideoFeedObject.optJSONObject("author");
        mImageVideoFeed.uid = authorObject.optString("uid");
        mImageVideoFeed.gender = authorObject.optString("gender");
        return mImageVideoFeed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.image);
        dest.writeString(this.mp4);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.uid);
        dest.writeString(this.gender);
    }

    /**
     * Reads the same fields but does not take a type argument. CREATOR does not use it, so the
     * type is not restored on this path.
     */
    protected IDVideoFeed(Parcel in) {
        super(in);
        this.image = in.readString();
        this.mp4 = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.uid = in.readString();
        this.gender = in.readString();
    }

    public static final Parcelable.Creator<IDVideoFeed> CREATOR = new Parcelable.Creator<IDVideoFeed>() {

        @Override
        public IDVideoFeed createFromParcel(Parcel source) {
            // The type is read before anything else, which matches the two-argument constructor's
            // expectation that the Parcel now starts at BaseFeed's data.
            int type = source.readInt();
            return new IDVideoFeed(source, type);
        }

        @Override
        public IDVideoFeed[] newArray(int size) {
            return new IDVideoFeed[size];
        }
    };


}
