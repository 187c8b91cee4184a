// Stand-in for the response bean base that the app's code keeps in the xUtils package (not served by any registry here): the server's errno, errmsg, consume, md5, time and raw data, parcelable.
package com.lidroid.xutils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BaseBean implements Parcelable, Serializable {
    public int errno;
    public String errmsg;
    public int consume;
    public String md5;
    public long time;
    public String data;

    public BaseBean() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected BaseBean(Parcel in) {
        errno = in.readInt();
        errmsg = in.readString();
        consume = in.readInt();
        md5 = in.readString();
        time = in.readLong();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errno);
        dest.writeString(errmsg);
        dest.writeInt(consume);
        dest.writeString(md5);
        dest.writeLong(time);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseBean> CREATOR = new Creator<BaseBean>() {
        @Override
        public BaseBean createFromParcel(Parcel source) {
            return new BaseBean(source);
        }

        @Override
        public BaseBean[] newArray(int size) {
            return new BaseBean[size];
        }
    };
}
