/*
 * Pack list response on top of the BaseBean fields: the packs, a totalnum string, a custom amount
 * range, a ratio, an exchange flag and the isnew marker. Parcelling writes the BaseBean part
 * first, then each field in a fixed order that the Parcel constructor mirrors. toString prints
 * only totalnum, pack_list and isnew.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class ChargePackBean extends BaseBean{

    public String totalnum;
    public List<ChargePackItem> pack_list;
    /**
     * 是否使用新的支付中心：1使用
     */
    public int isnew = 0;

    /**
     * Only the exact value 1 counts; the default 0 and any other number, such as 2, give false.
     */
    public boolean isNewPayCenter() {
        return isnew == 1;
    }

    public int custom_min;
    public int custom_max;
    public int rmb_to_bean_ratio;
    public boolean enable_exchange;

    public static final Parcelable.Creator<ChargePackBean> CREATOR = new Parcelable.Creator<ChargePackBean>() {
        @Override
        public ChargePackBean createFromParcel(Parcel in) {
            return new ChargePackBean(in);
        }

        @Override
        public ChargePackBean[] newArray(int size) {
            return new ChargePackBean[size];
        }
    };

    public ChargePackBean() {
    }

    protected ChargePackBean(Parcel in) {
        super(in);
        this.totalnum = in.readString();
        // Pairs with writeTypedList below, and a null list written there reads back as null.
        this.pack_list = in.createTypedArrayList(ChargePackItem.CREATOR);
        this.isnew = in.readInt();
        this.custom_min = in.readInt();
        this.custom_max = in.readInt();
        this.rmb_to_bean_ratio = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        this.enable_exchange = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "ChargePackBean{" +
                "totalnum='" + totalnum + '\'' +
                ", pack_list=" + pack_list +
                ", isnew=" + isnew +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.totalnum);
        dest.writeTypedList(this.pack_list);
        dest.writeInt(this.isnew);
        dest.writeInt(this.custom_min);
        dest.writeInt(this.custom_max);
        dest.writeInt(this.rmb_to_bean_ratio);
        dest.writeByte(this.enable_exchange ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
