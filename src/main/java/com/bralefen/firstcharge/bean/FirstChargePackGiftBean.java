/*
 * Model of one gift inside a pack: an id, names and descriptions, icon and picture strings, a type
 * code and a count. It travels as an element of the pack's gift_list, which the pack writes with
 * writeTypedList and rebuilds through this CREATOR.
 */
package com.bralefen.firstcharge.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class FirstChargePackGiftBean extends BaseBean {
    public int gift_id;
    public String giftname;
    public String gift_desc;
    public String award_desc;
    public String gift_icon;
    public String gift_pic;
    public int type;
    public int num;

    @Override
    public String toString() {
        return "FirstChargePackGiftBean{" +
                "gift_id=" + gift_id +
                ", giftname='" + giftname + '\'' +
                ", gift_desc='" + gift_desc + '\'' +
                ", award_desc='" + award_desc + '\'' +
                ", gift_icon='" + gift_icon + '\'' +
                ", gift_pic='" + gift_pic + '\'' +
                ", type=" + type +
                ", num=" + num +
                '}';
    }

    public static final Parcelable.Creator<FirstChargePackGiftBean> CREATOR = new Parcelable.Creator<FirstChargePackGiftBean>() {
        @Override
        public FirstChargePackGiftBean createFromParcel(Parcel source) {
            return new FirstChargePackGiftBean(source);
        }

        @Override
        public FirstChargePackGiftBean[] newArray(int size) {
            return new FirstChargePackGiftBean[size];
        }
    };

    public FirstChargePackGiftBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the BaseBean part this writes one int, five strings and two ints. The Parcel
        // constructor below must read them in exactly this order; swapping two writes without
        // swapping the reads shifts every later value.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.gift_id);
        dest.writeString(this.giftname);
        dest.writeString(this.gift_desc);
        dest.writeString(this.award_desc);
        dest.writeString(this.gift_icon);
        dest.writeString(this.gift_pic);
        dest.writeInt(this.type);
        dest.writeInt(this.num);
    }

    protected FirstChargePackGiftBean(Parcel in) {
        // Reads back gift_id, the five strings, then type and num, mirroring writeToParcel.
        super(in);
        this.gift_id = in.readInt();
        this.giftname = in.readString();
        this.gift_desc = in.readString();
        this.award_desc = in.readString();
        this.gift_icon = in.readString();
        this.gift_pic = in.readString();
        this.type = in.readInt();
        this.num = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
