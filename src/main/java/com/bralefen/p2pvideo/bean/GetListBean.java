/*
 * Holds one page of a list response: paging values (offset, more, size, total), a title, banners
 * with a banner_position, corners and the BeanList entries. After the BaseBean part, fields are
 * written and read in one shared order, and the three lists are typed lists rebuilt through each
 * element type's CREATOR.
 */
package com.bralefen.p2pvideo.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GetListBean extends BaseBean {

    public String offset;
    public boolean more;
    public int size;
    public String title;
    public int total;
    public List<Banner> banner;
    public int banner_position;
    public List<Corner> corner;
    public List<BeanList> list;

    public GetListBean() {
        // list starts null, and a null typed list is written as a null marker and read back as
        // null.
        list = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.offset);
        // A boolean travels as one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeInt(this.size);
        dest.writeString(this.title);
        dest.writeInt(this.total);
        dest.writeTypedList(this.banner);
        dest.writeInt(this.banner_position);
        dest.writeTypedList(this.corner);
        dest.writeTypedList(this.list);
    }

    protected GetListBean(Parcel in) {
        super(in);
        this.offset = in.readString();
        this.more = in.readByte() != 0;
        this.size = in.readInt();
        this.title = in.readString();
        this.total = in.readInt();
        this.banner = in.createTypedArrayList(Banner.CREATOR);
        this.banner_position = in.readInt();
        this.corner = in.createTypedArrayList(Corner.CREATOR);
        this.list = in.createTypedArrayList(BeanList.CREATOR);
    }

    public static final Creator<GetListBean> CREATOR = new Creator<GetListBean>() {
        public GetListBean createFromParcel(Parcel source) {
            return new GetListBean(source);
        }

        public GetListBean[] newArray(int size) {
            return new GetListBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
