/*
 * Bundles a ProomInfo, a list of CateInfo and two boolean flags, and carries them through a Parcel
 * after BaseBean's own fields. writeToParcel and the Parcel constructor keep one order: superclass
 * data, prinfo, cate, then each flag as one byte. Moving a step on one side only would misread
 * every later field.
 */
package com.bralefen.proom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class AuthorRoomInfo extends BaseBean {

    public ProomInfo prinfo;

    public List<CateInfo> cate;

    public boolean show_push_radio;//是否显示推音频开关
    public boolean can_change_tags;//是否可以修改标签

    /**
     * True only when cate is non-null and has at least one entry; entries are not checked with
     * CateInfo.isValid.
     */
    public boolean hasTags() {
        return (cate != null && cate.size() > 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.prinfo, flags);
        dest.writeTypedList(this.cate);
        dest.writeByte(this.show_push_radio ? (byte) 1 : (byte) 0);
        dest.writeByte(this.can_change_tags ? (byte) 1 : (byte) 0);
    }

    public AuthorRoomInfo() {
    }

    protected AuthorRoomInfo(Parcel in) {
        super(in);
        this.prinfo = in.readParcelable(ProomInfo.class.getClassLoader());
        // Each element is rebuilt through CateInfo.CREATOR, and a null list written by
        // writeTypedList comes back null.
        this.cate = in.createTypedArrayList(CateInfo.CREATOR);
        this.show_push_radio = in.readByte() != 0;
        this.can_change_tags = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AuthorRoomInfo> CREATOR = new Parcelable.Creator<AuthorRoomInfo>() {
        @Override
        public AuthorRoomInfo createFromParcel(Parcel source) {
            return new AuthorRoomInfo(source);
        }

        @Override
        public AuthorRoomInfo[] newArray(int size) {
            return new AuthorRoomInfo[size];
        }
    };
}
