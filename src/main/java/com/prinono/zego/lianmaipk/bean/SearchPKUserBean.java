/*
 * Result of a PK user search: a user list, an int paging offset and a more flag, parcelled after
 * BaseBean's own fields.
 */
package com.prinono.zego.lianmaipk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.FightAuthorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * @ClassName SearchPKUserBean
 * @Description 搜索用户的bean
 */
public class SearchPKUserBean extends BaseBean {

    public List<FightAuthorBean> users;
    public int offset;
    public boolean more;

    public SearchPKUserBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.users);
        dest.writeInt(this.offset);
        // more goes out as byte 1 or 0 and is read back as true for any nonzero byte.
        dest.writeByte(this.more ? (byte) 1 : (byte) 0);
    }

    protected SearchPKUserBean(Parcel in) {
        // Reads in exactly the write order: base fields, users, offset, then the more byte;
        // reordering either side shifts every later field.
        super(in);
        this.users = in.createTypedArrayList(FightAuthorBean.CREATOR);
        this.offset = in.readInt();
        this.more = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SearchPKUserBean> CREATOR = new Parcelable.Creator<SearchPKUserBean>() {
        @Override
        public SearchPKUserBean createFromParcel(Parcel source) {
            return new SearchPKUserBean(source);
        }

        @Override
        public SearchPKUserBean[] newArray(int size) {
            return new SearchPKUserBean[size];
        }
    };
}
