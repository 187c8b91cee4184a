/*
 * Carries two boolean flags on top of the BaseBean parcel data. writeToParcel lets the superclass
 * write first and then adds each flag as one byte; the Parcel constructor reads back in the same
 * order through CREATOR.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class RealNameBean extends BaseBean {

    public boolean iscert;
    public boolean isadult;

    public static final Parcelable.Creator<RealNameBean> CREATOR = new Parcelable.Creator<RealNameBean>() {
        @Override
        public RealNameBean createFromParcel(Parcel source) {
            return createBeanFromParcel(source);
        }

        @Override
        public RealNameBean[] newArray(int size) {
            return createBeanArray(size);
        }

        public RealNameBean createBeanFromParcel(Parcel source) {
            return new RealNameBean(source);
        };

        public RealNameBean[] createBeanArray(int size) {
            return new RealNameBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each boolean is written as a single byte, 1 for true and 0 for false; the reader treats
        // any nonzero byte as true.
        dest.writeByte(iscert ? (byte) 1 : (byte) 0);
        dest.writeByte(isadult ? (byte) 1 : (byte) 0);
    }

    public RealNameBean() {

    }

    protected RealNameBean(Parcel in) {
        // The superclass must read its own fields first, so that the two flag bytes are taken from
        // the right position in the parcel.
        super(in);
        this.iscert = in.readByte() != 0;
        this.isadult = in.readByte() != 0;
    }
}
