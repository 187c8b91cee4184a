/*
 * Parcelable holder for a buff sender list: the buff total already given, the round's end time and
 * the sender entries. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them, after the BaseBean part, so the two must change together. CREATOR rebuilds
 * instances through that constructor.
 */
package com.bralefen.lashou.view.buff;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

class BuffSenderListBean extends BaseBean {
    /**
     * 已赠送的buff值
     */
    int total_num;
    /**
     * 本轮buff结束的时间
     */
    long total_endtime;
    /**
     * The typed-list calls write a null list and read it back as null.
     */
    List<BuffSenderBean> list;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.total_num);
        dest.writeLong(this.total_endtime);
        dest.writeTypedList(this.list);
    }

    public BuffSenderListBean() {
    }

    protected BuffSenderListBean(Parcel in) {
        super(in);
        this.total_num = in.readInt();
        this.total_endtime = in.readLong();
        this.list = in.createTypedArrayList(BuffSenderBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BuffSenderListBean> CREATOR = new Parcelable.Creator<BuffSenderListBean>() {
        @Override
        public BuffSenderListBean createFromParcel(Parcel source) {
            return new BuffSenderListBean(source);
        }

        @Override
        public BuffSenderListBean[] newArray(int size) {
            return new BuffSenderListBean[size];
        }
    };
}
