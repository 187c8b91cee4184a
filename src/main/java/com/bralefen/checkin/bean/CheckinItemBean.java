/*
 * One day entry of the check-in list, parcelled field by field in matching order, with getState
 * mapping the entry to done, locked or today for a given list position.
 */
package com.bralefen.checkin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 签到列表每项
 */
public class CheckinItemBean implements Parcelable {

    /**
     * These three values are the only results getState returns.
     */
    public interface CheckinState {

        int STATE_DONE = 0;

        int STATE_LOCKED = 1;

        int STATE_TODAY = 2;
    }

    public int id;
    public int day;
    public boolean giftbag;
    public String iconurl;
    public List<CheckinRewardBean> reward;

    @Override
    public String toString() {
        return "CheckinItemBean{"
                + "id=" + id
                + ", day=" + day
                + ", giftbag=" + giftbag
                + ", iconurl='" + iconurl + '\''
                + ", reward=" + reward
                + '}';
    }

    /**
     * Compares day with the 1-based position. Example: position 2 gives 3, so with openGift false,
     * day 3 is TODAY, day 2 is LOCKED and day 5 is DONE. With openGift true, day 3 falls through
     * to DONE, because 3 < 3 is false.
     */
    public int getState(int position, boolean openGift) {
        if (!openGift && day == position + 1) {
            return CheckinState.STATE_TODAY;
        } else if (day < (position + 1)) {
            return CheckinState.STATE_LOCKED;
        } else {
            return CheckinState.STATE_DONE;
        }
    }

    public CheckinItemBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.day);
        dest.writeByte(this.giftbag ? (byte) 1 : (byte) 0);
        dest.writeString(this.iconurl);
        dest.writeTypedList(this.reward);
    }

    protected CheckinItemBean(Parcel in) {
        this.id = in.readInt();
        this.day = in.readInt();
        this.giftbag = in.readByte() != 0;
        this.iconurl = in.readString();
        this.reward = in.createTypedArrayList(CheckinRewardBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CheckinItemBean> CREATOR = new Parcelable.Creator<CheckinItemBean>() {
        @Override
        public CheckinItemBean createFromParcel(Parcel source) {
            return new CheckinItemBean(source);
        }

        @Override
        public CheckinItemBean[] newArray(int size) {
            return new CheckinItemBean[size];
        }
    };
}
