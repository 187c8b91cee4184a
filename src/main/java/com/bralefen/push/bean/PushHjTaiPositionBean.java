/*
 * Body of a ranking change push that reads the current position and a start time from the message
 * JSON and carries both in a Parcel after the base fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * 好聚台名次变化通知
 */
public class PushHjTaiPositionBean extends BasePushMessage {
    public int position;//当前排名
    public long starttime;
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        position = jsonObject.optInt("position");
        starttime = jsonObject.optLong("starttime");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.position);
        dest.writeLong(this.starttime);
    }

    public PushHjTaiPositionBean() {
    }

    protected PushHjTaiPositionBean(Parcel in) {
        super(in);
        this.position = in.readInt();
        this.starttime = in.readLong();
    }

    public static final Creator<PushHjTaiPositionBean> CREATOR = new Creator<PushHjTaiPositionBean>() {
        @Override
        public PushHjTaiPositionBean createFromParcel(Parcel source) {
            return new PushHjTaiPositionBean(source);
        }

        @Override
        public PushHjTaiPositionBean[] newArray(int size) {
            return new PushHjTaiPositionBean[size];
        }
    };
}
