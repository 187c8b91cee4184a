/*
 * Payment result holding an error code and message, an optional prepayId and a type. The only
 * public constructor takes the type. The Parcel constructor restores all four fields in write
 * order: errno, errmsg, prepayId, type. toString leaves out prepayId.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PayResultEventBean implements Parcelable {
    public interface PayType{
        int OFFICIAL_WX = 0;//华联微信支付
    }
    public int errno;
    public String errmsg;
    /**
     * prepayId 微信支付时用到的预订单id
     */
    public String prepayId;
    /**
     * 用于区分支付类型
     */
    public int type = 0;

    @Override
    public String toString() {
        return "PayResultEventBean{" +
                "errno=" + errno +
                ", errmsg='" + errmsg + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * Both constructors set type, so the field initializer of 0 is always overwritten.
     * PayType.OFFICIAL_WX is also 0, so passing it gives the same value as that initializer.
     */
    public PayResultEventBean(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errno);
        dest.writeString(this.errmsg);
        dest.writeString(this.prepayId);
        dest.writeInt(this.type);
    }

    protected PayResultEventBean(Parcel in) {
        this.errno = in.readInt();
        this.errmsg = in.readString();
        this.prepayId = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<PayResultEventBean> CREATOR = new Creator<PayResultEventBean>() {
        @Override
        public PayResultEventBean createFromParcel(Parcel source) {
            return new PayResultEventBean(source);
        }

        @Override
        public PayResultEventBean[] newArray(int size) {
            return new PayResultEventBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
