/*
 * Wraps a list of BindBean entries so it can travel through a Parcel: the BaseBean state is
 * written first, then the list as a typed list, and the Parcel constructor reads both back in the
 * same order.
 */
package com.bralefen.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class BindsData extends BaseBean {
    public ArrayList<BindBean> binds;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.binds);
    }

    public BindsData() {
    }

    protected BindsData(Parcel in) {
        super(in);
        // Each element is rebuilt through BindBean.CREATOR; a null list written with
        // writeTypedList comes back as null, not as an empty list.
        this.binds = in.createTypedArrayList(BindBean.CREATOR);
    }

    public static final Parcelable.Creator<BindsData> CREATOR = new Parcelable.Creator<BindsData>() {
        @Override
        public BindsData createFromParcel(Parcel source) {
            return new BindsData(source);
        }

        @Override
        public BindsData[] newArray(int size) {
            return new BindsData[size];
        }
    };
}
