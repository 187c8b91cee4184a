/*
 * Carries the result of a sign-in: the current day, the total days as text, the rewards granted
 * now and the reward lists per day. It extends BaseBean and parcels the base state first, then its
 * own fields. Reward and DaysAward are Serializable rather than Parcelable, so their lists go
 * through writeList and readList.
 */
package com.bralefen.mytask.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignInResultBean extends BaseBean {

    public int day;
    public String total_days;

    /**
     * Both lists start empty rather than null, so a bean built with the no-arg constructor can be
     * iterated straight away.
     */
    public List<Reward> reward = new ArrayList<Reward>();
    public List<DaysAward> days_award = new ArrayList<DaysAward>();

    public static class DaysAward implements Serializable {
        public int day;
        public List<SignInResultBean.Reward> rewards = new ArrayList<SignInResultBean.Reward>();
    }

    public static class Reward implements Serializable {
        public String title;
        public String icon;
        public int num;
    }

    public SignInResultBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base state must come first, because the Parcel constructor calls super(in) before it
        // reads day. The two sequences must stay aligned.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.day);
        dest.writeString(this.total_days);
        // writeList stores each element as a generic value. Because Reward and DaysAward are
        // Serializable, each element goes through Java serialization.
        dest.writeList(this.reward);
        dest.writeList(this.days_award);
    }

    protected SignInResultBean(Parcel in) {
        super(in);
        this.day = in.readInt();
        this.total_days = in.readString();
        // A fresh list is created before readList fills it, using Reward's class loader to resolve
        // the stored classes.
        this.reward = new ArrayList<Reward>();
        in.readList(this.reward, Reward.class.getClassLoader());
        this.days_award = new ArrayList<DaysAward>();
        in.readList(this.days_award, DaysAward.class.getClassLoader());
    }

    public static final Parcelable.Creator<SignInResultBean> CREATOR = new Parcelable.Creator<SignInResultBean>() {
        @Override
        public SignInResultBean createFromParcel(Parcel source) {
            return new SignInResultBean(source);
        }

        @Override
        public SignInResultBean[] newArray(int size) {
            return new SignInResultBean[size];
        }
    };
}
