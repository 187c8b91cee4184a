/*
 * Holds one rank entry: uid, praise count, follower count, authorexp text and user profile. It is
 * built field by field by callers and moved between components only through Parcelable.
 */
package com.bralefen.ranklist.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

public class RankBean extends BaseBean {
    public String uid;
    public long praises;
    public int followers;
    public String authorexp;
    public AuchorBean userInfo;

    public RankBean(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class data comes first, then the fields in the order that the Parcel constructor
        // reads them back.
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeLong(this.praises);
        dest.writeInt(this.followers);
        dest.writeString(this.authorexp);
        dest.writeParcelable(this.userInfo, flags);
    }

    /**
     * Must read exactly in the order that writeToParcel writes, including userInfo last.
     */
    protected RankBean(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.praises = in.readLong();
        this.followers = in.readInt();
        this.authorexp = in.readString();
        this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<RankBean> CREATOR = new Parcelable.Creator<RankBean>() {
        @Override
        public RankBean createFromParcel(Parcel source) {
            return new RankBean(source);
        }

        @Override
        public RankBean[] newArray(int size) {
            return new RankBean[size];
        }
    };
}
