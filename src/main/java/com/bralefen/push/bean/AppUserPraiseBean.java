package com.bralefen.push.bean;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * 应用好评邀请推送：弹窗显示 text
 */
public class AppUserPraiseBean extends BasePushMessage {

    public String text;

    public AppUserPraiseBean() {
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

    protected AppUserPraiseBean(Parcel in) {
        super(in);
        this.text = in.readString();
    }

    public static final Creator<AppUserPraiseBean> CREATOR = new Creator<AppUserPraiseBean>() {
        @Override
        public AppUserPraiseBean createFromParcel(Parcel source) {
            return new AppUserPraiseBean(source);
        }

        @Override
        public AppUserPraiseBean[] newArray(int size) {
            return new AppUserPraiseBean[size];
        }
    };
}
