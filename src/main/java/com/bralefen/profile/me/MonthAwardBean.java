/*
 * Parcelable bean that holds one bonus amount as a long, on top of the fields BaseBean writes.
 */
package com.bralefen.profile.me;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class MonthAwardBean extends BaseBean {

    public long bonus;


    public MonthAwardBean() {
    }

    @Override
    public String toString() {
        return "MonthAwardBean{" +
                "bonus=" + bonus +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first and bonus goes last; the Parcel constructor reads in the
        // same order, and changing only one side would misread the data.
        super.writeToParcel(dest, flags);
        dest.writeLong(bonus);
    }

    protected MonthAwardBean(Parcel in) {
        super(in);
        bonus = in.readLong();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MonthAwardBean> CREATOR = new Parcelable.Creator<MonthAwardBean>() {
        @Override
        public MonthAwardBean createFromParcel(Parcel in) {
            return new MonthAwardBean(in);
        }

        @Override
        public MonthAwardBean[] newArray(int size) {
            return new MonthAwardBean[size];
        }
    };
}
