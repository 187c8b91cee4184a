/*
 * Holds one user record for the map screen, with position, profile strings, counters and an
 * attached Video, and converts it to and from an Android Parcel. writeToParcel and the Parcel
 * constructor handle the same fields in the same order after the BaseBean part. CREATOR is the
 * entry point Android uses to rebuild instances.
 */
package com.bralefen.main.exploretag.map.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class User extends BaseBean {
    public User() {
    }
    public boolean ishot;
    public boolean isnew;
    public double x;
    public double y;
    public String icon;
    public String nick;
    public int sex;
    public String topic;
    public Video video;
    public int level;
    public String uid;
    public int watches;
    public String avatar;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Booleans are written as single bytes, 1 for true and 0 for false, and the reader treats
        // any non-zero byte as true.
        dest.writeByte(this.ishot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isnew ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
        dest.writeString(this.icon);
        dest.writeString(this.nick);
        dest.writeInt(this.sex);
        dest.writeString(this.topic);
        dest.writeParcelable(this.video, flags);
        dest.writeInt(this.level);
        dest.writeString(this.uid);
        dest.writeInt(this.watches);
        dest.writeString(this.avatar);
    }

    /**
     * Reads must mirror writeToParcel field for field and in the same order, because adding,
     * removing or reordering a field on only one side shifts every later value.
     */
    protected User(Parcel in) {
        super(in);
        this.ishot = in.readByte() != 0;
        this.isnew = in.readByte() != 0;
        this.x = in.readDouble();
        this.y = in.readDouble();
        this.icon = in.readString();
        this.nick = in.readString();
        this.sex = in.readInt();
        this.topic = in.readString();
        this.video = in.readParcelable(Video.class.getClassLoader());
        this.level = in.readInt();
        this.uid = in.readString();
        this.watches = in.readInt();
        this.avatar = in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
