package com.bralefen.push;

import android.os.Parcel;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * 唤醒推送：通知的标题、图标与点击后打开的 scheme
 */
public class PushWeakUpBean extends BasePushMessage {

    public String headline;
    public String logo;
    public String scheme;

    public PushWeakUpBean() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        headline = jsonObject.optString("headline");
        logo = jsonObject.optString("logo");
        scheme = jsonObject.optString("scheme");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.headline);
        dest.writeString(this.logo);
        dest.writeString(this.scheme);
    }

    protected PushWeakUpBean(Parcel in) {
        super(in);
        this.headline = in.readString();
        this.logo = in.readString();
        this.scheme = in.readString();
    }

    public static final Creator<PushWeakUpBean> CREATOR = new Creator<PushWeakUpBean>() {
        @Override
        public PushWeakUpBean createFromParcel(Parcel source) {
            return new PushWeakUpBean(source);
        }

        @Override
        public PushWeakUpBean[] newArray(int size) {
            return new PushWeakUpBean[size];
        }
    };
}
