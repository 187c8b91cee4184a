/*
 * One page of a district ranking response: paging offset, a more flag, the caller's own entry, the
 * ranked list and a location label. It is Parcelable in the same pattern as DistrictRankBean:
 * fields are written after the superclass in a fixed order and read back in that order by the
 * protected constructor that CREATOR calls.
 */
package com.bralefen.districtrank.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class DistrictRankListBean extends BaseBean {
    public int offset;
    public boolean more;
    public DistrictRankBean my;  //如果没有排名，就是null
    public ArrayList<DistrictRankBean> list;
    public String locationtext; //如: 北京市

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.offset);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        // writeParcelable records a null marker when my is null, so readParcelable returns null
        // and the no-rank case survives the round trip; reading uses DistrictRankBean's class
        // loader.
        dest.writeParcelable(this.my, flags);
        // Elements are written with their own writeToParcel and no class name, and read back with
        // DistrictRankBean.CREATOR, so each must be exactly that type. A null list is written as a
        // marker and createTypedArrayList returns null for it.
        dest.writeTypedList(list);
        dest.writeString(locationtext);
    }

    public DistrictRankListBean() {
    }

    protected DistrictRankListBean(Parcel in) {
        super(in);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
        this.my = in.readParcelable(DistrictRankBean.class.getClassLoader());
        this.list = in.createTypedArrayList(DistrictRankBean.CREATOR);
        this.locationtext = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DistrictRankListBean> CREATOR = new Parcelable.Creator<DistrictRankListBean>() {
        public DistrictRankListBean parseListBean(Parcel source) {
            return new DistrictRankListBean(source);
        }

        public DistrictRankListBean[] newListBeanArray(int size) {
            return new DistrictRankListBean[size];
        }

        @Override
        public DistrictRankListBean createFromParcel(Parcel source) {
            return parseListBean(source);
        }

        @Override
        public DistrictRankListBean[] newArray(int size) {
            return newListBeanArray(size);
        }
    };
}
