/*
 * Wraps a list of AreaControllerUserBean as a Parcelable; the superclass fields are written and
 * read before the list, in matching order.
 */
package com.bralefen.live.areacontroller;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class AreaControllerListBean extends BaseBean {
    public List<AreaControllerUserBean> list;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }

    public AreaControllerListBean() {
    }

    public static final Parcelable.Creator<AreaControllerListBean> CREATOR = new Parcelable.Creator<AreaControllerListBean>() {
        @Override
        public AreaControllerListBean createFromParcel(Parcel in) {
            return new AreaControllerListBean(in);
        }

        @Override
        public AreaControllerListBean[] newArray(int size) {
            return new AreaControllerListBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    protected AreaControllerListBean(Parcel in) {
        super(in);
        // Rebuilds the list with AreaControllerUserBean.CREATOR, which must match the element type
        // that writeTypedList wrote.
        list = in.createTypedArrayList(AreaControllerUserBean.CREATOR);
    }
}
