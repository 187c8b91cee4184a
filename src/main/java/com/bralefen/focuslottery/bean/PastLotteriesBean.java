/*
 * Holds one page of past lottery rounds together with the paging offset, num and more flag,
 * parcelled after the parent's fields.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class PastLotteriesBean extends BaseBean implements Parcelable {
    public String offset;
    public String num;
    public boolean more;
    public List<InfoList> list = null;

    public PastLotteriesBean() {
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The order here is parent, offset, num, more, then list, unlike AuthorOrdersBean, where the
     * list comes first; each class only has to match its own constructor, which reads the same
     * sequence.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.offset);
        dest.writeString(this.num);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeTypedList(list);
    }

    protected PastLotteriesBean(Parcel in) {
        super(in);
        this.offset = in.readString();
        this.num = in.readString();
        this.more = in.readByte() != 0;
        // Each entry is rebuilt through InfoList.CREATOR, so its expand flag starts out true
        // again.
        this.list = in.createTypedArrayList(InfoList.CREATOR);
    }

    public static final Parcelable.Creator<PastLotteriesBean> CREATOR =
        new Parcelable.Creator<PastLotteriesBean>() {
            @Override public PastLotteriesBean createFromParcel(Parcel source) {
                return new PastLotteriesBean(source);
            }

            @Override public PastLotteriesBean[] newArray(int size) {
                return new PastLotteriesBean[size];
            }
        };
}
