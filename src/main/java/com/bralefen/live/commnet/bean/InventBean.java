/*
 * Couples an AuchorBean user record with an invite id string and carries both through a Parcel
 * after BaseBean's own fields.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class InventBean extends BaseBean implements Parcelable {
    public AuchorBean userInfo;
    public String inviteid;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The nested bean is written as a Parcelable and restored with AuchorBean's class loader,
        // and a null userInfo comes back null. The user is written first and the invite id second,
        // matching the order the Parcel constructor reads them.
        dest.writeParcelable(this.userInfo, flags);
        dest.writeString(this.inviteid);
    }

    public InventBean() {
    }

    protected InventBean(Parcel in) {
        super(in);
        this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
        this.inviteid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InventBean> CREATOR = new Creator<InventBean>() {
        @Override
        public InventBean createFromParcel(Parcel source) {
            return new InventBean(source);
        }

        @Override
        public InventBean[] newArray(int size) {
            return new InventBean[size];
        }
    };
}
