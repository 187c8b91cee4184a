/*
 * Represents a feed entry of type TYPE_HOT_ACTIVITY with an image, link, position and related id.
 * Its parcel layout is the BaseFeed header followed by image, url, pos and relateid.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BannerInfo extends BaseFeed {

    public BannerInfo() {
        super();
        type = TYPE_HOT_ACTIVITY;
    }

    public String image;

    public String url;

    public int pos;
    
    /**
     * Hides BaseFeed.relateid. Code holding a BannerInfo reference sees this field, while BaseFeed
     * code such as getListId reads the inherited one.
     */
    public String relateid;

    public static BannerInfo fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        BannerInfo info = new BannerInfo();

        info.image = jsonObject.optString("image");

        info.url = jsonObject.optString("url");

        // Defaults to 0 when pos is absent or not numeric.
        info.pos = jsonObject.optInt("pos");
        
        JSONObject feed = jsonObject.optJSONObject("feed");
        
        // relateid comes only from the nested feed object; without that object the field stays
        // null.
        if (feed != null) {
            info.relateid = feed.optString("relateid");
        }

        return info;
    }

    protected BannerInfo(Parcel in, int type) {
        super(in);
        this.type = type;
        this.image = in.readString();
        this.url = in.readString();
        this.pos = in.readInt();
        this.relateid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeInt(pos);
        dest.writeString(relateid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BannerInfo> CREATOR = new Parcelable.Creator<BannerInfo>() {
        public BannerInfo createFromParcel(Parcel in) {
            // The leading type int is read first, so the constructor's super(in) starts at
            // relateid.
            int type = in.readInt();
            return new BannerInfo(in, type);
        }

        public BannerInfo[] newArray(int size) {
            return new BannerInfo[size];
        }
    };
}
