/*
 * Carries three server values, num, applied and applyid, and moves them through an Android Parcel
 * on top of whatever BaseBean itself writes. writeToParcel calls the parent first and then writes
 * num, applied and applyid. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so both sides must change together or every later value is misread.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class PrepareLinkBean extends BaseBean {

    public int num;
    public String applied;
    public int applyid;

    @Override
    public String toString() {
        // Prints all three fields for logging, such as PrepareLinkBean{num=2,applied=x,applyid=7}.
        return "PrepareLinkBean{" +
                "num=" + num +
                ",applied=" + applied +
                ",applyid=" + applyid +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.num);
        dest.writeString(this.applied);
        dest.writeInt(this.applyid);
    }

    public PrepareLinkBean() {
    }

    protected PrepareLinkBean(Parcel in) {
        // The parent's data is read first because writeToParcel writes it first.
        super(in);
        this.num = in.readInt();
        this.applied = in.readString();
        this.applyid = in.readInt();
    }

    public static final Parcelable.Creator<PrepareLinkBean> CREATOR = new Parcelable.Creator<PrepareLinkBean>() {
        @Override
        public PrepareLinkBean createFromParcel(Parcel source) {
            return new PrepareLinkBean(source);
        }

        @Override
        public PrepareLinkBean[] newArray(int size) {
            return new PrepareLinkBean[size];
        }
    };
}
