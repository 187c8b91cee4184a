/*
 * Carries a live room's configuration: the player control settings, a list of gift tab names and a
 * list of activity icons, and parcels the three in that order.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class LiveRoomConfigBean extends BaseBean {
    /**
     * 直播间控件配置
     */
    public Star_player star_player;

    /**
     * 赠送礼物的tabs
     */
    public List<String> gift_activities = null;

    public List<Icon_list> icon_list = null;

    public LiveRoomConfigBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // star_player first, then the string list, then the Icon_list list; the Parcel constructor
        // reads them back in the same sequence.
        dest.writeParcelable(this.star_player, flags);
        dest.writeStringList(this.gift_activities);
        // writeTypedList writes a size and then each item through Icon_list.writeToParcel; a null
        // list is written as -1, and createTypedArrayList then returns null rather than an empty
        // list.
        dest.writeTypedList(icon_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected LiveRoomConfigBean(Parcel in) {
        this.star_player = in.readParcelable(Star_player.class.getClassLoader());
        this.gift_activities = in.createStringArrayList();
        this.icon_list = in.createTypedArrayList(Icon_list.CREATOR);
    }

    public static final Parcelable.Creator<LiveRoomConfigBean> CREATOR = new Parcelable.Creator<LiveRoomConfigBean>() {
        public LiveRoomConfigBean parseParcel(Parcel source) {
            return new LiveRoomConfigBean(source);
        }

        public LiveRoomConfigBean[] newArrayOf(int size) {
            return new LiveRoomConfigBean[size];
        }

        @Override
        public LiveRoomConfigBean createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public LiveRoomConfigBean[] newArray(int size) {
            return newArrayOf(size);
        }
    };
}
