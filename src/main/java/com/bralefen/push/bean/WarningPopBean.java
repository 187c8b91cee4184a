package com.bralefen.push.bean;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * 违规警告推送：弹窗显示 text
 */
public class WarningPopBean extends BasePushMessage {

    public String text;

    public WarningPopBean() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        text = jsonObject.optString("text");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
    }

    protected WarningPopBean(Parcel in) {
        super(in);
        this.text = in.readString();
    }

    public static final Creator<WarningPopBean> CREATOR = new Creator<WarningPopBean>() {
        @Override
        public WarningPopBean createFromParcel(Parcel source) {
            return new WarningPopBean(source);
        }

        @Override
        public WarningPopBean[] newArray(int size) {
            return new WarningPopBean[size];
        }
    };
}
