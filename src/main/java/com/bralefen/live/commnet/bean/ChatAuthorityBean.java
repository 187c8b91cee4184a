/*
 * Groups a space integer with a Words object and a Limit object and moves them through a Parcel,
 * nesting the two objects as Parcelables.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class ChatAuthorityBean extends BaseBean implements Parcelable{
    public int space;
    public Words words;
    public Limit limit;
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int, then words, then limit, which is the order the Parcel constructor reads them.
        // Each nested object is rebuilt through its own CREATOR using its class's loader, and a
        // null child is written and read back as null.
        dest.writeInt(this.space);
        dest.writeParcelable(this.words, flags);
        dest.writeParcelable(this.limit, flags);
    }

    public ChatAuthorityBean() {
    }

    protected ChatAuthorityBean(Parcel in) {
        this.space = in.readInt();
        this.words = in.readParcelable(Words.class.getClassLoader());
        this.limit = in.readParcelable(Limit.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChatAuthorityBean> CREATOR = new Parcelable.Creator<ChatAuthorityBean>() {
        @Override
        public ChatAuthorityBean createFromParcel(Parcel source) {
            return new ChatAuthorityBean(source);
        }

        @Override
        public ChatAuthorityBean[] newArray(int size) {
            return new ChatAuthorityBean[size];
        }
    };
}
