/*
 * Parcelable result of a live's achievement report: counters, a chart of LiveAchievChartBean
 * entries, score, rank, beans and state. LiveStopManager receives it from the stop-live request
 * and keeps the last one. After the BaseBean part, the fields are written and read in one fixed
 * order, so any added field must take the same place on both sides.
 */
package com.bralefen.finish.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

public class LiveAchievementBean extends BaseBean {
    public int watches;    //人气
    public int praises;     // 点赞

    public int duration;   //时间
    public ArrayList<LiveAchievChartBean> chart;

    public int score;
    /**
     * A float, so it is written and read with the Float calls; changing its type means changing
     * both calls.
     */
    public float rank;
    public int beans;
    public int followers; //增加粉丝数

    public int state;

    public LiveAchievementBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.watches);
        dest.writeInt(this.praises);
        dest.writeInt(this.duration);
        // Android's typed list calls keep a null chart as null on the reading side, and each entry
        // is rebuilt with LiveAchievChartBean.CREATOR.
        dest.writeTypedList(this.chart);
        dest.writeInt(this.score);
        dest.writeFloat(this.rank);
        dest.writeInt(this.beans);
        dest.writeInt(this.followers);
        dest.writeInt(this.state);
    }

    protected LiveAchievementBean(Parcel in) {
        super(in);
        this.watches = in.readInt();
        this.praises = in.readInt();
        this.duration = in.readInt();
        this.chart = in.createTypedArrayList(LiveAchievChartBean.CREATOR);
        this.score = in.readInt();
        this.rank = in.readFloat();
        this.beans = in.readInt();
        this.followers = in.readInt();
        this.state = in.readInt();
    }

    public static final Parcelable.Creator<LiveAchievementBean> CREATOR = new Parcelable.Creator<LiveAchievementBean>() {
        @Override
        public LiveAchievementBean createFromParcel(Parcel source) {
            return new LiveAchievementBean(source);
        }

        @Override
        public LiveAchievementBean[] newArray(int size) {
            return new LiveAchievementBean[size];
        }
    };
}
