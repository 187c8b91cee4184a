/*
 * Describes one bound account and copies its fields to and from a Parcel. The constructor that
 * takes a Parcel reads them in exactly the order writeToParcel writes them, so the two must change
 * together.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;

public class BindAccountInfo implements Parcelable {

    /**
     * The two constants hold the values 1 and 2 and are the same int type as the type field below.
     */
    public static final int TYPE_DEL = 1;
    public static final int TYPE_NOTICE = 2;

    /**
     * This field is not written to the parcel, so an unparcelled copy always has type 0. Being
     * transient also keeps it out of Java serialization.
     */
    public transient int type;

    public String id;
    public int is_notice;       // 关注动态推送通知  1开启 0关闭
    public String uid;
    public String logintime;    // 登录时间
    public AuchorBean user_info;    // 绑定的账号信息
    public String groupid;

    public int max_id;

    public BindAccountInfo() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.is_notice);
        dest.writeString(this.uid);
        dest.writeString(this.logintime);
        // The nested account info is written with its class name, so readParcelable below needs a
        // class loader that can find AuchorBean; a null user_info comes back as null.
        dest.writeParcelable(this.user_info, flags);
        dest.writeString(this.groupid);
        dest.writeInt(this.max_id);
    }

    protected BindAccountInfo(Parcel in) {
        this.id = in.readString();
        this.is_notice = in.readInt();
        this.uid = in.readString();
        this.logintime = in.readString();
        this.user_info = in.readParcelable(AuchorBean.class.getClassLoader());
        this.groupid = in.readString();
        this.max_id = in.readInt();
    }

    public static final Parcelable.Creator<BindAccountInfo> CREATOR = new Parcelable.Creator<BindAccountInfo>() {

        @Override
        public BindAccountInfo createFromParcel(Parcel in) {
            return new BindAccountInfo(in);
        }

        @Override
        public BindAccountInfo[] newArray(int size) {
            return new BindAccountInfo[size];
        }
    };


}
