/*
 * Holds a list of bound-account entries and carries it through an Android Parcel after the base
 * data that BaseBean writes, using BindAccountInfo.CREATOR to rebuild each entry.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class BindAccountData extends BaseBean {
    public List<BindAccountInfo> list;

    protected BindAccountData(Parcel in) {
        super(in);
        // This must come after super(in) because writeToParcel writes the base part first. A null
        // list is written as a count of -1 and comes back as null.
        list = in.createTypedArrayList(BindAccountInfo.CREATOR);
    }

    public BindAccountData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }

    public static final Parcelable.Creator<BindAccountData> CREATOR = new Parcelable.Creator<BindAccountData>() {

        @Override
        public BindAccountData createFromParcel(Parcel in) {
            return new BindAccountData(in);
        }

        @Override
        public BindAccountData[] newArray(int size) {
            return new BindAccountData[size];
        }
    };

}
