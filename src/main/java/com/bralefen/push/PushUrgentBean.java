package com.bralefen.push;

import android.os.Parcel;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * 广场挂件推送：在 creatime 与 endtime 之间显示 display_img，点击打开 scheme
 */
public class PushUrgentBean extends BasePushMessage {

    public String display_img;
    public String scheme;
    public long creatime;
    public long endtime;

    public PushUrgentBean() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        display_img = jsonObject.optString("display_img");
        scheme = jsonObject.optString("scheme");
        creatime = jsonObject.optLong("creatime");
        endtime = jsonObject.optLong("endtime");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.display_img);
        dest.writeString(this.scheme);
        dest.writeLong(this.creatime);
        dest.writeLong(this.endtime);
    }

    protected PushUrgentBean(Parcel in) {
        super(in);
        this.display_img = in.readString();
        this.scheme = in.readString();
        this.creatime = in.readLong();
        this.endtime = in.readLong();
    }

    public static final Creator<PushUrgentBean> CREATOR = new Creator<PushUrgentBean>() {
        @Override
        public PushUrgentBean createFromParcel(Parcel source) {
            return new PushUrgentBean(source);
        }

        @Override
        public PushUrgentBean[] newArray(int size) {
            return new PushUrgentBean[size];
        }
    };
}
