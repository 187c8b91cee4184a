/*
 * Holds three strings for a music entry tied to a relateid, filled either from JSON through
 * fromJSON or from a Parcel. writeToParcel and the protected Parcel constructor handle relateid,
 * musicid and music_title in the same order, and CREATOR calls that constructor when Android
 * unparcels.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MVBean implements Parcelable {
    public String relateid;
    public String musicid;
    public String music_title;

    /**
     * A null object gives null; otherwise optString turns each missing key into an empty string,
     * so the fields of a returned bean are never null. For example, {"musicid":"7"} yields
     * relateid "", musicid "7" and music_title "".
     */
    public static MVBean fromJSON(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        MVBean bean = new MVBean();
        bean.relateid = jsonObject.optString("relateid");
        bean.musicid = jsonObject.optString("musicid");
        bean.music_title = jsonObject.optString("music_title");
        return bean;
    }

    @Override
    public String toString() {
        return "MVBean{" +
                "relateid='" + relateid + '\'' +
                ", musicid='" + musicid + '\'' +
                ", music_title='" + music_title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.relateid);
        dest.writeString(this.musicid);
        dest.writeString(this.music_title);
    }

    public MVBean() {
    }

    protected MVBean(Parcel in) {
        this.relateid = in.readString();
        this.musicid = in.readString();
        this.music_title = in.readString();
    }

    public static final Parcelable.Creator<MVBean> CREATOR = new Parcelable.Creator<MVBean>() {
        @Override
        public MVBean createFromParcel(Parcel source) {
            return new MVBean(source);
        }

        @Override
        public MVBean[] newArray(int size) {
            return new MVBean[size];
        }
    };
}
