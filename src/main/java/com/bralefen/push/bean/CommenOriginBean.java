package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知所指的原内容：type 决定点开时打开哪一种页面，relateid 为它的 id
 */
public class CommenOriginBean implements Parcelable {
    public String relateid;
    public int type;
    public String title;
    public String image;

    public CommenOriginBean() {
    }

    protected CommenOriginBean(Parcel in) {
        relateid = in.readString();
        type = in.readInt();
        title = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(relateid);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommenOriginBean> CREATOR = new Creator<CommenOriginBean>() {
        @Override
        public CommenOriginBean createFromParcel(Parcel in) {
            return new CommenOriginBean(in);
        }

        @Override
        public CommenOriginBean[] newArray(int size) {
            return new CommenOriginBean[size];
        }
    };
}
