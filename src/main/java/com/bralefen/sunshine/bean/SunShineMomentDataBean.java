/*
 * Holds one page of moment data: a ranking list, a feed summary, a paging offset and a flag that
 * says whether more data exists. It is passed through a Parcel on top of whatever BaseBean writes.
 * The base class fields come first in both directions, so super.writeToParcel and super(in) must
 * stay the first step. After them, each field must be read in the order it was written.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.IParser;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

import org.json.JSONObject;

public class SunShineMomentDataBean extends BaseBean {
    public ArrayList<SunShineMomentItemRankBean> rank;
    public SunShineMomentFeedsBean feeds;
    public int offset;
    public boolean more;

    public SunShineMomentDataBean() {
    }

    public static class SunShineMomentDataBeanParser
            implements IParser {
        public SunShineMomentDataBean parseObject(JSONObject json) {
            return parse(json);
        }

        public SunShineMomentDataBean parse(JSONObject o) {
            return null;
        }

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList writes a null list as a length of -1. createTypedArrayList turns that
        // back into null, so a missing rank list survives the round trip as null, not as an empty
        // list.
        dest.writeTypedList(this.rank);
        dest.writeParcelable(this.feeds, flags);
        dest.writeInt(this.offset);
        // The boolean is stored as one byte. The constructor treats any non-zero byte as true.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    protected SunShineMomentDataBean(Parcel in) {
        super(in);
        this.rank = in.createTypedArrayList(SunShineMomentItemRankBean.CREATOR);
        // writeParcelable stores the class name ahead of the data, so the feed type's class loader
        // is supplied to resolve it. A null feeds value reads back as null.
        this.feeds = in.readParcelable(SunShineMomentFeedsBean.class.getClassLoader());
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SunShineMomentDataBean> CREATOR = new Parcelable.Creator<SunShineMomentDataBean>() {
        @Override
        public SunShineMomentDataBean createFromParcel(Parcel source) {
            return new SunShineMomentDataBean(source);
        }

        @Override
        public SunShineMomentDataBean[] newArray(int size) {
            return new SunShineMomentDataBean[size];
        }
    };
}
