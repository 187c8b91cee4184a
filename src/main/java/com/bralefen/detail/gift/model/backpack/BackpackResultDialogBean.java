/*
 * Describes a dialog returned from using an item: title, message, two button labels, a schema
 * string for the OK button, and an optional nested content list. All six fields go through a
 * Parcel in declaration order, with content written as a nested Parcelable that may be null.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

public class BackpackResultDialogBean implements Parcelable {

    public String title;
    public String msg;
    public String cancel_txt;
    public String ok_txt;
    public String ok_schema;
    public BackpackResultContentBean content;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.msg);
        dest.writeString(this.cancel_txt);
        dest.writeString(this.ok_txt);
        dest.writeString(this.ok_schema);
        // Because this uses writeParcelable, the reader needs BackpackResultContentBean's class
        // loader, which the constructor supplies.
        dest.writeParcelable(this.content, flags);
    }

    public BackpackResultDialogBean() {
    }

    protected BackpackResultDialogBean(Parcel in) {
        this.title = in.readString();
        this.msg = in.readString();
        this.cancel_txt = in.readString();
        this.ok_txt = in.readString();
        this.ok_schema = in.readString();
        this.content = in.readParcelable(BackpackResultContentBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<BackpackResultDialogBean> CREATOR = new Parcelable.Creator<BackpackResultDialogBean>() {
        @Override
        public BackpackResultDialogBean createFromParcel(Parcel source) {
            return new BackpackResultDialogBean(source);
        }

        @Override
        public BackpackResultDialogBean[] newArray(int size) {
            return new BackpackResultDialogBean[size];
        }
    };
}
