/*
 * Wraps a list of LiveActivityLabelBean items in a Parcelable bean, so that the list can travel
 * through a Parcel after whatever BaseBean itself writes.
 */
package com.bralefen.views.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class LiveActivityLabelListBean extends BaseBean {

    public List<LiveActivityLabelBean> list;

    @Override
    public String toString() {
        return "LiveActivityLabelListBean{" +
                "list=" + list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields are written first and the list last. The Parcel constructor reads
        // them in the same order, so the two methods must change together.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.list);
    }

    public LiveActivityLabelListBean() {
    }

    protected LiveActivityLabelListBean(Parcel in) {
        super(in);
        // createTypedArrayList rebuilds each element through LiveActivityLabelBean.CREATOR,
        // matching writeTypedList above. A null list written there comes back as null.
        this.list = in.createTypedArrayList(LiveActivityLabelBean.CREATOR);
    }

    public static final Parcelable.Creator<LiveActivityLabelListBean> CREATOR = new Parcelable.Creator<LiveActivityLabelListBean>() {
        @Override
        public LiveActivityLabelListBean[] newArray(int size) {
            return new LiveActivityLabelListBean[size];
        }

        @Override
        public LiveActivityLabelListBean createFromParcel(Parcel source) {
            return new LiveActivityLabelListBean(source);
        }
    };
}
