/*
 * One purchasable pack stored as six strings, parceled and restored in the same order: pack_id,
 * pack_name, amount, rmb, pack_desc, platform. The numeric fields stay text. getAmountValue and
 * getRMBValue parse them on demand, and each returns 0 when parsing fails.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargePackItem implements Parcelable {

    /**
     * The only field of a pack that PaymentHelper.payChargePack posts, as charge_pack.
     */
    public String pack_id;
    public String pack_name;
    public String amount;
    public String rmb;
    public String pack_desc;
    public String  platform;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pack_id);
        dest.writeString(this.pack_name);
        dest.writeString(this.amount);
        dest.writeString(this.rmb);
        dest.writeString(this.pack_desc);
        dest.writeString(this.platform);
    }

    public static final Creator<ChargePackItem> CREATOR = new Creator<ChargePackItem>() {
        @Override
        public ChargePackItem createFromParcel(Parcel in) {
            return new ChargePackItem(in);
        }

        @Override
        public ChargePackItem[] newArray(int size) {
            return new ChargePackItem[size];
        }
    };

    public ChargePackItem() {
    }

    protected ChargePackItem(Parcel in) {
        this.pack_id = in.readString();
        this.pack_name = in.readString();
        this.amount = in.readString();
        this.rmb = in.readString();
        this.pack_desc = in.readString();
        this.platform = in.readString();
    }

    @Override
    public String toString() {
        return "ChargePackItem{" +
                "pack_id='" + pack_id + '\'' +
                ", pack_name='" + pack_name + '\'' +
                ", amount='" + amount + '\'' +
                ", rmb='" + rmb + '\'' +
                ", pack_desc='" + pack_desc + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Accepts only whole numbers: "600" gives 600. "600.0", null or empty text is caught, its
     * stack trace printed, and 0 returned.
     */
    public long getAmountValue() {
        long value = 0;
        try {
            value = Long.parseLong(amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Unlike getAmountValue, this accepts decimals: "6.5" gives 6.5f and "6" gives 6.0f. Null or
     * non-numeric text returns 0.
     */
    public float getRMBValue() {
        float value = 0;
        try {
            value = Float.parseFloat(rmb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
