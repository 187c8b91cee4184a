/*
 * Holds sn, err, desc and a nested HBXTRes, parceled in that order, with res written through
 * writeParcelable. The Parcel constructor reads the same sequence and needs the class loader of
 * HBXTRes to rebuild res.
 */
package com.bralefen.payment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HBXTInfo implements Parcelable {
    public String sn;
    public int err;
    public String desc;


    @Override
    public String toString() {
        return "HBXTInfo{" +
                "sn='" + sn + '\'' +
                ", err=" + err +
                ", desc='" + desc + '\'' +
                ", res=" + res +
                '}';
    }

    public HBXTRes res;

    public HBXTInfo() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeInt(this.err);
        dest.writeString(this.desc);
        dest.writeParcelable(this.res, 0);
    }

    protected HBXTInfo(Parcel in) {
        this.sn = in.readString();
        this.err = in.readInt();
        this.desc = in.readString();
        // A res that was null when written comes back as null here.
        this.res = in.readParcelable(HBXTRes.class.getClassLoader());
    }

    public static final Creator<HBXTInfo> CREATOR = new Creator<HBXTInfo>() {
        @Override
        public HBXTInfo createFromParcel(Parcel source) {
            return new HBXTInfo(source);
        }

        @Override
        public HBXTInfo[] newArray(int size) {
            return new HBXTInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
