/*
 * Holds a singer-list response: recommended and regular singers as separate lists, plus version
 * and paging fields, all passed through a Parcel after BaseBean's fields.
 */
package com.bralefen.music.chooseasong.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class SingersBean extends BaseBean{
    public ArrayList<SingerBean> recommends;
    public ArrayList<SingerBean> singers;
    public String version;
    public boolean more;
    public String offset;

    public SingersBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The two lists are written as recommends and then singers. The Parcel constructor must
        // read them in that same order, since nothing in the stream marks which list is which.
        dest.writeTypedList(this.recommends);
        dest.writeTypedList(this.singers);
        dest.writeString(this.version);
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
        dest.writeString(this.offset);
    }

    protected SingersBean(Parcel in) {
        super(in);
        // Each element is rebuilt by SingerBean's Parcel constructor, so firstchar is null in
        // these copies.
        this.recommends = in.createTypedArrayList(SingerBean.CREATOR);
        this.singers = in.createTypedArrayList(SingerBean.CREATOR);
        this.version = in.readString();
        this.more = in.readByte() != 0;
        this.offset = in.readString();
    }

    public static final Parcelable.Creator<SingersBean> CREATOR = new Parcelable.Creator<SingersBean>() {
        @Override
        public SingersBean createFromParcel(Parcel source) {
            return new SingersBean(source);
        }

        @Override
        public SingersBean[] newArray(int size) {
            return new SingersBean[size];
        }
    };
}
