/*
 * Parcelable holder for one chart entry of a live achievement: a name with a value and its max.
 * writeToParcel writes the BaseBean part, then name, value, max, and the Parcel constructor reads
 * them back in that same order, so both sides must change together. CREATOR lets
 * LiveAchievementBean rebuild its chart list.
 */
package com.bralefen.finish.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class LiveAchievChartBean extends BaseBean {
    public String name;
    public int value;
    public int max;

    public LiveAchievChartBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeInt(this.value);
        dest.writeInt(this.max);
    }

    protected LiveAchievChartBean(Parcel in) {
        super(in);
        this.name = in.readString();
        this.value = in.readInt();
        this.max = in.readInt();
    }

    public static final Parcelable.Creator<LiveAchievChartBean> CREATOR = new Parcelable.Creator<LiveAchievChartBean>() {
        @Override
        public LiveAchievChartBean createFromParcel(Parcel source) {
            return new LiveAchievChartBean(source);
        }

        @Override
        public LiveAchievChartBean[] newArray(int size) {
            return new LiveAchievChartBean[size];
        }
    };
}
