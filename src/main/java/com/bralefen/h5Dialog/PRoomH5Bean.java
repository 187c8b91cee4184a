package com.bralefen.h5Dialog;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An H5 message for a live or party room: the page to show (web_url), the live it belongs to
 * ("0" for any), where it shows (message_location 0: inside the room, else as a dialog) and the
 * message itself (extendJson), which is handed on to the page.
 */
public class PRoomH5Bean implements Parcelable {

    public String liveid;
    public String web_url;
    public int message_location;
    public String extendJson;

    public PRoomH5Bean() {
    }

    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        liveid = json.optString("liveid");
        web_url = json.optString("web_url");
        message_location = json.optInt("message_location");
        extendJson = json.toString();
    }

    protected PRoomH5Bean(Parcel in) {
        liveid = in.readString();
        web_url = in.readString();
        message_location = in.readInt();
        extendJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(liveid);
        dest.writeString(web_url);
        dest.writeInt(message_location);
        dest.writeString(extendJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PRoomH5Bean> CREATOR = new Creator<PRoomH5Bean>() {
        @Override
        public PRoomH5Bean createFromParcel(Parcel source) {
            return new PRoomH5Bean(source);
        }

        @Override
        public PRoomH5Bean[] newArray(int size) {
            return new PRoomH5Bean[size];
        }
    };

    @Override
    public String toString() {
        return "PRoomH5Bean{liveid=" + liveid + ", web_url=" + web_url + ", message_location=" + message_location + "}";
    }
}
