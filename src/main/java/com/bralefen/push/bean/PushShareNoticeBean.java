/*
 * Holds a share-reminder push that adds a room id to the base message. parse reads the id from
 * "roomid", and the parcel carries it as one string after the base fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 分享提醒
 */

public class PushShareNoticeBean extends BasePushMessage {
    public String roomid;

    public PushShareNoticeBean() {
    }

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        // The null check comes after super.parse, so a null object still reaches the base parser,
        // and roomid keeps its value.
        if (object != null) {
            roomid = object.optString("roomid");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(roomid);
    }

    protected PushShareNoticeBean(Parcel in) {
        super(in);
        roomid = in.readString();
    }

    public static final Parcelable.Creator<PushShareNoticeBean> CREATOR = new Parcelable.Creator<PushShareNoticeBean>() {
        @Override
        public PushShareNoticeBean createFromParcel(Parcel in) {
            return new PushShareNoticeBean(in);
        }

        @Override
        public PushShareNoticeBean[] newArray(int size) {
            return new PushShareNoticeBean[size];
        }
    };
}
