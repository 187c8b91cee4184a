/*
 * Parcelable wrapper for a list of NobilityConfigurationBean entries and a totalnum string. The
 * list is written with writeTypedList and read back through NobilityConfigurationBean.CREATOR,
 * then totalnum follows, so any new field must go in the same position in both writeToParcel and
 * the Parcel constructor.
 */
package com.bralefen.lashou.nobilityconfiguration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NobilityBean implements Parcelable {
    public ArrayList<NobilityConfigurationBean> noble_list;
    public String totalnum;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.noble_list);
        dest.writeString(this.totalnum);
    }

    public NobilityBean() {
    }

    protected NobilityBean(Parcel in) {
        this.noble_list = in.createTypedArrayList(NobilityConfigurationBean.CREATOR);
        this.totalnum = in.readString();
    }

    public static final Parcelable.Creator<NobilityBean> CREATOR = new Parcelable.Creator<NobilityBean>() {
        @Override
        public NobilityBean createFromParcel(Parcel source) {
            return new NobilityBean(source);
        }

        @Override
        public NobilityBean[] newArray(int size) {
            return new NobilityBean[size];
        }
    };
}
