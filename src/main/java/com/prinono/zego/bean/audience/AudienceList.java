/*
 * Holds one page of AuchorBean entries with an offset, an int more flag and list_cap. It parcels
 * them after the BaseBean data in the order list, offset, more, list_cap, and the Parcel
 * constructor reads that same order back.
 */
package com.prinono.zego.bean.audience;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class AudienceList extends BaseBean {

    public List<AuchorBean> list;
    public int offset;
    /**
     * Unlike the boolean flags stored as bytes in the other beans, more is a plain int, so it is
     * written and read with writeInt.
     */
    public int more;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.list);
        dest.writeInt(this.offset);
        dest.writeInt(this.more);
        // list_cap is declared below CREATOR but is still written last, and the constructor reads
        // it last to match.
        dest.writeInt(this.list_cap);
    }

    public AudienceList() {
    }

    protected AudienceList(Parcel in) {
        super(in);
        this.list = in.createTypedArrayList(AuchorBean.CREATOR);
        this.offset = in.readInt();
        this.more = in.readInt();
        this.list_cap = in.readInt();
    }

    public static final Parcelable.Creator<AudienceList> CREATOR = new Parcelable.Creator<AudienceList>() {
        @Override
        public AudienceList createFromParcel(Parcel source) {
            return new AudienceList(source);
        }

        @Override
        public AudienceList[] newArray(int size) {
            return new AudienceList[size];
        }
    };
    public int list_cap;

    @Override
    public int describeContents() {
        return 0;
    }
}
