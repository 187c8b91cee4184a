/*
 * Holds a single AuchorBean user and parcels it after the BaseBean state, reading it back in the
 * same order through the Parcel constructor that CREATOR calls.
 */
package com.bralefen.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class ChangeUserBean extends BaseBean {
    public AuchorBean user;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.user, flags);
    }

    public ChangeUserBean() {
    }

    protected ChangeUserBean(Parcel in) {
        super(in);
        // The AuchorBean class loader lets readParcelable find the nested type's CREATOR; a null
        // user written by writeParcelable reads back as null.
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChangeUserBean> CREATOR = new Parcelable.Creator<ChangeUserBean>() {
        @Override
        public ChangeUserBean createFromParcel(Parcel source) {
            return new ChangeUserBean(source);
        }

        @Override
        public ChangeUserBean[] newArray(int size) {
            return new ChangeUserBean[size];
        }
    };
}
