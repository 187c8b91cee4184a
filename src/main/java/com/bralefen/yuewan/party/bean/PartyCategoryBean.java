/*
 * Holds one party category: an id and a name, both defaulting to empty strings, plus a style type
 * defaulting to 0. PartyFeedListFragment copies them into its request tag, request name and
 * adapter style. It implements Parcelable, and CREATOR builds each instance through the Parcel
 * constructor.
 */
package com.bralefen.yuewan.party.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PartyCategoryBean implements Parcelable {
    public String id = "";
    public String name = "";
    public int style_type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public PartyCategoryBean() {
    }

    public PartyCategoryBean(Parcel in) {
    }

    public static final Parcelable.Creator<PartyCategoryBean> CREATOR = new Parcelable.Creator<PartyCategoryBean>() {
        @Override
        public PartyCategoryBean createFromParcel(Parcel source) {
            return new PartyCategoryBean(source);
        }

        @Override
        public PartyCategoryBean[] newArray(int size) {
            return new PartyCategoryBean[size];
        }
    };
}
