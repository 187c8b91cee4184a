/*
 * Holds one fan club price option: a day count, an amount and a ratio, parceled as int, int, float
 * in that order. DEFAULT_PRICE_COUNT and DEFAULT_SELECT_PRICE_INDEX are constants for callers;
 * nothing in this class uses them.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class FansGroupPriceBean extends BaseBean implements Parcelable {
    public static final int DEFAULT_PRICE_COUNT = 3;
    public static final int DEFAULT_SELECT_PRICE_INDEX = 0;

    public int day;
    public int amount;
    public float ratio;

    public FansGroupPriceBean() {
    }

    /**
     * Convenience constructor for building options directly, for example (30, amount, ratio).
     */
    public FansGroupPriceBean(int day, int amount, float ratio) {
        this.day = day;
        this.amount = amount;
        this.ratio = ratio;
    }

    /**
     * Readable form for logs, for example FansGroupPriceBean{day=30, amount=100, ratio=1.0}.
     */
    @Override
    public String toString() {
        return "FansGroupPriceBean{" +
                "day=" + day +
                ", amount=" + amount +
                ", ratio=" + ratio +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only these three fields; the Parcel constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.day);
        dest.writeInt(this.amount);
        dest.writeFloat(this.ratio);
    }

    protected FansGroupPriceBean(Parcel in) {
        this.day = in.readInt();
        this.amount = in.readInt();
        this.ratio = in.readFloat();
    }

    public static final Parcelable.Creator<FansGroupPriceBean> CREATOR = new Parcelable.Creator<FansGroupPriceBean>() {
        @Override
        public FansGroupPriceBean createFromParcel(Parcel source) {
            return new FansGroupPriceBean(source);
        }

        @Override
        public FansGroupPriceBean[] newArray(int size) {
            return new FansGroupPriceBean[size];
        }
    };
}
