/*
 * Holds one page of gift records together with paging values (total, more, offset) and a
 * show_send_btn flag. It moves across a Parcel after the base-class part. The Parcel constructor
 * and readFromParcel read the fields in the same order that writeToParcel writes them, so any new
 * field must go in the same place in all three.
 */
package com.pelmevio.giftrecord;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class GiftRecordBean extends BaseBean {

    public List<GiftRecordItemBean> list;

    public int total;
    public boolean more;
    public int offset;
    public boolean show_send_btn;



    public GiftRecordBean(){

    }

    protected GiftRecordBean(Parcel in) {
        super(in);
        list = in.createTypedArrayList(GiftRecordItemBean.CREATOR);
        total=in.readInt();
        // Booleans travel as a single byte: writeToParcel writes 1 or 0, and any non-zero byte
        // reads back as true.
        more=in.readByte() != 0;
        offset=in.readInt();
        show_send_btn=in.readByte() != 0;
    }


    public static final Parcelable.Creator<GiftRecordBean> CREATOR = new Parcelable.Creator<GiftRecordBean>() {

        @Override
        public GiftRecordBean createFromParcel(Parcel in) {
            return new GiftRecordBean(in);
        }

        @Override
        public GiftRecordBean[] newArray(int size) {
            return new GiftRecordBean[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeTypedList(list);
        out.writeInt(total);
        out.writeByte((byte) (more ? 1 : 0));
        out.writeInt(offset);
        out.writeByte((byte) (show_send_btn ? 1 : 0));
    }

    /**
     * Reads only this class's own fields and not the base-class part, so the parcel must already
     * be positioned past the base data.
     */
    public void readFromParcel(Parcel in) {
        list=in.createTypedArrayList(GiftRecordItemBean.CREATOR);
        total=in.readInt();
        more=in.readByte() != 0;
        offset=in.readInt();
        show_send_btn=in.readByte() != 0;
    }

}
