/*
 * Charge record carried inside ChargeBean, holding five strings and three ints. They are parceled
 * in a fixed order: uid, ts_id, sn, amount, price_rmb, then source, status and type. The Parcel
 * constructor reads in exactly that order, so adding a field means changing both methods together.
 * getAmountValue gives a numeric view of the text amount.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargeInfo  implements Parcelable {

    public String uid;
    public String ts_id;

    @Override
    public String toString() {
        return "ChargeInfo{" +
                "uid='" + uid + '\'' +
                ", ts_id='" + ts_id + '\'' +
                ", sn='" + sn + '\'' +
                ", amount='" + amount + '\'' +
                ", price_rmb='" + price_rmb + '\'' +
                ", source=" + source +
                ", status=" + status +
                ", type=" + type +
                '}';
    }

    /**
     * 订购唯一标识
     */
    public String sn;
    /**
     * Kept as text as received and read as a number through getAmountValue.
     */
    public String amount;
    public String price_rmb;
    public int source;
    public int status ;
    public int type ;

    public static final Creator<ChargeInfo> CREATOR = new Creator<ChargeInfo>() {
        @Override
        public ChargeInfo createFromParcel(Parcel in) {
            return new ChargeInfo(in);
        }

        @Override
        public ChargeInfo[] newArray(int size) {
            return new ChargeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.ts_id);
        dest.writeString(this.sn);
        dest.writeString(this.amount);
        dest.writeString(this.price_rmb);
        dest.writeInt(this.source);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
    }

    public ChargeInfo() {
    }

    protected ChargeInfo(Parcel in) {
        this.uid = in.readString();
        this.ts_id = in.readString();
        this.sn = in.readString();
        this.amount = in.readString();
        this.price_rmb = in.readString();
        this.source = in.readInt();
        this.status = in.readInt();
        this.type = in.readInt();
    }

    /**
     * Parses amount as a whole number; "500" gives 500. For null, empty or non-integer text such
     * as "5.0", the exception is caught, its stack trace printed and 0 returned, so 0 can also
     * mean the value was unparsable.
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
}
