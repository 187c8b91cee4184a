/*
 * Holds one title award: its name, link, gift id and the sending and receiving users. It travels
 * as a Parcelable on top of BaseBean. The superclass writes its data first and reads it first, and
 * the subclass fields follow in a fixed order.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class GiftTitleBean extends BaseBean {
    public String title_name;
    public String title_link;
    public String giftid;
    public AuchorBean title_sender;
    public AuchorBean title_receiver;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must run before the subclass fields, because the Parcel constructor calls super(in)
        // first and reads the same layout.
        super.writeToParcel(dest, flags);
        dest.writeString(this.title_name);
        dest.writeString(this.title_link);
        dest.writeString(this.giftid);
        dest.writeParcelable(this.title_sender, flags);
        dest.writeParcelable(this.title_receiver, flags);
    }

    public GiftTitleBean() {
    }

    protected GiftTitleBean(Parcel in) {
        super(in);
        this.title_name = in.readString();
        this.title_link = in.readString();
        this.giftid = in.readString();
        // Users come back in the order they were written: sender first, then receiver. A null user
        // written here reads back as null.
        this.title_sender = in.readParcelable(AuchorBean.class.getClassLoader());
        this.title_receiver = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GiftTitleBean> CREATOR = new Parcelable.Creator<GiftTitleBean>() {
        public GiftTitleBean createFromParcel(Parcel source) {
            return new GiftTitleBean(source);
        }

        public GiftTitleBean[] newArray(int size) {
            return new GiftTitleBean[size];
        }
    };
}
