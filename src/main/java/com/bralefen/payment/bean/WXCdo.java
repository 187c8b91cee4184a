/*
 * Holds three string fields of a payment result and carries them between Android components as a
 * Parcelable, with two checks that match channel_type against fixed constants. The fields are
 * public and set directly, and the Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WXCdo implements Parcelable {

    private final static String TYPE_IPAY = "IPAY_WEIXIN";
    private final static String TYPE_HEEPAY = "HEEPAY_WEIXIN";

    public String bank_trade_code;
    public String inner_trade_code;
    public String channel_type;

    public WXCdo() {
    }

    @Override
    public String toString() {
        return "WXCdo{" +
                "bank_trade_code='" + bank_trade_code + '\'' +
                ", inner_trade_code='" + inner_trade_code + '\'' +
                ", channel_type='" + channel_type + '\'' +
                '}';
    }

    /**
     * Reads the strings in the exact order writeToParcel writes them; reordering either side would
     * swap fields after unparceling.
     */
    public WXCdo(Parcel in) {
        bank_trade_code = in.readString();
        inner_trade_code = in.readString();
        channel_type = in.readString();
    }

    public static final Creator<WXCdo> CREATOR = new Creator<WXCdo>() {
        @Override
        public WXCdo createFromParcel(Parcel in) {
            return new WXCdo(in);
        }

        @Override
        public WXCdo[] newArray(int size) {
            return new WXCdo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bank_trade_code);
        dest.writeString(inner_trade_code);
        dest.writeString(channel_type);
    }

    /**
     * Calling equals on the constant keeps this false, not throwing, when channel_type is null.
     */
    public boolean isIPay() {
        return TYPE_IPAY.equals(channel_type);
    }

    public boolean isHeepay() {
        return TYPE_HEEPAY.equals(channel_type);
    }
}
