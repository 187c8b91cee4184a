/*
 * Holds three public strings (source, rid, name), used as the elements of the binds lists in
 * BindsData and UserBean. writeToParcel lets BaseBean write its state first and then writes the
 * three strings. The Parcel constructor reads them back in exactly that order, so the two must
 * change together.
 */
package com.bralefen.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class BindBean extends BaseBean {
    public String source;
    public String rid;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(source);
        dest.writeString(rid);
        dest.writeString(name);
    }

    public BindBean() {
    }

    protected BindBean(Parcel in) {
        super(in);
        source = in.readString();
        rid = in.readString();
        name = in.readString();
    }

    public static final Parcelable.Creator<BindBean> CREATOR = new Parcelable.Creator<BindBean>() {
        @Override
        public BindBean createFromParcel(Parcel source) {
            return new BindBean(source);
        }

        @Override
        public BindBean[] newArray(int size) {
            return new BindBean[size];
        }
    };
}
