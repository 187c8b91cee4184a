/*
 * Holds the running tally for one kind of received gift: its id, name, icon, price, count, subtype
 * and the world and tuya flags. The fields are public and changed in place while gifts are merged.
 * GiftInfo can travel through an Android Parcel: writeToParcel and the Parcel constructor must
 * handle the same fields in the same order.
 */
package com.bralefen.gift;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftInfo implements Parcelable {
    public int count;
    public String giftId;
    public String icon;
    public boolean isTuyaGift;
    public boolean isWorldGift;
    public String name;
    public long price;
    public int type;

    public GiftInfo(String giftId, String icon, long price, String name, int type, boolean isWorldGift, boolean isTuyaGift) {
        this.giftId = giftId;
        this.isWorldGift = isWorldGift;
        this.icon = icon;
        this.price = price;
        // A new entry stands for one received gift until a repeat count overrides it.
        count = 1;
        this.name = name;
        this.type = type;
        this.isTuyaGift = isTuyaGift;
    }


    @Override
    public String toString() {
        return "GiftInfo{" +
                "giftId='" + giftId + '\'' +
                ", price=" + price +
                ", count=" + count +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", isTuyaGift=" + isTuyaGift +
                ", isWorldGift=" + isWorldGift +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in GiftInfo(Parcel). For example, swapping
        // price and count here would make the reader parse part of the long as the int count.
        dest.writeString(this.giftId);
        dest.writeLong(this.price);
        dest.writeInt(this.count);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        // Each boolean is stored as one byte, 1 or 0, and read back as true for any nonzero value.
        dest.writeByte(this.isTuyaGift ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isWorldGift ? (byte) 1 : (byte) 0);
    }

    protected GiftInfo(Parcel in) {
        this.giftId = in.readString();
        this.price = in.readLong();
        this.count = in.readInt();
        this.icon = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
        this.isTuyaGift = in.readByte() != 0;
        this.isWorldGift = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and typed arrays on the
     * receiving side.
     */
    public static final Creator<GiftInfo> CREATOR = new Creator<GiftInfo>() {
        @Override
        public GiftInfo createFromParcel(Parcel source) {return new GiftInfo(source);}

        @Override
        public GiftInfo[] newArray(int size) {return new GiftInfo[size];}
    };
}
