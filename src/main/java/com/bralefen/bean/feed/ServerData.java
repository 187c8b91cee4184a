/*
 * Holds the errno, errmsg, consume, md5 and time of a parsed response, together with a data string
 * passed in separately. It is built with fromJSON, crosses Parcels in a fixed field order, and
 * copyField copies all of it onto a BaseBean.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class ServerData implements Parcelable {

    public int errno;
    public String errmsg;
    public int consume;
    public String md5;
    public long time;
    public String data;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out as errno, errmsg, consume, md5, time, data, the same order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errno);
        dest.writeString(this.errmsg);
        dest.writeInt(this.consume);
        dest.writeString(this.md5);
        dest.writeLong(this.time);
        dest.writeString(this.data);
    }

    public ServerData() {
    }

    protected ServerData(Parcel in) {
        this.errno = in.readInt();
        this.errmsg = in.readString();
        this.consume = in.readInt();
        this.md5 = in.readString();
        this.time = in.readLong();
        this.data = in.readString();
    }

    public static final Creator<ServerData> CREATOR = new Creator<ServerData>() {
        @Override
        public ServerData createFromParcel(Parcel source) {
            return new ServerData(source);
        }

        @Override
        public ServerData[] newArray(int size) {
            return new ServerData[size];
        }
    };

    /**
     * json is read without a null check, so it must not be null. Missing numeric keys become 0 and
     * missing strings "", while data is taken as given rather than from json.
     */
    public static ServerData fromJSON(JSONObject json, String data) {
        ServerData item = new ServerData();
        item.errno = json.optInt("errno");
        item.errmsg = json.optString("errmsg");
        item.time = json.optLong("time");
        item.consume = json.optInt("consume");
        item.md5 = json.optString("md5");
        item.data = data;
        return item;
    }

    /**
     * Copies all six values onto the BaseBean fields of the same names, overwriting what the bean
     * held. Both arguments are dereferenced, so neither may be null.
     */
    public static void copyField(BaseBean data,ServerData serverData){
        data.errno = serverData.errno;
        data.errmsg = serverData.errmsg;
        data.consume =serverData.consume;
        data.md5 = serverData.md5;
        data.time = serverData.time;
        data.data = serverData.data;
    }
}
