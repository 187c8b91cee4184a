/*
 * Carries a price string, a status integer and a list of choice prices through a Parcel after
 * BaseBean's own fields.
 */
package com.bralefen.live.commnet.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class P2PSetBean extends BaseBean implements Parcelable{
    public String price;
    public int status;
    public List<String> choice_price;
    public P2PSetBean(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.price);
        dest.writeInt(this.status);
        // The list is written with its length first, and createStringArrayList rebuilds it as a
        // new ArrayList on read. A null list comes back null. The price, then the status, then the
        // list must stay in the order the Parcel constructor reads them.
        dest.writeStringList(this.choice_price);
    }

    protected P2PSetBean(Parcel in) {
        super(in);
        this.price = in.readString();
        this.status = in.readInt();
        this.choice_price = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<P2PSetBean> CREATOR = new Creator<P2PSetBean>() {
        @Override
        public P2PSetBean createFromParcel(Parcel source) {
            return new P2PSetBean(source);
        }

        @Override
        public P2PSetBean[] newArray(int size) {
            return new P2PSetBean[size];
        }
    };
}
