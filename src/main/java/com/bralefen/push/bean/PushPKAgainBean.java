/*
 * Carries a push with four string ids: author, liveid, linkid and guest. parse reads them from
 * JSON after the base class reads its own fields, and they pass between components through Parcel.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushPKAgainBean extends BasePushMessage {
    public String author;
    public String liveid;
    public String linkid;
    public String guest;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // optString yields an empty string for a missing key, so none of the four fields is null
        // after parse.
        author = json.optString("author");
        liveid = json.optString("liveid");
        linkid = json.optString("linkid");
        guest = json.optString("guest");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.author);
        dest.writeString(this.liveid);
        dest.writeString(this.linkid);
        dest.writeString(this.guest);
    }

    public PushPKAgainBean() {
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them after the base fields;
     * changing one order without the other shifts every value.
     */
    protected PushPKAgainBean(Parcel in) {
        super(in);
        this.author = in.readString();
        this.liveid = in.readString();
        this.linkid = in.readString();
        this.guest = in.readString();
    }

    public static final Parcelable.Creator<PushPKAgainBean> CREATOR = new Parcelable.Creator<PushPKAgainBean>() {
        @Override
        public PushPKAgainBean createFromParcel(Parcel source) {
            return new PushPKAgainBean(source);
        }

        @Override
        public PushPKAgainBean[] newArray(int size) {
            return new PushPKAgainBean[size];
        }
    };

    /**
     * Prints only this class's fields, not the base message fields.
     */
    @Override
    public String toString() {
        return "PushPKAgainBean{" +
                "author='" + author + '\'' +
                ", liveid='" + liveid + '\'' +
                ", linkid='" + linkid + '\'' +
                ", guest='" + guest + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
