package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 推流/拉流的中继信息：频道和签名
 */
public class Relay implements Parcelable {

    public String channel;
    public String usign;

    public Relay() {
    }

    public String getUsign() {
        return usign;
    }

    /**
     * A null json gives a null relay.
     */
    public static Relay fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        Relay relay = new Relay();
        relay.channel = json.optString("channel");
        relay.usign = json.optString("usign");
        return relay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.channel);
        dest.writeString(this.usign);
    }

    protected Relay(Parcel in) {
        this.channel = in.readString();
        this.usign = in.readString();
    }

    public static final Creator<Relay> CREATOR = new Creator<Relay>() {
        @Override
        public Relay createFromParcel(Parcel source) {
            return new Relay(source);
        }

        @Override
        public Relay[] newArray(int size) {
            return new Relay[size];
        }
    };
}
