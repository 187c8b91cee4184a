/*
 * Carries one boolean flag through a Parcel after BaseBean's own fields. The Parcel constructor
 * must read in the same order that writeToParcel writes.
 */
package com.bralefen.live.commnet;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class CommentSetBean extends BaseBean implements Parcelable/**评论的设置*/{
    boolean play = false;
    public CommentSetBean(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stored as one byte, 1 for true and 0 for false, and any nonzero byte reads back as true.
        // It is written after the superclass data, so it must be read after super(in).
        dest.writeByte(this.play ? (byte) 1 : (byte) 0);
    }

    protected CommentSetBean(Parcel in) {
        super(in);
        this.play = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommentSetBean> CREATOR = new Creator<CommentSetBean>() {
        @Override
        public CommentSetBean createFromParcel(Parcel source) {
            return new CommentSetBean(source);
        }

        @Override
        public CommentSetBean[] newArray(int size) {
            return new CommentSetBean[size];
        }
    };
}
