/*
 * Wraps the list of icon entries that make up a result dialog's content and moves that list
 * through a Parcel.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BackpackResultContentBean implements Parcelable {

    public List<BackpackResultContentIconBean> item_list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList tags each element with its class. The reading constructor always starts from a
        // new empty list, so a null list comes back empty.
        dest.writeList(this.item_list);
    }

    public BackpackResultContentBean() {
    }

    protected BackpackResultContentBean(Parcel in) {
        this.item_list = new ArrayList<BackpackResultContentIconBean>();
        in.readList(this.item_list, BackpackResultContentIconBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<BackpackResultContentBean> CREATOR = new Parcelable.Creator<BackpackResultContentBean>() {
        @Override
        public BackpackResultContentBean createFromParcel(Parcel source) {
            return new BackpackResultContentBean(source);
        }

        @Override
        public BackpackResultContentBean[] newArray(int size) {
            return new BackpackResultContentBean[size];
        }
    };
}
