/*
 * Represents a feed entry of type TYPE_ACTIVITY with a title, background and url, built either
 * from JSON or from a Parcel. Its parcel layout is the BaseFeed header followed by these three
 * strings.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ActivityInfo extends BaseFeed {

    public ActivityInfo() {
    	super();
        type = TYPE_ACTIVITY;
	}
    
    public String title;

    public String background;

    public String url;
    
    public static ActivityInfo fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ActivityInfo info = new ActivityInfo();

        // optString turns a missing key into an empty string rather than null. relateid and tjdot
        // are filled in afterwards by BaseFeed.fromJSON, not here.
        info.title = jsonObject.optString("title");

        info.background = jsonObject.optString("background");

        info.url = jsonObject.optString("url");

        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(title);
		dest.writeString(background);
		dest.writeString(url);
	}
	
    protected ActivityInfo(Parcel in, int type){
    	super(in);
        this.type = type;
        this.title = in.readString();
		this.background = in.readString();
		this.url = in.readString();
    }

    public static final Parcelable.Creator<ActivityInfo> CREATOR = new Parcelable.Creator<ActivityInfo>() {
        public ActivityInfo createFromParcel(Parcel in) {
            // Java evaluates in.readInt() before the constructor runs, so the leading type int is
            // consumed before super(in) reads relateid and tjdot.
            return new ActivityInfo(in, in.readInt());
        }

        public ActivityInfo[] newArray(int size) {
            return new ActivityInfo[size];
        }
    };
}
