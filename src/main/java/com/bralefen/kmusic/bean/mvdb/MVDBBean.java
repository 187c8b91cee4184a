/*
 * Holds one MV record linked to a song and a user, and implements Parcelable. writeToParcel writes
 * every field in a fixed order, and the protected constructor reads them back in that same order.
 * toString prints all fields.
 */
package com.bralefen.kmusic.bean.mvdb;

import android.os.Parcel;
import android.os.Parcelable;

public class MVDBBean implements Parcelable {
    /**
     * mvType takes one of these two values. New beans start as MVTYPE_NOTBITS.
     */
    public static final int MVTYPE_ISBITS = 1;
    public static final int MVTYPE_NOTBITS = 0;

    public int id;
    public String musicId;
    public String musicName;
    public int mvType = MVTYPE_NOTBITS;
    public String mvName;
    public String mvIconPath;
    public long mvLength;
    public String sdCardPath;
    public long createTime;
    public String userID;
    public String userName;
    public int versionCode;
    public String content;
    public String json;
    public String liveid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "MVDBBean{" +
                "id=" + id +
                ", musicId='" + musicId + '\'' +
                ", musicName='" + musicName + '\'' +
                ", mvType=" + mvType +
                ", mvName='" + mvName + '\'' +
                ", mvIconPath='" + mvIconPath + '\'' +
                ", sdCardPath='" + sdCardPath + '\'' +
                ", createTime=" + createTime +
                ", userID='" + userID + '\'' +
                ", userName='" + userName + '\'' +
                ", versionCode=" + versionCode +
                ", content='" + content + '\'' +
                ", mvLength=" + mvLength +
                ", json='" + json + '\'' +
                ", liveid='" + liveid + '\'' +
                '}';
    }

    public MVDBBean() {

    }

    /**
     * The read order must match writeToParcel field for field. mvLength, for example, comes after
     * content and not beside the other MV fields. Moving a read in only one of the two methods
     * shifts every value after it into the wrong field.
     */
    protected MVDBBean(Parcel in) {
        id = in.readInt();
        musicId = in.readString();
        musicName = in.readString();
        mvType = in.readInt();
        mvName = in.readString();
        mvIconPath = in.readString();
        sdCardPath = in.readString();
        createTime = in.readLong();
        userID = in.readString();
        userName = in.readString();
        versionCode = in.readInt();
        content = in.readString();
        mvLength = in.readLong();
        json = in.readString();
        liveid = in.readString();
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor. newArray only allocates an
     * empty array of the requested size.
     */
    public static final Parcelable.Creator<MVDBBean> CREATOR = new Parcelable.Creator<MVDBBean>() {
        @Override
        public MVDBBean[] newArray(int size) {
            return new MVDBBean[size];
        }

        @Override
        public MVDBBean createFromParcel(Parcel source) {
            return new MVDBBean(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings can be written; readString returns them as null, so unset fields survive the
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(musicId);
        dest.writeString(musicName);
        dest.writeInt(mvType);
        dest.writeString(mvName);
        dest.writeString(mvIconPath);
        dest.writeString(sdCardPath);
        dest.writeLong(createTime);
        dest.writeString(userID);
        dest.writeString(userName);
        dest.writeInt(versionCode);
        dest.writeString(content);
        dest.writeLong(mvLength);
        dest.writeString(json);
        dest.writeString(liveid);
    }
}
