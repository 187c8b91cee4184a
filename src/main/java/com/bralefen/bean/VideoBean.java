/*
 * Holds one video's id, owner uid, cover, dimensions and watch count. fromJSON builds it from a
 * JSON object, and it moves between components as a Parcelable.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoBean implements Parcelable {

    public String videoid;
    public String uid;
    public String cover;
    public String width;
    public String height;
    public String watches;

    /**
     * Returns null for a null object. Each missing key becomes an empty string through optString,
     * and width, height and watches stay strings even when the JSON holds numbers, because
     * optString converts them.
     */
    public static VideoBean fromJSON(JSONObject data) {
        if (data == null) {
            return null;
        }
        VideoBean bean = new VideoBean();
        bean.videoid = data.optString("videoid");
        bean.uid = data.optString("uid");
        bean.cover = data.optString("cover");
        bean.width = data.optString("width");
        bean.height = data.optString("height");
        bean.watches = data.optString("watches");
        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six strings are written in the order the Parcel constructor reads them back; adding
        // or moving one field means changing both.
        dest.writeString(this.videoid);
        dest.writeString(this.uid);
        dest.writeString(this.cover);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeString(this.watches);
    }

    public VideoBean() {
    }

    protected VideoBean(Parcel in) {
        this.videoid = in.readString();
        this.uid = in.readString();
        this.cover = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.watches = in.readString();
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
