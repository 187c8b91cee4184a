/*
 * Holds a status code, a text and a jump_url and carries them through a Parcel after BaseBean's
 * own data, with the same field order when writing and on both reading paths.
 */
package com.bralefen.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class NobleSettingUpdateBean extends BaseBean {
    /**
     * status : 1
     * text : 已显示
     * jump_url :
     */

    public int status;
    public String text;
    public String jump_url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status);
        dest.writeString(this.text);
        dest.writeString(this.jump_url);
    }

    /**
     * This reads only the three own fields, with no BaseBean data before them, and overwrites
     * status, text and jump_url in place.
     */
    public void readFromParcel(Parcel in) {
        this.status = in.readInt();
        this.text = in.readString();
        this.jump_url = in.readString();
    }

    public NobleSettingUpdateBean() {
    }

    protected NobleSettingUpdateBean(Parcel in) {
        super(in);
        // These are read after super(in) to match writeToParcel, which writes the base data before
        // status.
        this.status = in.readInt();
        this.text = in.readString();
        this.jump_url = in.readString();
    }

    public static final Parcelable.Creator<NobleSettingUpdateBean> CREATOR = new Parcelable.Creator<NobleSettingUpdateBean>() {
        @Override
        public NobleSettingUpdateBean createFromParcel(Parcel source) {
            return new NobleSettingUpdateBean(source);
        }

        @Override
        public NobleSettingUpdateBean[] newArray(int size) {
            return new NobleSettingUpdateBean[size];
        }
    };
}
