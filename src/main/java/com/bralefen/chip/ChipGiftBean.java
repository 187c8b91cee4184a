/*
 * Carries the data of one chip gift message, which ChatChipGift fills from JSON, and lets it
 * travel through an Android Parcel with its nested ChipGiftAnimation. writeToParcel writes
 * fourteen values in a fixed order: five strings, four ints, the animation, callback, then three
 * ints. The Parcel constructor, reached through CREATOR, reads them back in exactly that order.
 * toString prints the fields by name.
 */
package com.bralefen.chip;

import android.os.Parcel;
import android.os.Parcelable;

public class ChipGiftBean implements Parcelable {
    public String uid;
    public String roomid;
    public String appid;
    public String ts_id;
    public String chip_icon;

    public int chip_icon_width;
    public int chip_icon_height;

    public int delay_max;
    public int delay_min;

    public ChipGiftAnimation animation;

    public String callback;

    public int daily_get_total;
    public int daily_get_room_total;
    public int daily_get_anchor_total;

    public float touchPointX;
    public float touchPointY;

    public float iconWidth;
    public float iconHeight;

    @Override
    public String toString() {
        return "ChipGiftBean{" +
                "uid='" + uid + '\'' +
                ", roomid='" + roomid + '\'' +
                ", appid='" + appid + '\'' +
                ", ts_id='" + ts_id + '\'' +
                ", chip_icon='" + chip_icon + '\'' +
                ", chip_icon_width=" + chip_icon_width +
                ", chip_icon_height=" + chip_icon_height +
                ", delay_max=" + delay_max +
                ", delay_min=" + delay_min +
                ", animation=" + animation +
                ", callback='" + callback + '\'' +
                ", daily_get_total=" + daily_get_total +
                ", daily_get_room_total=" + daily_get_room_total +
                ", daily_get_anchor_total=" + daily_get_anchor_total +
                ", touchPointX=" + touchPointX +
                ", touchPointY=" + touchPointY +
                ", iconWidth=" + iconWidth +
                ", iconHeight=" + iconHeight +
                '}';
    }

    public ChipGiftBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.roomid);
        dest.writeString(this.appid);
        dest.writeString(this.ts_id);
        dest.writeString(this.chip_icon);
        dest.writeInt(this.chip_icon_width);
        dest.writeInt(this.chip_icon_height);
        dest.writeInt(this.delay_max);
        dest.writeInt(this.delay_min);
        // writeParcelable stores the animation's class name before its own fields, and a null
        // animation is written as a null marker that reads back as null.
        dest.writeParcelable(this.animation, flags);
        dest.writeString(this.callback);
        dest.writeInt(this.daily_get_total);
        dest.writeInt(this.daily_get_room_total);
        dest.writeInt(this.daily_get_anchor_total);
    }

    /**
     * Each read must match the write at the same position; inserting a field on one side only
     * would misread every value after it, so add new fields to both methods at the same point.
     */
    protected ChipGiftBean(Parcel in) {
        this.uid = in.readString();
        this.roomid = in.readString();
        this.appid = in.readString();
        this.ts_id = in.readString();
        this.chip_icon = in.readString();
        this.chip_icon_width = in.readInt();
        this.chip_icon_height = in.readInt();
        this.delay_max = in.readInt();
        this.delay_min = in.readInt();
        // The class loader lets readParcelable resolve ChipGiftAnimation.CREATOR from the class
        // name that writeParcelable stored.
        this.animation = in.readParcelable(ChipGiftAnimation.class.getClassLoader());
        this.callback = in.readString();
        this.daily_get_total = in.readInt();
        this.daily_get_room_total = in.readInt();
        this.daily_get_anchor_total = in.readInt();
    }

    public static final Creator<ChipGiftBean> CREATOR = new Creator<ChipGiftBean>() {
        @Override
        public ChipGiftBean createFromParcel(Parcel source) {
            return new ChipGiftBean(source);
        }

        @Override
        public ChipGiftBean[] newArray(int size) {
            return new ChipGiftBean[size];
        }
    };
}
