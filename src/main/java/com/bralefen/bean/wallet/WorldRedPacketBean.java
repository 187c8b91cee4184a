/*
 * Parcelable page of world red-packet items plus paging data: an offset string, a more flag and a
 * total string. The list is written first as a typed list and rebuilt with
 * WorldRedPacketItemBean.CREATOR, then offset, total and more follow in that order.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class WorldRedPacketBean extends BaseBean {
    public String offset;
    public boolean more;
    public String total;
    public ArrayList<WorldRedPacketItemBean> redpacket_list;

    public WorldRedPacketBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeTypedList(redpacket_list);
        out.writeString(offset);
        out.writeString(total);
        // more is stored as a single byte, 1 or 0, and read back as true for any nonzero byte.
        out.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    protected WorldRedPacketBean(Parcel in) {
        super(in);
        this.redpacket_list = in.createTypedArrayList(WorldRedPacketItemBean.CREATOR);
        this.offset = in.readString();
        this.total = in.readString();
        this.more = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WorldRedPacketBean> CREATOR = new Parcelable.Creator<WorldRedPacketBean>() {


        @Override
        public WorldRedPacketBean createFromParcel(Parcel in) {
            return new WorldRedPacketBean(in);
        }

        @Override
        public WorldRedPacketBean[] newArray(int size) {
            return new WorldRedPacketBean[size];
        }
    };

    public int describeContents() {
        return 0;
    }
}
