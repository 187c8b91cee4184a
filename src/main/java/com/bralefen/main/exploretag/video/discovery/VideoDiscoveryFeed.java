/*
 * Holds one video preview of a topic: a still image, an optional animated image and the id used to
 * open the related video. It is built from a JSON entry or restored from a Parcel.
 */
package com.bralefen.main.exploretag.video.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoDiscoveryFeed implements Parcelable {

    public String image;
    public String anim;
    public String relateid;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings are written in the same order the Parcel constructor reads them, so
        // changing one side requires changing the other.
        dest.writeString(this.image);
        dest.writeString(this.anim);
        dest.writeString(this.relateid);
    }

    public VideoDiscoveryFeed() {
    }

    protected VideoDiscoveryFeed(Parcel in) {
        this.image = in.readString();
        this.anim = in.readString();
        this.relateid = in.readString();
    }

    public static final Parcelable.Creator<VideoDiscoveryFeed> CREATOR = new Parcelable.Creator<VideoDiscoveryFeed>() {
        @Override
        public VideoDiscoveryFeed createFromParcel(Parcel source) {
            return new VideoDiscoveryFeed(source);
        }

        @Override
        public VideoDiscoveryFeed[] newArray(int size) {
            return new VideoDiscoveryFeed[size];
        }
    };

    public static VideoDiscoveryFeed parseJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            // The fields live under a nested "feed" object. If it is absent, obj is null, the
            // dereference throws and the catch returns null, which the topic parser skips. Missing
            // keys inside it become empty strings through optString.
            JSONObject obj = json.optJSONObject("feed");
            VideoDiscoveryFeed feed = new VideoDiscoveryFeed();
            feed.image = obj.optString("image");
            feed.anim = obj.optString("anim");
            feed.relateid = obj.optString("relateid");

            return feed;
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
