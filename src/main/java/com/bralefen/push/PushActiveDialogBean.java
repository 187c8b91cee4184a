package com.bralefen.push;

import android.os.Parcel;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * 活动弹窗推送（type 178）：在 creatime 与 endtime 之间弹出 scheme 指向的页面
 */
public class PushActiveDialogBean extends BasePushMessage {

    public String scheme;
    public long creatime;
    public long endtime;
    public String liveid;
    public String client_version;
    public boolean repeatShow;

    public PushActiveDialogBean() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        scheme = jsonObject.optString("scheme");
        creatime = jsonObject.optLong("creatime");
        endtime = jsonObject.optLong("endtime");
        liveid = jsonObject.optString("liveid");
        client_version = jsonObject.optString("client_version");
        repeatShow = jsonObject.optBoolean("repeatShow");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.scheme);
        dest.writeLong(this.creatime);
        dest.writeLong(this.endtime);
        dest.writeString(this.liveid);
        dest.writeString(this.client_version);
        dest.writeByte(this.repeatShow ? (byte) 1 : (byte) 0);
    }

    protected PushActiveDialogBean(Parcel in) {
        super(in);
        this.scheme = in.readString();
        this.creatime = in.readLong();
        this.endtime = in.readLong();
        this.liveid = in.readString();
        this.client_version = in.readString();
        this.repeatShow = in.readByte() != 0;
    }

    public static final Creator<PushActiveDialogBean> CREATOR = new Creator<PushActiveDialogBean>() {
        @Override
        public PushActiveDialogBean createFromParcel(Parcel source) {
            return new PushActiveDialogBean(source);
        }

        @Override
        public PushActiveDialogBean[] newArray(int size) {
            return new PushActiveDialogBean[size];
        }
    };
}
