/*
 * Pairs a status integer with a price integer and parcels them after BaseBean's fields. Both
 * fields are package-private, so only code in this package sets them directly.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class GetSetting extends BaseBean implements Parcelable{
    int status;
    int price;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The status is written first, then the price. The Parcel constructor reads the two ints
        // in this same order after super(in), so swapping either side would silently exchange the
        // values.
        dest.writeInt(this.status);
        dest.writeInt(this.price);
    }

    public GetSetting() {
    }

    protected GetSetting(Parcel in) {
        super(in);
        this.status = in.readInt();
        this.price = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetSetting> CREATOR = new Creator<GetSetting>() {
        @Override
        public GetSetting createFromParcel(Parcel source) {
            return new GetSetting(source);
        }

        @Override
        public GetSetting[] newArray(int size) {
            return new GetSetting[size];
        }
    };
}
