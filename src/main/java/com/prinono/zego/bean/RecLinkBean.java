/*
 * Holds one page of SlaveLink items together with its paging state: offset, a more flag and total.
 * It parcels them after the BaseBean data. The fields are private and are reached only through
 * plain getters and setters. writeToParcel and the Parcel constructor must keep the same sequence:
 * parent data, offset, more, total, list.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.link.SlaveLink;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class RecLinkBean extends BaseBean {
    private int offset;
    private boolean more;
    private int total;
    private List<SlaveLink> list;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<SlaveLink> getList() {
        return list;
    }

    public void setList(List<SlaveLink> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.offset);
        // Parcel has no boolean writer here, so the flag is stored as byte 1 or 0; on reading, any
        // nonzero byte becomes true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.total);
        // A null list is written as length -1 and comes back as null; each element is written by
        // SlaveLink's own writeToParcel.
        dest.writeTypedList(this.list);
    }

    public RecLinkBean() {
    }

    protected RecLinkBean(Parcel in) {
        super(in);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
        this.total = in.readInt();
        // Each element is rebuilt with SlaveLink.CREATOR, which must read what SlaveLink wrote.
        this.list = in.createTypedArrayList(SlaveLink.CREATOR);
    }

    public static final Parcelable.Creator<RecLinkBean> CREATOR = new Parcelable.Creator<RecLinkBean>() {
        @Override
        public RecLinkBean createFromParcel(Parcel source) {
            return new RecLinkBean(source);
        }

        @Override
        public RecLinkBean[] newArray(int size) {
            return new RecLinkBean[size];
        }
    };
}
