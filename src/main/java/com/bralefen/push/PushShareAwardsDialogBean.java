package com.bralefen.push;

import android.os.Parcel;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * 分享奖励推送（type 201）：到 endtime 为止按 type 显示奖励条，点击打开 url
 */
public class PushShareAwardsDialogBean extends BasePushMessage {

    // 奖励条种类: golden, silver, copper
    public String type;
    public String url;
    public long endtime;

    public PushShareAwardsDialogBean() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        type = jsonObject.optString("type");
        url = jsonObject.optString("url");
        endtime = jsonObject.optLong("endtime");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeLong(this.endtime);
    }

    protected PushShareAwardsDialogBean(Parcel in) {
        super(in);
        this.type = in.readString();
        this.url = in.readString();
        this.endtime = in.readLong();
    }

    public static final Creator<PushShareAwardsDialogBean> CREATOR = new Creator<PushShareAwardsDialogBean>() {
        @Override
        public PushShareAwardsDialogBean createFromParcel(Parcel source) {
            return new PushShareAwardsDialogBean(source);
        }

        @Override
        public PushShareAwardsDialogBean[] newArray(int size) {
            return new PushShareAwardsDialogBean[size];
        }
    };
}
