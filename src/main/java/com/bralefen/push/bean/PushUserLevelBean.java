package com.bralefen.push.bean;

import android.os.Parcel;


import org.json.JSONObject;

/**
 * 用户等级变化推送（type 36）：新等级、排名、特权文案与详情页地址
 */
public class PushUserLevelBean extends BasePushMessage {

    public int type;
    public int level;
    public int rank;
    public String privilegeStr;
    public String url;

    public PushUserLevelBean() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        type = jsonObject.optInt("type");
        level = jsonObject.optInt("level");
        rank = jsonObject.optInt("rank");
        privilegeStr = jsonObject.optString("privilege");
        url = jsonObject.optString("url");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
        dest.writeInt(this.level);
        dest.writeInt(this.rank);
        dest.writeString(this.privilegeStr);
        dest.writeString(this.url);
    }

    protected PushUserLevelBean(Parcel in) {
        super(in);
        this.type = in.readInt();
        this.level = in.readInt();
        this.rank = in.readInt();
        this.privilegeStr = in.readString();
        this.url = in.readString();
    }

    public static final Creator<PushUserLevelBean> CREATOR = new Creator<PushUserLevelBean>() {
        @Override
        public PushUserLevelBean createFromParcel(Parcel source) {
            return new PushUserLevelBean(source);
        }

        @Override
        public PushUserLevelBean[] newArray(int size) {
            return new PushUserLevelBean[size];
        }
    };
}
