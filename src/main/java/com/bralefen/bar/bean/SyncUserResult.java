/*
 * Wraps a single boolean result, res, parcelled after BaseBean's fields.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class SyncUserResult extends BaseBean {
    public boolean res;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The boolean travels as one byte, 1 for true and 0 for false, and the constructor treats
        // any non-zero byte as true.
        dest.writeByte(this.res ? (byte) 1 : (byte) 0);
    }

    public SyncUserResult() {
    }

    protected SyncUserResult(Parcel in) {
        // It calls super(in) before reading the byte so that the inherited fields are read first.
        super(in);
        this.res = in.readByte() != 0;
    }

    public static final Creator<SyncUserResult> CREATOR = new Creator<SyncUserResult>() {
        @Override
        public SyncUserResult createFromParcel(Parcel source) {
            return new SyncUserResult(source);
        }

        @Override
        public SyncUserResult[] newArray(int size) {
            return new SyncUserResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
