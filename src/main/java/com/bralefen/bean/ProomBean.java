package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 消息里带的派对房间信息
 */
public class ProomBean implements Parcelable {

    public String prid;
    public String prname;
    public String liveid;

    public ProomBean() {
    }

    /**
     * A null json gives null.
     */
    public static ProomBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        ProomBean bean = new ProomBean();
        bean.prid = json.optString("prid");
        bean.prname = json.optString("prname");
        bean.liveid = json.optString("liveid");
        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.prid);
        dest.writeString(this.prname);
        dest.writeString(this.liveid);
    }

    protected ProomBean(Parcel in) {
        this.prid = in.readString();
        this.prname = in.readString();
        this.liveid = in.readString();
    }

    public static final Creator<ProomBean> CREATOR = new Creator<ProomBean>() {
        @Override
        public ProomBean createFromParcel(Parcel source) {
            return new ProomBean(source);
        }

        @Override
        public ProomBean[] newArray(int size) {
            return new ProomBean[size];
        }
    };

    @Override
    public String toString() {
        return "ProomBean{" +
                "prid='" + prid + '\'' +
                ", prname='" + prname + '\'' +
                ", liveid='" + liveid + '\'' +
                '}';
    }
}
