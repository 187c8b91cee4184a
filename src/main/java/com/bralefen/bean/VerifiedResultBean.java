/*
 * Holds a verification status code and a URL, and extends BaseBean so the superclass's parceled
 * data travels along with them.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class VerifiedResultBean extends BaseBean {

    public int status;
    public String url;

    public VerifiedResultBean(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, then status and url. The Parcel constructor reads in the
        // same order after super(in), so the two must change together.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status);
        dest.writeString(this.url);
    }

    protected VerifiedResultBean(Parcel in) {
        super(in);
        this.status = in.readInt();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<VerifiedResultBean> CREATOR = new Parcelable.Creator<VerifiedResultBean>() {
        @Override
        public VerifiedResultBean createFromParcel(Parcel source) {
            return new VerifiedResultBean(source);
        }

        @Override
        public VerifiedResultBean[] newArray(int size) {
            return new VerifiedResultBean[size];
        }
    };
}
