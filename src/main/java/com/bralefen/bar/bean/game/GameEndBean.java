/*
 * Parcelable result bean holding a single res string after the base-class data. writeToParcel and
 * the Parcel constructor each call super first, so the string sits after whatever the base class
 * stores.
 */
package com.bralefen.bar.bean.game;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class GameEndBean extends BaseBean {
    public GameEndBean() {super();}

    public String res;
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.res);
    }

    protected GameEndBean(Parcel in) {
        super(in);
        this.res = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameEndBean> CREATOR = new Creator<GameEndBean>() {
        @Override
        public GameEndBean createFromParcel(Parcel source) {
            return new GameEndBean(source);
        }

        @Override
        public GameEndBean[] newArray(int size) {
            return new GameEndBean[size];
        }
    };
}
