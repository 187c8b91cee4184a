/*
 * Holds a user's backpack usage state: the last use time, the free-use count, the rooms it applies
 * to and a note on items that expire soon. It is Parcelable, and writeToParcel and the Parcel
 * constructor must handle the fields in the same order.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserProperty implements Parcelable{

    /**
     * 上次使用背包道具时间
     */

    public long last_usetime;

    /**
     * 可用的免费份数
     */
    public int  free_num;

    /**
     * 适用直播间roomId
     */
    public List<String> roomIds;


    /**
     *最近过期道具信息
     */
    public String recent_expire_info;

    @Override
    public String toString() {
        // Leaves out roomIds and recent_expire_info.
        return "UserProperty{" +
                "last_usetime=" + last_usetime +
                ", free_num=" + free_num +
                '}';
    }

    public UserProperty(){

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.last_usetime);
        dest.writeInt(this.free_num);
        // Written as a string list so that createStringArrayList can read it back; a null list is
        // read back as null.
        dest.writeStringList(this.roomIds);
        dest.writeString(this.recent_expire_info);
    }

    protected UserProperty(Parcel in) {
        this.last_usetime = in.readLong();
        this.free_num = in.readInt();
        this.roomIds = in.createStringArrayList();
        this.recent_expire_info = in.readString();
    }

    public static final Creator<UserProperty> CREATOR = new Creator<UserProperty>() {
        @Override
        public UserProperty createFromParcel(Parcel source) {
            return new UserProperty(source);
        }

        @Override
        public UserProperty[] newArray(int size) {
            return new UserProperty[size];
        }
    };
}
