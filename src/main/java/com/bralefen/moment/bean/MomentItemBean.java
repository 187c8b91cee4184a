package com.bralefen.moment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一段精彩时刻小视频；视频详情页的加载器把它们作为 Parcelable 列表交出
 */
public class MomentItemBean implements Parcelable {
    public String videoid;
    public String uid;
    public String avatar;
    public String cover;
    /**
     * 1 表示最佳时刻
     */
    public int is_best;
    /**
     * 录制时间，毫秒
     */
    public long recordtime;
    public int watches;
    public int praises;

    public MomentItemBean() {
    }

    protected MomentItemBean(Parcel in) {
        videoid = in.readString();
        uid = in.readString();
        avatar = in.readString();
        cover = in.readString();
        is_best = in.readInt();
        recordtime = in.readLong();
        watches = in.readInt();
        praises = in.readInt();
    }

    public static final Creator<MomentItemBean> CREATOR = new Creator<MomentItemBean>() {
        @Override
        public MomentItemBean createFromParcel(Parcel in) {
            return new MomentItemBean(in);
        }

        @Override
        public MomentItemBean[] newArray(int size) {
            return new MomentItemBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoid);
        dest.writeString(uid);
        dest.writeString(avatar);
        dest.writeString(cover);
        dest.writeInt(is_best);
        dest.writeLong(recordtime);
        dest.writeInt(watches);
        dest.writeInt(praises);
    }

    @Override
    public String toString() {
        return "MomentItemBean{videoid='" + videoid + "', uid='" + uid + "', recordtime=" + recordtime + "}";
    }
}
