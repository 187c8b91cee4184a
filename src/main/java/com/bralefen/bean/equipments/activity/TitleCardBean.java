/*
 * Extends ActivityItemBean with a text field and appends it after the inherited id and url, so the
 * parent and child parcel layouts stay aligned.
 */
package com.bralefen.bean.equipments.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class TitleCardBean extends ActivityItemBean {
    public String text;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
    }

    public TitleCardBean() {

    }

    protected TitleCardBean(Parcel in) {
        // super(in) consumes id and url first, which leaves text as the next string in the parcel.
        super(in);
        this.text = in.readString();
    }

    public static final Parcelable.Creator<TitleCardBean> CREATOR = new Parcelable.Creator<TitleCardBean>() {
        @Override
        public TitleCardBean createFromParcel(Parcel source) {
            return new TitleCardBean(source);
        }

        @Override
        public TitleCardBean[] newArray(int size) {
            return new TitleCardBean[size];
        }
    };
}
