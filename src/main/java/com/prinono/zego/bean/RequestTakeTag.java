/*
 * Parcelable result flag on top of BaseBean: the superclass state goes first, then one byte for
 * result.
 */
package com.prinono.zego.bean;

import android.os.Parcel;

import com.lidroid.xutils.BaseBean;

public class RequestTakeTag extends BaseBean {
    public boolean result;

    public static final Creator<RequestTakeTag> CREATOR = new Creator<RequestTakeTag>() {
        @Override
        public RequestTakeTag createFromParcel(Parcel in) {
            return new RequestTakeTag(in);
        }

        @Override
        public RequestTakeTag[] newArray(int size) {
            return new RequestTakeTag[size];
        }
    };

    public RequestTakeTag() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The boolean travels as a byte, 1 for true and 0 for false.
        dest.writeByte(this.result ? (byte) 1 : (byte) 0);
    }

    protected RequestTakeTag(Parcel in) {
        // super(in) must run first so the BaseBean fields are consumed before the result byte; any
        // nonzero byte reads back as true.
        super(in);
        this.result = in.readByte() != 0;
    }
}
