/*
 * Holds one page of author orders and moves it through an Android Parcel. The parent's fields go
 * first, then the item list, the offset and the more flag, and the Parcel constructor reads them
 * back in that same order.
 */
package com.bralefen.focuslottery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class AuthorOrdersBean extends BaseBean implements Parcelable {

    public List<Item> items = null;
    public String offset;
    public boolean more;

    public AuthorOrdersBean() {
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(items);
        dest.writeString(offset);
        // The flag is stored as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(more ? (byte) 1 : (byte) 0);
    }

    protected AuthorOrdersBean(Parcel in) {
        super(in);
        this.items = in.createTypedArrayList(Item.CREATOR);
        this.offset = in.readString();
        this.more = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AuthorOrdersBean> CREATOR =
        new Parcelable.Creator<AuthorOrdersBean>() {
            @Override public AuthorOrdersBean createFromParcel(Parcel source) {
                return new AuthorOrdersBean(source);
            }

            @Override public AuthorOrdersBean[] newArray(int size) {
                return new AuthorOrdersBean[size];
            }
        };
}
