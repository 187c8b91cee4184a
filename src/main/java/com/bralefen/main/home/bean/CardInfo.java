package com.bralefen.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * A banner or activity card: its picture, title, where a tap goes and its ad report parameter.
 */
public class CardInfo implements Parcelable {
    public String title;
    public String image;
    public String target;
    public String url;
    public String ad_param;
    public String button_url;
    public String button_text;
    public String short_label;
    public String banner_name;
    public String position;
    public BaseJumpData jump_data;

    public CardInfo() {
    }

    public static CardInfo fromJson(JSONObject json) {
        CardInfo info = new CardInfo();
        info.title = json.optString("title");
        info.image = json.optString("image");
        info.target = json.optString("target");
        info.url = json.optString("url");
        info.ad_param = json.optString("ad_param");
        info.button_url = json.optString("button_url");
        info.button_text = json.optString("button_text");
        info.short_label = json.optString("short_label");
        info.banner_name = json.optString("banner_name");
        info.position = json.optString("position");
        JSONObject jump = json.optJSONObject("jump_data");
        if (jump != null) {
            info.jump_data = new Gson().fromJson(jump.toString(), BaseJumpData.class);
        }
        return info;
    }

    protected CardInfo(Parcel in) {
        title = in.readString();
        image = in.readString();
        target = in.readString();
        url = in.readString();
        ad_param = in.readString();
        button_url = in.readString();
        button_text = in.readString();
        short_label = in.readString();
        banner_name = in.readString();
        position = in.readString();
        jump_data = in.readParcelable(BaseJumpData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(target);
        dest.writeString(url);
        dest.writeString(ad_param);
        dest.writeString(button_url);
        dest.writeString(button_text);
        dest.writeString(short_label);
        dest.writeString(banner_name);
        dest.writeString(position);
        dest.writeParcelable(jump_data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel source) {
            return new CardInfo(source);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };
}
