/*
 * Response model for charge requests. It extends BaseBean, whose own fields are written and read
 * first, and adds charge_info and hbxt_info. writeToParcel and the Parcel constructor must keep
 * the same order, since a Parcel is read by position. PayChannelType groups channel name strings
 * that nothing in this class reads.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ChargeBean extends BaseBean {

    public ChargeInfo charge_info;
    public HBXTInfo hbxt_info;

    @Override
    public String toString() {
        return "ChargeBean{" +
                "charge_info=" + charge_info +
                ", hbxt_info=" + hbxt_info +
                '}';
    }

    public static final Parcelable.Creator<ChargeBean> CREATOR = new Parcelable.Creator<ChargeBean>() {
        @Override
        public ChargeBean createFromParcel(Parcel in) {
            return new ChargeBean(in);
        }

        @Override
        public ChargeBean[] newArray(int size) {
            return new ChargeBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Flags 0 requests no special write options, and either nested object may be null.
        dest.writeParcelable(this.charge_info, 0);
        dest.writeParcelable(this.hbxt_info, 0);
    }

    public ChargeBean() {
    }

    protected ChargeBean(Parcel in) {
        super(in);
        // readParcelable needs a class loader that can load ChargeInfo; a null written by
        // writeParcelable reads back as null.
        this.charge_info = in.readParcelable(ChargeInfo.class.getClassLoader());
        this.hbxt_info = in.readParcelable(HBXTInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public interface PayChannelType {
        /**
         * 现在支付支付宝渠道
         */
        String NOWPAY_ALIPAY = "xianzai_ali_app";
        /**
         * 现在支付微信渠道
         */
        String NOWPAY_WX = "xianzai_wx_app";

        /**
         * 微信官方支付
         */
        String OFFICIAL_WX = "wechat_hualian_app";
        /**
         * 支付宝官方支付
         */
        String OFFICIAL_ALIPAY = "ali_hualian_app";

        /**
         * 微信官方schema支付
         */
        String OFFICIAL_WX_SCHEMA = "wx_schema";
        /**
         * 支付宝官方schema支付
         */
        String OFFICIAL_ALIPAY_SCHEMA = "ali_schema";
    }
}
